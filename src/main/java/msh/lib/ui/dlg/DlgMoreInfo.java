/*
 * A modal information dialog that renders HTML passed to setInfo in a read-only editor, opens
 * activated links in the web browser, copies the text with tags removed to the clipboard, and
 * closes with Cancel. Failures from links, closing or copying are reported through
 * DlgMshException.showDialog with the dialog's context.
 */
package msh.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WebBrowserHelperException;

public class DlgMoreInfo extends DlgBase {
	private static final long serialVersionUID = -1699796214277476830L;
	/**
	 * Hides DlgBase's contentPanel; adding this one to the BorderLayout centre puts it in place of
	 * the base panel there.
	 */
	private final JPanel contentPanel = new JPanel();
	private JButton wndButtonCopyToClipboard;
	private JButton wndCancelButton;
	private JEditorPane wndEditor;
	private JScrollPane wndScrollPane;

	public DlgMoreInfo(IContext context) {
		super(context);

		setBounds(100, 100, 747, 486);
		this.getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);

		this.contentPanel.setLayout(new BorderLayout(0, 0));

		this.wndScrollPane = new JScrollPane();
		this.wndScrollPane.setBorder(new EmptyBorder(0, 30, 0, 0));
		this.contentPanel.add(this.wndScrollPane, BorderLayout.CENTER);

		// Created as text/html with no initial text; setOpaque(false) lets the dialog background
		// show through.
		this.wndEditor = new JEditorPane("text/html", null);
		this.wndEditor.addHyperlinkListener(new HyperlinkAction());
		this.wndEditor.setOpaque(false);
		this.wndEditor.setEditable(false);
		this.wndScrollPane.setViewportView(this.wndEditor);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.getContentPane().add(buttonPane, BorderLayout.SOUTH);

		this.wndButtonCopyToClipboard = new JButton("Copy to clipboard");
		this.wndButtonCopyToClipboard.addActionListener(new ButtonCopyAction());
		buttonPane.add(this.wndButtonCopyToClipboard);

		this.wndCancelButton = new JButton("Close");
		this.wndCancelButton.addActionListener(new ButtonCancelAction());
		this.wndCancelButton.setActionCommand("Cancel");
		buttonPane.add(this.wndCancelButton);

		// Unlike the base constructor, this call needs a non-null context; the title is the
		// IEnvContext application name when one is present.
		IEnvContext env = (IEnvContext)context.get(IEnvContext.class);
		if (env != null) {
			this.setTitle(env.getAppName());
		}

		this.setLocationRelativeTo(null);
	}

	public void setInfo(String string) {
		this.wndEditor.setText(string);
		// Caret at 0 keeps the view scrolled to the top of new content.
		this.wndEditor.setCaretPosition(0);
	}

	private final class HyperlinkAction implements HyperlinkListener {

		@Override
		public void hyperlinkUpdate(HyperlinkEvent ev) {
			try {
				// Only clicks are acted on; ENTERED and EXITED hover events are ignored.
				if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					WebBrowserHelper.browseUrl(ev.getURL().toString());
				}
			} catch (WebBrowserHelperException e) {
				DlgMshException.showDialog(DlgMoreInfo.this.context, e);
			}
		}
	}

	private final class ButtonCancelAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				DlgMoreInfo.this.close(DialogResult.Cancel);
			} catch (Exception e1) {
				DlgMshException.showDialog(DlgMoreInfo.this.context, e1);
			}
		}
	}

	private final class ButtonCopyAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// getText returns the editor's own HTML serialisation, not the string given to
				// setInfo; each <br> becomes a newline and every remaining tag is removed, e.g.
				// "a<br><b>b</b>" gives "a\nb" plus any whitespace the serialisation holds.
				String text = DlgMoreInfo.this.wndEditor.getText();
				text = text.replaceAll("<br>", Matcher.quoteReplacement("\n"));
				text = text.replaceAll("<[^>]*?>", Matcher.quoteReplacement(""));

				StringSelection selection = new StringSelection(text);
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(selection, null);
			} catch (Exception ex) {
				DlgMshException.showDialog(DlgMoreInfo.this.context, ex);
			}
		}
	}
}
