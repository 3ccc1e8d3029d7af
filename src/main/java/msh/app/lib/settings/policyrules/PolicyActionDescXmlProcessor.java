/*
 * Builds the action processor used for policy rules. Its constructor hands nineteen pairs to the
 * inherited add method. Each pair ties an action descriptor class to the XML handler object of the
 * same base name. The class keeps no state of its own, so all an instance holds beyond what the
 * base constructor sets up is the list below.
 */
package msh.app.lib.settings.policyrules;

import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.desc.AttachCompressActionDesc;
import msh.app.lib.action.desc.AttachRemoveNameActionDesc;
import msh.app.lib.action.desc.AttachRemoveSizeActionDesc;
import msh.app.lib.action.desc.AttachRemoveTypeActionDesc;
import msh.app.lib.action.desc.AttachSaveActionDesc;
import msh.app.lib.action.desc.AttachStripActionDesc;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.desc.ForwardMessageActionDesc;
import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.desc.HeaderRemoveActionDesc;
import msh.app.lib.action.desc.HeaderReplaceActionDesc;
import msh.app.lib.action.desc.MoveAllRecipientsToBccActionDesc;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.desc.RecipientAddActionDesc;
import msh.app.lib.action.desc.RecipientRemoveActionDesc;
import msh.app.lib.action.desc.RunExecActionDesc;
import msh.app.lib.action.desc.SubjectModifyActionDesc;
import msh.app.lib.action.desc.SubjectRewriteActionDesc;
import msh.app.lib.xml.ActionDescXmlProcessorBase;
import msh.app.lib.xml.actions.AttachAddActionDescXml;
import msh.app.lib.xml.actions.AttachCompressActionDescXml;
import msh.app.lib.xml.actions.AttachRemoveNameActionDescXml;
import msh.app.lib.xml.actions.AttachRemoveSizeActionDescXml;
import msh.app.lib.xml.actions.AttachRemoveTypeActionDescXml;
import msh.app.lib.xml.actions.AttachSaveActionDescXml;
import msh.app.lib.xml.actions.AttachStripActionDescXml;
import msh.app.lib.xml.actions.BlockMessageActionDescXml;
import msh.app.lib.xml.actions.ForwardMessageActionDescXml;
import msh.app.lib.xml.actions.HeaderAddActionDescXml;
import msh.app.lib.xml.actions.HeaderRemoveActionDescXml;
import msh.app.lib.xml.actions.HeaderReplaceActionDescXml;
import msh.app.lib.xml.actions.MoveAllRecipientsToBccActionDescXml;
import msh.app.lib.xml.actions.NewMessageActionDescXml;
import msh.app.lib.xml.actions.RecipientAddActionDescXml;
import msh.app.lib.xml.actions.RecipientRemoveActionDescXml;
import msh.app.lib.xml.actions.RunExecActionDescXml;
import msh.app.lib.xml.actions.SubjectModifyActionDescXml;
import msh.app.lib.xml.actions.SubjectRewriteActionDescXml;

/**
 * Declares no fields or methods of its own; everything past construction comes from
 * ActionDescXmlProcessorBase.
 */
public class PolicyActionDescXmlProcessor extends ActionDescXmlProcessorBase {

    /**
     * The base constructor runs first so that add works on a base that is already set up. Each
     * call passes a class literal and a newly made handler, so no handler object is shared between
     * two processor instances.
     */
    public PolicyActionDescXmlProcessor() {
        super();
        // Blocking a message comes first, then the attachment actions: add, remove by name, remove
        // by size, remove by type, strip, compress and save.
        add(BlockMessageActionDesc.class, new BlockMessageActionDescXml());
        add(AttachAddActionDesc.class, new AttachAddActionDescXml());
        add(AttachRemoveNameActionDesc.class, new AttachRemoveNameActionDescXml());
        add(AttachRemoveSizeActionDesc.class, new AttachRemoveSizeActionDescXml());
        add(AttachRemoveTypeActionDesc.class, new AttachRemoveTypeActionDescXml());
        add(AttachStripActionDesc.class, new AttachStripActionDescXml());
        add(AttachCompressActionDesc.class, new AttachCompressActionDescXml());
        add(AttachSaveActionDesc.class, new AttachSaveActionDescXml());
        // Recipient, header, forwarding and subject actions follow. Subject modify and subject
        // rewrite are two separate descriptor classes, each with its own handler.
        add(RecipientRemoveActionDesc.class, new RecipientRemoveActionDescXml());
        add(RecipientAddActionDesc.class, new RecipientAddActionDescXml());
        add(HeaderAddActionDesc.class, new HeaderAddActionDescXml());
        add(HeaderReplaceActionDesc.class, new HeaderReplaceActionDescXml());
        add(HeaderRemoveActionDesc.class, new HeaderRemoveActionDescXml());
        add(ForwardMessageActionDesc.class, new ForwardMessageActionDescXml());
        add(SubjectModifyActionDesc.class, new SubjectModifyActionDescXml());
        add(SubjectRewriteActionDesc.class, new SubjectRewriteActionDescXml());
        // Creating a new message, moving all recipients to Bcc and running an external program
        // close the list of nineteen pairs.
        add(NewMessageActionDesc.class, new NewMessageActionDescXml());
        add(MoveAllRecipientsToBccActionDesc.class, new MoveAllRecipientsToBccActionDescXml());
        add(RunExecActionDesc.class, new RunExecActionDescXml());
    }

}
