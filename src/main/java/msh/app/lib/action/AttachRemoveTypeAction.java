/*
 * Removes attachments whose media type matches the configured type name under the configured
 * search type. The check, plugged into an AttachRemoveActionHelper built on each call, strips
 * parameters from the part's Content-Type before matching, while the helper handles traversal,
 * removal and saving.
 */
package msh.app.lib.action;

import jakarta.mail.BodyPart;

import msh.app.lib.Message;
import msh.app.lib.action.desc.AttachRemoveTypeActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.action.iface.IActionDesc;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public class AttachRemoveTypeAction extends ActionBase<AttachRemoveTypeActionDesc> {

	/**
	 * Kept so the helper built on each call gets the same context.
	 */
	private IContext ctx;
	private Message message;

	public AttachRemoveTypeAction(IContext ctx, Message message) {
		super(ctx);
		this.ctx = ctx;
		this.message = message;
	}

	@Override
	public boolean proceed(AttachRemoveTypeActionDesc action) {
		AttachRemoveActionHelper helper = new AttachRemoveActionHelper(ctx, message) {

			@Override
			protected boolean check(BodyPart bp, IActionDesc ia) throws Exception {
				boolean result = false;
				if (!(ia instanceof AttachRemoveTypeActionDesc)) return result;
				AttachRemoveTypeActionDesc desc = (AttachRemoveTypeActionDesc)ia;
				try {


					String attachmentContentTypeRaw = bp.getContentType();
					String attachContentType;
					{
						// Only the text before the first semicolon is matched, e.g.
						// 'application/pdf; name=a.pdf' gives 'application/pdf'. split drops
						// trailing empty strings, so the array is empty only for a value made
						// entirely of semicolons, which is the null case below.
						String[] splitCT = attachmentContentTypeRaw.split(";");
						attachContentType = splitCT.length > 0 ? splitCT[0] : null;
					}

					if (attachContentType == null) {
						info("%s", String.format("Cannot check attachment content type '%s'. Skipping.", attachmentContentTypeRaw.replaceAll("[\r\n\t]", "")));
						return result;
					}

					String reqContentType = desc.getTypeName();

					info("%s", String.format("Trying to match attachment file content type '%s' with '%s' using '%s' pattern.", attachContentType, reqContentType, desc.getSearchType().toString()));
					result = RegexHelper.match(desc.getSearchType(), attachContentType, reqContentType);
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
