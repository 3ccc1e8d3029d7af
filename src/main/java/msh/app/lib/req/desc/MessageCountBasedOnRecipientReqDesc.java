/*
 * Describes a message-count requirement keyed on recipient: a comparison, a count threshold, an
 * interval unit and a nested recipient descriptor, defaulting to GE, 10 and HOUR. Lombok generates
 * the getters, a no-arg constructor and an all-args constructor whose parameters follow field
 * order. The class has no setters, so the nested descriptor can be supplied only through the
 * all-args constructor.
 */
package msh.app.lib.req.desc;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.ComparisonType;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.iface.IContext;

@AllArgsConstructor
@NoArgsConstructor
@Getter
public class MessageCountBasedOnRecipientReqDesc extends AbstractDescDisplayable implements IReqDesc  {
    
    private static final long serialVersionUID = -6790725240194612514L;
    
    private ComparisonType comparisonType = ComparisonType.GE;
    private int messageCount = 10;
    private IntervalUnitType intervalUnitType = IntervalUnitType.HOUR;
    private MessageRecipientReqDesc messageRecipientReqDesc;
    
    /**
     * The nested recipient descriptor is assigned, not cloned, so a clone and its source share
     * that object.
     */
    public MessageCountBasedOnRecipientReqDesc(MessageCountBasedOnRecipientReqDesc oth) {
        this.messageCount = oth.getMessageCount();
        this.comparisonType = oth.getComparisonType();
        this.intervalUnitType = oth.getIntervalUnitType();
        this.messageRecipientReqDesc = oth.getMessageRecipientReqDesc();
    }

    @Override
    public MessageCountBasedOnRecipientReqDesc clone() throws CloneNotSupportedException {
        return new MessageCountBasedOnRecipientReqDesc(this);
    }

    @Override
    public String getDisplayName() {
        return "Message Counting Based On Recipient";
    }

    /**
     * Always 0, so descriptors of this type impose no order.
     */
    @Override
    public int compareTo(IReqDesc o) {
        return 0;
    }

    @Override
    public String getDisplayValue(IContext context) {
        // The nested descriptor is null after the no-arg constructor, in which case this throws
        // NullPointerException. A count of 10 renders as the recipient text, then the comparison
        // in brackets, "[10] per " and the unit in brackets.
        var senderReq = messageRecipientReqDesc.getDisplayValue(context);
        return "%s [%s] [%d] per [%s]".formatted(senderReq, comparisonType.toStringFull(), messageCount, intervalUnitType.toString());
    }
}
