package msh.app.lib.settings;

import msh.app.lib.ServerConfig;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.autoresponderrules.IAutoresponderRules;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.disclaimerrules.IDisclaimerRules;
import msh.app.lib.iface.ISignatureSettings;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.signaturerules.ISignatureRules;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.ac.iface.IAccessControl;

/**
 * All the settings of one mail filter server: the four rule sets, templates, stored attachments,
 * server and directory configuration, access control, signature settings and which rules run.
 */
public interface IPostfixMilterSettings extends IServerSettings {

	IPolicyRulesGroup getPolicyRules();

	ISignatureRules getSignatureRules();

	IDisclaimerRules getDisclaimerRules();

	IAutoresponderRules getAutoresponderRules();

	TemplateCollection getTemplateDescCollection();

	StoredAttachmentCollection getAttachmentDescCollection();

	ServerConfig getServerConfig();

	IAccessControl getAccessControl();

	ISignatureSettings getSignatureSettings();

	DirectoryConfig getDirectoryConfig();

	RulesProcessingConfig getRulesProcessingConfig();
}
