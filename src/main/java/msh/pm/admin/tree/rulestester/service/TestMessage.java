/*
 * Immutable result of a rules test: status, message ID, log trace, sent date, sender, To, Cc,
 * subject, both bodies, headers and attachments.
 */
package msh.pm.admin.tree.rulestester.service;

import java.time.ZonedDateTime;

import msh.app.lib.AttachmentCollection;
import msh.app.lib.MimeHeaderCollection;

public record TestMessage
		(String status,
		 String messageId,
		 String finalTrace,
		 ZonedDateTime sentDate,
		 String from,
		 String to,
		 String cc,
		 String subject,
		 String html,
		 String text,
		 MimeHeaderCollection headerCollection,
		 AttachmentCollection attachmentsCollection) {
}
