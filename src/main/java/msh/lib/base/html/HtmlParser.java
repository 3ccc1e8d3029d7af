/*
 * Strips markup by scanning characters in two states: text outside angle brackets is kept and each
 * '<'…'>' span is dropped, so "a<b>c" gives "ac".
 */
package msh.lib.base.html;

public class HtmlParser {

	private enum State {
		TAG, TEXT
	}

	private String plainText = null;

	@SuppressWarnings("unused")
	public void proceed(final String source) {
		// Null input keeps the earlier result, which is null on a fresh parser.
		if (source == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();

		State state = State.TEXT;
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			switch (state) {
				case TEXT -> {
					switch (c) {
						// An unclosed '<' drops the rest of the input, since nothing after it is
						// appended.
						case '<' -> state = State.TAG;
						default -> sb.append(c);
					}
				}
				case TAG -> {
					switch (c) {
						case '>' -> state = State.TEXT;
						default -> {
						}
					}
				}
				default -> {
				}
			}
		}

		plainText = sb.toString();
	}

	public String getPlainText() {
		return plainText;
	}
}
