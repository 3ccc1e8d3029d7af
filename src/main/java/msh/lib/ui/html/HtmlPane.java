package msh.lib.ui.html;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.undo.UndoManager;

import lombok.Setter;

import msh.lib.ui.textfield.TextFieldHelper;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * JTextPane to manipulate HTML text.
 * @see #HtmlPane()
 */
public class HtmlPane extends JTextPane{

	private static final long serialVersionUID = -2497837274479020909L;
	private HTMLEditorKit kit = null;
	private HTMLDocument doc = null;
	private WrappingCaret caret = null;

    @Setter
    private ActionListener contentChangedListener;

	public HtmlPane() {
		kit = new DataImageHtmlEditorKit();
		// The document must be built with this kit's style sheet before setDocument replaces the
		// default one.
		doc = createMshHtmlDocument(kit);
		setEditorKit(kit);
		setDocument(doc);
		setContentType("text/html");
		kit.setDefaultCursor(new Cursor(Cursor.TEXT_CURSOR));
		setCursor(new Cursor(Cursor.TEXT_CURSOR));
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

		// WrappingCaret receives this pane at construction.
		caret = new WrappingCaret(this);
		// The filter turns typed newlines into CRLF, which getSource later turns into <br>.
		doc.setDocumentFilter(new HtmlLineBreakDocumentFilter());
		TextFieldHelper.addListener(doc, this::contentChanged);
	}

    private void contentChanged() {
        Optional.ofNullable(contentChangedListener)
            .ifPresent(l -> l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.getSource())));
    }

    public void setUndoManager(UndoManager undoManager) {
        doc.addUndoableEditListener(undoManager);
    }
	
	private HTMLDocument createMshHtmlDocument(HTMLEditorKit kit) {
		StyleSheet styleSheet = new StyleSheet();
		styleSheet.addStyleSheet(kit.getStyleSheet());
		MshHtmlDocument htmlDocument = new MshHtmlDocument(styleSheet);

		htmlDocument.setParser(new ParserDelegator());
		htmlDocument.setAsynchronousLoadPriority(4);
		htmlDocument.setTokenThreshold(100);
		
		return htmlDocument;
	}
	
	public void insertText(String text) throws BadLocationException, IOException {
		int caretPos = getCaretPosition();
		doc.insertString(caretPos,text,null);
	}
	
	public void insertLink(String textToDisplay, String url) throws BadLocationException, IOException {
		int caretPos = getCaretPosition();
		int length = doc.getLength();
		String html = String.format("<a href=\"%s\">%s</a>",url,textToDisplay);
		kit.insertHTML(doc,caretPos,html,0,0,HTML.Tag.A);
		// Moves the caret just past the inserted element; what is typed there is not part of the link.
		setCaretPosition(caretPos + doc.getLength() - length);
		getInputAttributes().removeAttribute(HTML.Tag.A);
	}
	
	public void insertImageUrl(String url) throws BadLocationException, IOException {
		int caretPos = getCaretPosition();
		String html = String.format("<img src=\"%s\">", url);
		kit.insertHTML(doc,caretPos,html,0,0,HTML.Tag.IMG);
		setCaretPosition(caretPos + 1);
	}

    /**
     * Get the HTML body as string.
     * @return the HTML of the body
     * @throws CannotGetHtmlSourceException if the document cannot be written
     */
	public String getSource() throws CannotGetHtmlSourceException{
		try (StringWriter writer = new StringWriter()){
			kit.write(writer, doc, 0, doc.getLength());
			String htmlRaw = writer.toString();
			String bodyRaw = stripHtmlBody(htmlRaw).trim();
			// CRLF pairs from the line-break filter become <br> in the returned HTML.
			String bodyBR = bodyRaw.replaceAll("\r\n", "<br>");
			// Unescape only numeric character references, no other escaped entities
			Pattern pattern = Pattern.compile("(&#[0-9]+;)", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(bodyBR);
			// Each match is replaced everywhere in the string, so repeated references of one value
			// are handled by the first occurrence.
			while (matcher.find()) {
				String value = matcher.group(1);
				bodyBR = bodyBR.replace(value, StringEscapeUtils.unescapeHtml4(value));
			}
			// Reparsing with Jsoup normalises the markup and returns only the body's inner HTML.
			Document parsedHtml = Jsoup.parse(bodyBR);
			return parsedHtml.body().html();
		} catch (IOException | BadLocationException e) {
			// Passes the caught exception itself as the cause.
			throw new CannotGetHtmlSourceException(e.getMessage(), e);
		}
	}

    /**
     * Set the HTML body via a HTML string to display.
     * @param html the HTML body content
     */
	public void setSource(String html) {
		// The HTML is wrapped in a full html/head/body skeleton before being set.
		setText(addHtmlBody(html));
	}

    /**
     * Get the text content of the document as string.
     * @return the document text, or an empty string on failure
     */
	public String getOuterText() {
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

    /**
     * Strip the HTML body, head and html tags for a clean snippet.
     * @param content the full HTML
     * @return the body content, or the input if no closing body tag exists
     */
	private String stripHtmlBody(String content) {
		// If "<body" is missing, indexOf("<body") is -1 and the search starts at 0, so the start
		// is just after the first ">".
		int indexOfBodyStart = content.indexOf(">", content.indexOf("<body")) + 1;
		int indexOfBodyEnd = content.indexOf("</body>");
		
		// Without a closing body tag the whole content is returned unchanged.
		if (indexOfBodyEnd == -1)
			return content;
		
		return content.substring(indexOfBodyStart, indexOfBodyEnd).trim();
	}
	
	private String addHtmlBody(String content) {
		return String.format("<html><head></head><body>%s</body></html>", content);
	}
	
	public static class HtmlLineBreakDocumentFilter extends DocumentFilter{

		@Override
		public void insertString(FilterBypass fb, int offs, String str, AttributeSet attrs) throws BadLocationException {
			// Applies to every insertion and replacement, including pasted text.
			super.insertString(fb, offs, str.replaceAll("\n", "\r\n"), attrs);
		}


		@Override
		public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet attrs) throws BadLocationException {
			super.replace(fb, offs, length, str.replaceAll("\n", "\r\n"), attrs);
		}
	}
}
