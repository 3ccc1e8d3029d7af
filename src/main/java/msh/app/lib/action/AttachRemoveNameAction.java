/*
 * Removes attachments whose decoded file name matches the configured name under the configured
 * search type. proceed builds a one-off AttachRemoveActionHelper whose check supplies the name
 * test, and returns the helper's result.
 */
package msh.app.lib.action;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeUtility;

import msh.app.lib.Message;
import msh.app.lib.action.desc.AttachRemoveNameActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.action.iface.IActionDesc;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public class AttachRemoveNameAction extends ActionBase<AttachRemoveNameActionDesc> {

	/**
	 * Kept because the helper is built anew on each call and needs the same context.
	 */
	private IContext ctx;
	private Message message;

	public AttachRemoveNameAction(IContext ctx, Message message) {
		super(ctx);
		this.ctx = ctx;
		this.message = message;
	}

	@Override
	public boolean proceed(AttachRemoveNameActionDesc action) {
		AttachRemoveActionHelper helper = new AttachRemoveActionHelper(ctx, message) {

			@Override
			protected boolean check(BodyPart bp, IActionDesc ia) throws Exception {
				boolean result = false;
				if (!(ia instanceof AttachRemoveNameActionDesc)) return result;
				AttachRemoveNameActionDesc desc = (AttachRemoveNameActionDesc)ia;
				try {
					String rawFileName = bp.getFileName();

					// Parts without a file name are never removed by this action.
					if (rawFileName == null || rawFileName.isEmpty()) {
						info("Attachment doesn't have a file name.");
						return result;
					}

					// Encoded-word names are decoded before matching; an unsupported charset
					// throws here and ends the whole removal with false.
					String normalizedFileName = MimeUtility.decodeText(rawFileName);
					String reqFilename = desc.getFileName();
					info("%s", String.format("Trying to match attachment file name '%s' with '%s' using '%s' pattern.", normalizedFileName, reqFilename, desc.getSearchType().toString()));
					result = RegexHelper.match(desc.getSearchType(), normalizedFileName, reqFilename);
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
