/*
 * Describes a rule that counts the messages a given sender produced and compares that count with a
 * threshold over one interval unit (at least 10 per hour by default). The sender part is a nested
 * MessageSenderReqDesc, whose own display text is reused as the first part of this one's text.
 */
package msh.app.lib.req.desc;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.ComparisonType;
import msh.app.lib.MatchByType;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.iface.IContext;

@NoArgsConstructor
@AllArgsConstructor
@Getter
public class MessageCountBasedOnSenderReqDesc extends AbstractDescDisplayable implements IReqDesc {
	private static final long serialVersionUID = -6790725240194612514L;

	private ComparisonType comparisonType = ComparisonType.GE;
	private int messageCount = 10;
	private IntervalUnitType intervalUnitType = IntervalUnitType.HOUR;
	private MessageSenderReqDesc messageSenderReqDesc;

	@Override
	public MessageCountBasedOnSenderReqDesc clone() throws CloneNotSupportedException {
		// The copy receives the same MessageSenderReqDesc reference, so changing the nested sender
		// shows up in both the original and the clone.
		return new MessageCountBasedOnSenderReqDesc(comparisonType, messageCount, intervalUnitType, messageSenderReqDesc);
	}

	@Override
	public String getDisplayName() {
		return "Message Counting Based On Sender";
	}

	@Override
	public int compareTo(IReqDesc o) {
		return 0;
	}

	@Override
	public String getDisplayValue(IContext data) {
		// The no-arg constructor leaves messageSenderReqDesc null, so it must be set before this
		// is called.
		var senderReq = messageSenderReqDesc.getDisplayValue(data);
		// An EMAIL sender's text already ends with a "Match using" line, so the count is appended
		// to that line. Every other match type gets a "<br>" so the count starts on a new line.
		senderReq = senderReq + (messageSenderReqDesc.getMatchByType().equals(MatchByType.EMAIL) ? "" : "<br>");
		return "%s [%s] [%d] per [%s]".formatted(senderReq, comparisonType.toStringFull(), messageCount,
				intervalUnitType.toString());
	}

}
