/*
 * Removes attachments whose size meets a configured comparison against a threshold. The threshold
 * is converted to bytes from its value and unit. The comparison runs inside the check of an
 * AttachRemoveActionHelper built on each call, and that helper does the traversal, the removal and
 * the saving.
 */
package msh.app.lib.action;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeUtility;

import msh.app.lib.Message;
import msh.app.lib.action.desc.AttachRemoveSizeActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.helpers.CommonHelper;
import msh.lib.base.iface.IContext;

public class AttachRemoveSizeAction extends ActionBase<AttachRemoveSizeActionDesc> {

	/**
	 * Kept so the helper built on each call gets the same context.
	 */
	private IContext ctx;
	private Message message;

	public AttachRemoveSizeAction(IContext ctx, Message message) {
		super(ctx);
		this.ctx = ctx;
		this.message = message;
	}

	@Override
	public boolean proceed(AttachRemoveSizeActionDesc action) {
		AttachRemoveActionHelper helper = new AttachRemoveActionHelper(ctx, message) {

			@Override
			protected boolean check(BodyPart bp, IActionDesc ia) throws Exception {
				boolean result = false;
				if (!(ia instanceof AttachRemoveSizeActionDesc)) return result;
				AttachRemoveSizeActionDesc desc = (AttachRemoveSizeActionDesc)ia;
				try {
					
					// getSize can return -1 when the size cannot be determined, and that value is
					// compared like any other.
					long attachSize = bp.getSize();
					long reqSize = CommonHelper.recalculateBytes(desc.getSize(), desc.getUnit());
					// The name is used only in the log line; a missing name shows as '(unknown)'.
					String normalizedFileName = bp.getFileName();
					if (normalizedFileName == null || normalizedFileName.isEmpty())
						normalizedFileName = "(unknown)";
					else
						normalizedFileName = MimeUtility.decodeText(normalizedFileName);
					// The attachment size is the left operand and the requirement the right one,
					// so the comparison reads as attachment size versus required size.
					result = CommonHelper.checkLhsAndRhsByComparisonType(attachSize, reqSize, desc.getCmp());
					if (result)
						info("%s", String.format("'%s' size '%d' cmp '%s' requirement size '%d'.", normalizedFileName, attachSize, desc.getCmp().toString(), reqSize));
				}
				catch (Exception ex) {
					throw ex;
				}
				return result;
			}

		};
		return helper.proceed(action);
	}


}
