/*
 * Builds the editing panel for a requirement descriptor by dispatching on the descriptor's type.
 * getPanel stores the context and help-URL pack in static fields, then asks MultiMethodEx for the
 * create methods of Creator and invokes them with the descriptor. The matching overload looks up
 * the help URL for the descriptor's class, builds the matching panel and writes it into the static
 * result, which getPanel then returns. The static fields therefore carry one call's inputs and
 * output, and they must be set before the dispatch because the create methods read them.
 */
package msh.app.lib.ui.wizard;

import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.desc.AttachCountReqDesc;
import msh.app.lib.req.desc.AttachNameReqDesc;
import msh.app.lib.req.desc.AttachSizeReqDesc;
import msh.app.lib.req.desc.AttachTypeReqDesc;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnRecipientReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageRecipientsCountReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageSizeReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.IDescPanel;
import msh.app.lib.ui.panel.req.PanelReqAllMessages;
import msh.app.lib.ui.panel.req.PanelReqAttachArchiveContent;
import msh.app.lib.ui.panel.req.PanelReqAttachCount;
import msh.app.lib.ui.panel.req.PanelReqAttachName;
import msh.app.lib.ui.panel.req.PanelReqAttachSize;
import msh.app.lib.ui.panel.req.PanelReqAttachType;
import msh.app.lib.ui.panel.req.PanelReqExternalScript;
import msh.app.lib.ui.panel.req.PanelReqMessageCountBasedOnRecipient;
import msh.app.lib.ui.panel.req.PanelReqMessageCountBasedOnSender;
import msh.app.lib.ui.panel.req.PanelReqMessageDirection;
import msh.app.lib.ui.panel.req.PanelReqMessageHeader;
import msh.app.lib.ui.panel.req.PanelReqMessageKeywordSearching;
import msh.app.lib.ui.panel.req.PanelReqMessageRecipient;
import msh.app.lib.ui.panel.req.PanelReqMessageRecipientsCount;
import msh.app.lib.ui.panel.req.PanelReqMessageSender;
import msh.app.lib.ui.panel.req.PanelReqMessageSize;
import msh.app.lib.ui.panel.req.PanelReqMessageType;
import msh.app.lib.ui.panel.req.PanelReqTimeRangeEx;
import msh.lib.base.dispatcher.MultiMethodEx;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class WizardPageReqFactory {
	/**
	 * One shared instance serves every call; it holds no state of its own and passes its output
	 * back only through the static result field.
	 */
	private static Creator creator = new Creator();
	/**
	 * Holds the panel built by the last create call; getPanel clears it first, so a descriptor that
	 * matches no overload gives null.
	 */
	private static IDescPanel<IReqDesc> result = null;
	/**
	 * Set at the start of each getPanel call and read by the create overloads while that call
	 * runs.
	 */
	private static IContext context;
	/**
	 * Source of the help URL for each panel, keyed by descriptor class; set per call like context.
	 */
	private static OnlineHelpUrlsConditionsPack onlineHelpUrlsPack;
	
	public static IDescPanel<IReqDesc> getPanel(IContext context, IReqDesc req, OnlineHelpUrlsConditionsPack onlineHelpUrlsPack) throws Exception {
		// Both fields are assigned before the dispatch because the create methods take no
		// arguments besides the descriptor and read these fields directly.
		WizardPageReqFactory.onlineHelpUrlsPack = onlineHelpUrlsPack;
		WizardPageReqFactory.context = context;
		
		// The lookup is repeated on every call and uses Creator's class, so only the create
		// overloads declared there are candidates.
		MultiMethodEx multiMethod = MultiMethodEx.getMultiMethod(creator.getClass(), "create");
		// Cleared here so a panel left over from an earlier call is never returned for this
		// descriptor.
		result = null;
		multiMethod.invoke(creator, req);
		return result;
	}
	
	/**
	 * Its overloads are private and have no direct callers in this class; they are reached only
	 * through the MultiMethodEx lookup in getPanel, so adding a descriptor type means adding an
	 * overload here with the same create name.
	 */
	private static class Creator {
		private void create(MessageSenderReqDesc desc) {
			// The key is the descriptor's runtime class, so a subclass of a descriptor type is
			// looked up under its own class, not the declared parameter type.
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageSender(context, desc, onlineHelpUrl);
		}
		private void create(MessageRecipientReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageRecipient(context, desc, onlineHelpUrl);
		}
		private void create(MessageHeaderReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageHeader(context, desc, onlineHelpUrl);
		}
		private void create(AttachNameReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqAttachName(context, desc, onlineHelpUrl);
		}
		private void create(AttachTypeReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqAttachType(context, desc, onlineHelpUrl);
		}
		private void create(MessageSizeReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageSize(context, desc, onlineHelpUrl);
		}
		private void create(AttachSizeReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqAttachSize(context, desc, onlineHelpUrl);
		}
		private void create(AttachArchiveContentReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqAttachArchiveContent(context, desc, onlineHelpUrl);
		}
		private void create(ExternalScriptReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqExternalScript(context, desc, onlineHelpUrl);
		}
		private void create(AttachCountReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqAttachCount(context, desc, onlineHelpUrl);
		}
		private void create(MessageRecipientsCountReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageRecipientsCount(context, desc, onlineHelpUrl);
		}
		private void create(MessageCountBasedOnSenderReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageCountBasedOnSender(context, desc, onlineHelpUrl);
		}
		private void create(MessageCountBasedOnRecipientReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageCountBasedOnRecipient(context, desc, onlineHelpUrl);
		}
		private void create(MessageKeywordSearchingReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageKeywordSearching(context, desc, onlineHelpUrl);
		}
		private void create(TimeRangeReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			// Time-range descriptors get the PanelReqTimeRangeEx panel.
			result = new PanelReqTimeRangeEx(context, desc, onlineHelpUrl);
		}
		private void create(MessageDirectionReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageDirection(context, desc, onlineHelpUrl);
		}
		private void create(MessageTypeReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			result = new PanelReqMessageType(context, desc, onlineHelpUrl);
		}
		private void create(AllMessagesReqDesc desc) {
			OnlineHelpUrl onlineHelpUrl = onlineHelpUrlsPack.get(desc.getClass());
			// Unlike every other overload, this panel is built from the help URL alone and
			// receives neither the context nor the descriptor.
			result = new PanelReqAllMessages(onlineHelpUrl);
		}
	}
}
