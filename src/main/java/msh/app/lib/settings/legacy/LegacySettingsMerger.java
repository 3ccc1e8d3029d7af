/*
 * Appends the rule actions of each imported section to the matching section of the current
 * settings, then adds every imported template. Existing rules stay where they are, and imported
 * ones follow them.
 */
package msh.app.lib.settings.legacy;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.settings.IPostfixMilterSettings;

/**
 * Adds what a legacy import read to the current settings; nothing there is replaced.
 */
public class LegacySettingsMerger {

    public void mergeInto(IPostfixMilterSettings current, LegacySettingsImporter.Result imported) {
        IPostfixMilterSettings from = imported.settings();
        for (var section : imported.sections()) {
            switch (section) {
                case POLICY_RULES -> append(from.getPolicyRules(), current.getPolicyRules());
                case SIGNATURE_RULES -> append(from.getSignatureRules(), current.getSignatureRules());
                case DISCLAIMER_RULES -> append(from.getDisclaimerRules(), current.getDisclaimerRules());
                case AUTORESPONDER_RULES -> append(from.getAutoresponderRules(), current.getAutoresponderRules());
                // Sections without rule actions, such as TEMPLATES, fall through here. Templates
                // are added below on every import.
                default -> { }
            }
        }
        imported.templates().forEach(current.getTemplateDescCollection()::putTemplate);
    }

    private static void append(IActionDesc from, IActionDesc to) {
        // The imported action objects themselves are added after the existing ones, in their
        // original order.
        from.getActions().forEach(to.getActions()::add);
    }
}
