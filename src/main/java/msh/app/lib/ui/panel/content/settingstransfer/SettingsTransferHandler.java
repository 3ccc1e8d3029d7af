package msh.app.lib.ui.panel.content.settingstransfer;

import java.util.Set;

import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.transfer.SettingsSection;

/**
 * Bridges the transfer panel to the cross-panel pieces it needs.
 */
public interface SettingsTransferHandler {
	/**
	 * Gathers the settings to be written to an export archive; failures propagate to the caller.
	 */
	IPostfixMilterSettings collectCurrentSettings() throws Exception;

	/**
	 * Applies only the given sections of the imported settings.
	 */
	void applyImportedSettings(IPostfixMilterSettings settings, Set<SettingsSection> sections) throws Exception;

	String applicationVersion();
}
