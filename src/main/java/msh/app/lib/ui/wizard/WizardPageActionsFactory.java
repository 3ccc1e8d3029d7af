/*
 * Builds the editing panel for an action description according to its runtime type. getPanel
 * stores the context in a static field, clears the static result, and has a multi-method
 * dispatcher call the Creator overload of create whose parameter type matches the description's
 * class. That overload constructs the matching panel with the stored context and writes it to
 * result, which getPanel then returns. Because context and result are static fields shared by
 * every call, one getPanel call must finish before another starts. WizardPageActions calls
 * getPanel both with a fresh clone of a menu template and with the description in a selected row.
 */
package msh.app.lib.ui.wizard;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import msh.app.lib.action.desc.AddDisclaimerActionDesc;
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
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.IDescPanel;
import msh.app.lib.ui.panel.action.PanelActionAddDisclaimer;
import msh.app.lib.ui.panel.action.PanelActionAttachAdd;
import msh.app.lib.ui.panel.action.PanelActionAttachCompress;
import msh.app.lib.ui.panel.action.PanelActionAttachRemoveName;
import msh.app.lib.ui.panel.action.PanelActionAttachRemoveSize;
import msh.app.lib.ui.panel.action.PanelActionAttachRemoveType;
import msh.app.lib.ui.panel.action.PanelActionAttachSave;
import msh.app.lib.ui.panel.action.PanelActionAttachStrip;
import msh.app.lib.ui.panel.action.PanelActionBlockMessage;
import msh.app.lib.ui.panel.action.PanelActionForwardMessage;
import msh.app.lib.ui.panel.action.PanelActionHeaderAdd;
import msh.app.lib.ui.panel.action.PanelActionHeaderRemove;
import msh.app.lib.ui.panel.action.PanelActionHeaderReplace;
import msh.app.lib.ui.panel.action.PanelActionMoveAllRecipientsToBcc;
import msh.app.lib.ui.panel.action.PanelActionNewMessage;
import msh.app.lib.ui.panel.action.PanelActionRecipientAdd;
import msh.app.lib.ui.panel.action.PanelActionRecipientRemove;
import msh.app.lib.ui.panel.action.PanelActionRunExec;
import msh.app.lib.ui.panel.action.PanelActionSubjectModifyNew;
import msh.app.lib.ui.panel.action.PanelActionSubjectRewrite;
import msh.lib.base.dispatcher.MultiMethodEx;
import msh.lib.base.iface.IContext;

/**
 * Only static members are used, so the private constructor keeps the class from being instantiated
 * from outside.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WizardPageActionsFactory {

	/**
	 * Holds one create overload per supported description class. An instance serves only as the
	 * target passed to the dispatcher, because every overload is static and works through the
	 * outer class's static fields.
	 */
	private static class Creator {
		public final static UnsupportedOperationException UNSUPPORTED_OPERATION_EXCEPTION = 
			new UnsupportedOperationException("[INTERNAL ERROR] Provide valid IServicesContainer (additional data)!");
		
		// ////////////////////////////////////////////////////////////////////////

		private static void create(BlockMessageActionDesc desc) {
			// Each overload passes the shared context and the given description to its panel's
			// constructor and leaves the panel in result instead of returning it. Supporting
			// another action type means adding one more overload of this shape, because getPanel
			// finds overloads by the name create.
			result = new PanelActionBlockMessage(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(AttachRemoveNameActionDesc desc) {
			result = new PanelActionAttachRemoveName(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(AttachRemoveTypeActionDesc desc) {
			result = new PanelActionAttachRemoveType(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(AttachAddActionDesc desc) {
			result = new PanelActionAttachAdd(context, desc);

		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(SubjectModifyActionDesc desc) {
			// The panel class name here does not follow the description's name; this is the one
			// pairing in the list with the suffix New.
			result = new PanelActionSubjectModifyNew(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(HeaderRemoveActionDesc desc) {
			result = new PanelActionHeaderRemove(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(RecipientAddActionDesc desc) {
			result = new PanelActionRecipientAdd(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(RecipientRemoveActionDesc desc) {
			result = new PanelActionRecipientRemove(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(HeaderAddActionDesc desc) {
			result = new PanelActionHeaderAdd(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(HeaderReplaceActionDesc desc) {
			result = new PanelActionHeaderReplace(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(SubjectRewriteActionDesc desc) {
			result = new PanelActionSubjectRewrite(context, desc);
		}

		// ///////////////////////////////////////////////////////////////////////

		private static void create(ForwardMessageActionDesc desc) {
			result = new PanelActionForwardMessage(context, desc);
		}

		// ///////////////////////////////////////////////////////////////////////

		private static void create(AttachRemoveSizeActionDesc desc) {
			result = new PanelActionAttachRemoveSize(context, desc);
		}

		// ///////////////////////////////////////////////////////////////////////

		private static void create(AttachCompressActionDesc desc) {
			result = new PanelActionAttachCompress(context, desc);
		}

		// ///////////////////////////////////////////////////////////////////////

		private static void create(AttachStripActionDesc desc) {
			result = new PanelActionAttachStrip(context, desc);
		}

		// ///////////////////////////////////////////////////////////////////////

		private static void create(AttachSaveActionDesc desc) {
			result = new PanelActionAttachSave(context, desc);
		}

		// ///////////////////////////////////////////////////////////////////////		

		private static void create(NewMessageActionDesc desc) {
			result = new PanelActionNewMessage(context, desc);
		}	
		
		// ////////////////////////////////////////////////////////////////////////

		private static void create(MoveAllRecipientsToBccActionDesc desc) {
			result = new PanelActionMoveAllRecipientsToBcc(context, desc);
		}

		// ////////////////////////////////////////////////////////////////////////

		private static void create(AddDisclaimerActionDesc desc) {
			result = new PanelActionAddDisclaimer(context, desc);
		}

		// ///////////////////////////////////////////////////////////////////////
		private static void create(RunExecActionDesc desc) {
			result = new PanelActionRunExec(context, desc);
		}
		
		// ////////////////////////////////////////////////////////////////////////
	}

	// ////////////////////////////////////////////////////////////

	private final static Creator creator = new Creator();
	/**
	 * Written by whichever create overload runs and read back by getPanel. It keeps the last panel
	 * built until the next getPanel call clears it.
	 */
	private static IDescPanel<IActionDesc> result = null;
	/**
	 * Set at the start of every getPanel call so that the static overloads, which receive only the
	 * description, can hand the caller's context to the panel constructor.
	 */
	private static IContext context;

	// ////////////////////////////////////////////////////////////

	public static IDescPanel<IActionDesc> getPanel(IContext context, IActionDesc req) throws Exception {
		// Must be assigned before invoke, because the chosen overload reads it while constructing
		// the panel.
		WizardPageActionsFactory.context = context;
		// dispatches to the create overload matching the runtime type of req
		MultiMethodEx multiMethod = MultiMethodEx.getMultiMethod(creator.getClass(), "create");
		// Cleared first, so a type with no overload gives null rather than an earlier panel.
		result = null;
		// The argument's runtime class picks the overload; for example, a HeaderAddActionDesc
		// reaches create(HeaderAddActionDesc) and yields a PanelActionHeaderAdd. Any exception
		// thrown by invoke passes out of getPanel, and WizardPageActions reports it in a dialog.
		multiMethod.invoke(creator, req);
		return result;
	}
	// ////////////////////////////////////////////////////////////
}
