package msh.app.lib.settings.transfer;

import msh.app.lib.settings.IPostfixMilterSettings;

/**
 * Result of reading a settings archive
 */
public record SettingsImportResult(SettingsTransferManifest manifest, IPostfixMilterSettings settings) {
}
