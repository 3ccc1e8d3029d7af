/*
 * Holds every part of one server's settings in fields that start with a working default, so a
 * reader that skips a section leaves that default in place. Lombok generates the getters that
 * implement IPostfixMilterSettings and the isDirty flag of IServerSettings. The two collection
 * fields get hand-written setters in place of Lombok's.
 */
package msh.app.lib.settings;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import msh.app.lib.ServerConfig;
import msh.app.lib.ac.AccessControl;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.autoresponderrules.IAutoresponderRules;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.NoDirectoryConfig;
import msh.app.lib.disclaimerrules.IDisclaimerRules;
import msh.app.lib.iface.ISignatureSettings;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.settings.autoresponderrules.AutoresponderRules;
import msh.app.lib.settings.disclaimerrules.DisclaimerRules;
import msh.app.lib.settings.policyrules.PolicyRulesGroup;
import msh.app.lib.settings.signaturerules.SignatureRules;
import msh.app.lib.settings.signaturerules.SignatureSettings;
import msh.app.lib.signaturerules.ISignatureRules;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.VersionInfo;
import msh.lib.base.ac.iface.IAccessControl;

/**
 * The settings of one server. A new object holds a working default for every part, so sections
 * missing from a file keep these.
 */
@Getter
@Setter
public class PostfixMilterSettings implements IPostfixMilterSettings {

	/**
	 * Fixed so that serialized settings, such as those passed over RMI, stay readable while the
	 * class changes compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private IPolicyRulesGroup policyRules = new PolicyRulesGroup();
	private ISignatureRules signatureRules = new SignatureRules();
	private IDisclaimerRules disclaimerRules = new DisclaimerRules();
	private IAutoresponderRules autoresponderRules = new AutoresponderRules();
	/**
	 * Lombok's setter is switched off; the collection is replaced through
	 * setTemplatesDescCollection, whose name differs from the field's.
	 */
	@Setter(AccessLevel.NONE)
	private TemplateCollection templateDescCollection = new TemplateCollection();
	@Setter(AccessLevel.NONE)
	private StoredAttachmentCollection attachmentDescCollection = new StoredAttachmentCollection();
	/**
	 * Built from the builder with nothing set, so every ServerConfig field keeps the builder's
	 * default.
	 */
	private ServerConfig serverConfig = ServerConfig.builder().build();
	private IAccessControl accessControl = new AccessControl();
	private ISignatureSettings signatureSettings = new SignatureSettings();
	private DirectoryConfig directoryConfig = new NoDirectoryConfig();
	/**
	 * Every rule kind starts enabled, so settings that never touch this part process all four
	 * kinds.
	 */
	private RulesProcessingConfig rulesProcessingConfig = RulesProcessingConfig.allEnabled();
	private VersionInfo version = new VersionInfo();
	/**
	 * False on a new object; Lombok exposes it as isDirty, which satisfies IServerSettings.
	 */
	private boolean dirty;

	/**
	 * Has a plural "Templates", unlike the field, so callers must use this exact name; it stores
	 * the given reference as it is.
	 */
	public void setTemplatesDescCollection(TemplateCollection templateDescCollection) {
		this.templateDescCollection = templateDescCollection;
	}

	public void setAttachmentsDescCollection(StoredAttachmentCollection attachmentDescCollection) {
		this.attachmentDescCollection = attachmentDescCollection;
	}
}
