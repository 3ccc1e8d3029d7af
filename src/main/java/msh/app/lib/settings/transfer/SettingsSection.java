/*
 * Lists the parts of the milter settings that can be exported on their own. Each constant carries
 * a display name, a sensitive flag and a copier that moves one part from a source settings object
 * to a target by pairing a getter with the matching setter. SettingsExporter calls copy once per
 * selected section, and the manifest stores these constant names.
 */
package msh.app.lib.settings.transfer;

import java.util.function.BiConsumer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.PostfixMilterSettings;

/**
 * A unique section of milter settings which can be transferred separately
 */
@RequiredArgsConstructor
@Getter
public enum SettingsSection {
    POLICY_RULES("Policy rules", false, (from, to) -> to.setPolicyRules(from.getPolicyRules())),
    SIGNATURE_RULES("Signature rules", false, (from, to) -> to.setSignatureRules(from.getSignatureRules())),
    DISCLAIMER_RULES("Disclaimer rules", false, (from, to) -> to.setDisclaimerRules(from.getDisclaimerRules())),
    AUTORESPONDER_RULES("Autoresponder rules", false, (from, to) -> to.setAutoresponderRules(from.getAutoresponderRules())),
    /**
     * The getter and setter names differ here (TemplateDesc versus TemplatesDesc), so both must be
     * kept in step if either is renamed.
     */
    TEMPLATES("Templates", false, (from, to) -> to.setTemplatesDescCollection(from.getTemplateDescCollection())),
    STORED_ATTACHMENTS("Stored attachments", false, (from, to) -> to.setAttachmentsDescCollection(from.getAttachmentDescCollection())),
    SIGNATURE_POSITIONING("Signature positioning", false, (from, to) -> to.setSignatureSettings(from.getSignatureSettings())),
    DIRECTORY_SERVICE("Directory service configuration", false, (from, to) -> to.setDirectoryConfig(from.getDirectoryConfig())),
    SERVER_CONFIGURATION("Server configuration", false, (from, to) -> to.setServerConfig(from.getServerConfig())),
    ACCESS_CONTROL("Access control", true, (from, to) -> to.setAccessControl(from.getAccessControl()));

    private final String displayName;
    /**
     * Among the constants here, only ACCESS_CONTROL sets this to true.
     */
    private final boolean sensitive;
    /**
     * No getter is generated, so callers can reach the lambda only through copy.
     */
    @Getter(AccessLevel.NONE)
    private final BiConsumer<IPostfixMilterSettings, PostfixMilterSettings> copier;

    public void copy(IPostfixMilterSettings from, PostfixMilterSettings to) {
        copier.accept(from, to);
    }
}
