/*
 * Pairs a content-panel state with an optional info string. The of factories build instances, and
 * the one-argument factory leaves info null.
 */
package msh.lib.ui;

public class ContentPanelInfo {
	private ContentPanelState state;
	private String info;

	public ContentPanelInfo(final ContentPanelState state, final String info) {
		this.state = state;
		this.info = info;
	}

	public static ContentPanelInfo of(final ContentPanelState state) {
		return new ContentPanelInfo(state, null);
	}

	public static ContentPanelInfo of(final ContentPanelState state, final String info) {
		return new ContentPanelInfo(state, info);
	}

	public ContentPanelState getState() {
		return state;
	}

	public String getInfo() {
		return info;
	}
}
