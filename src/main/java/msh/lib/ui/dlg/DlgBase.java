/*
 * A modal dialog base whose subclasses fill contentPanel, record a DialogResult and close through
 * close(result). showDialog blocks in setVisible until the dialog is hidden and then returns the
 * recorded result, which stays Cancel unless close sets another. Escape closes with Cancel, and
 * dispatch commands are routed by reflection to receive methods on the runtime class.
 */
package msh.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import msh.lib.base.dispatcher.MultiMethodEx;
import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IDisposable;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.helper.UiHelper;

@SuppressWarnings({"RedundantSuppression", "CastToConcreteClass"})
// UI Base Dialog
public class DlgBase extends JDialog implements IDispatchListener, IDisposable {
	private static final long serialVersionUID = 5352498426027256403L;

	protected final JPanel contentPanel = new JPanel();
	protected DialogResult dialogResult = DialogResult.Cancel;
	protected IContext context;

	/**
	 * Base dialog.
	 */
	public DlgBase(IContext context) {
		// The owner is the main frame from the context's IUIEnvContext, or none when the context
		// or that entry is missing; context is assigned only after the chained constructor
		// returns, so it is null while that constructor runs.
		this(
				 Optional
					.ofNullable(context)
					.map(ctx -> { return (IUIEnvContext)ctx.get(IUIEnvContext.class); })
					.map(env -> { return (IUIEnvContext)env; })
					.map(env -> { return env.getMainFrame(); })
					.orElse(null)
		);

		this.context = context;
	}

	public DlgBase(JFrame owner) {
		super(owner);
		this.setBounds(100, 100, 450, 300);
		this.getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		this.contentPanel.setLayout(new BorderLayout(0, 0));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Show dialog, causing current thread to block.
	 */
	public DialogResult showDialog() {
		// Modal must be set before setVisible; otherwise setVisible returns at once with the
		// default result.
		this.setModal(true);
		this.setVisible(true);
		return this.dialogResult;
	}

	// Same blocking show, returning true for every result except OK, including Cancel from Escape
	// or the title bar.
	public boolean showDialogAndResultNotOK() {
		this.setModal(true);
		this.setVisible(true);
		return !this.dialogResult.equals(DialogResult.OK);
	}

	/**
	 * close the dialog
	 */
	protected void close(DialogResult result) {
		// The result is stored first; the synthetic WINDOW_CLOSING event then runs window
		// listeners and the DISPOSE_ON_CLOSE default action, the same path as the title bar close
		// button.
		this.dialogResult = result;
		this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		this.setVisible(false);
	}

	protected JRadioButton getSelectedRadio(ButtonGroup group) {
		Enumeration<AbstractButton> eRadio = group.getElements();
		while (eRadio.hasMoreElements()) {
			// Every button in the group is cast to JRadioButton; null is returned when nothing is
			// selected.
			JRadioButton r = (JRadioButton)eRadio.nextElement();

			if (r.getModel() == group.getSelection()) {
				return r;
			}
		}

		return null;
	}

	@Override
	protected JRootPane createRootPane() {

		// JDialog calls createRootPane while constructing, so every subclass gets the Escape
		// binding; WHEN_IN_FOCUSED_WINDOW makes it fire whichever child has focus.
		JRootPane pane = new JRootPane();

		KeyStroke ks = KeyStroke.getKeyStroke("ESCAPE");
		Action alistener = new AbstractAction() {
			private static final long serialVersionUID = -6099258799811385060L;

			@Override
			public void actionPerformed(ActionEvent e) {
				DlgBase.this.close(DialogResult.Cancel);
			}
		};
		InputMap inputMap = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(ks, "ESCAPE");
		pane.getActionMap().put("ESCAPE", alistener);
		return pane;
	}

	@Override
	public void invoke(IDispatchCmd dispatchCmd) throws Exception {
		if (Objects.nonNull(dispatchCmd)) {
			// A null command is ignored; otherwise MultiMethodEx looks up "receive" on the runtime
			// class and invokes it with the command, and its exceptions propagate to the caller.
			MultiMethodEx method = MultiMethodEx.getMultiMethod(this.getClass(), "receive");
			method.invoke(this, dispatchCmd);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@SuppressWarnings("unused")
	protected ActionListener catchWithUI(UiHelper.ThrowableRunnable runnable) {
		return UiHelper.catchWithUI(this.context, runnable);
	}
}
