/*
 * Decides whether a message from a matching sender pushes that sender's count past a configured
 * limit within an interval. It first runs MessageSenderReq with the nested sender description.
 * Only on a sender match does it build a key from the rule id and the sender, and ask the
 * context's ThresholdProtector whether the threshold built from this description is exceeded. The
 * context must hold an IEnvContext with a RULEID entry and a ThresholdProtector, or orElseThrow
 * raises NoSuchElementException.
 */
package msh.app.lib.req;

import java.util.Optional;

import msh.app.lib.Message;
import msh.app.lib.protector.Threshold;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

public class MessageCountBasedOnSenderReq extends ReqBase<MessageCountBasedOnSenderReqDesc> {

    /**
     * Rule id first, sender key second: rule "R1" with sender key "user:42" gives
     * "R1-sender-user:42", so counts are kept apart per rule and per sender.
     */
    public final static String THRESHOLD_KEY = "%s-sender-%s";

    private final Message message;
    private final IContext context;

    public MessageCountBasedOnSenderReq(IContext ctx, Message message) {
        super(ctx);
        this.context = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(MessageCountBasedOnSenderReqDesc desc) {
        this.info("Message Counting Based on Sender requirement.");

        final MessageSenderReqDesc messageSenderReqDesc = desc.getMessageSenderReqDesc();
        final var messageSenderReq = new MessageSenderReq(this.context, this.message);
        // A sender mismatch returns before the threshold protector is reached, so isExceeded is
        // never called for such messages.
        final boolean senderCheckResult = messageSenderReq.proceed(messageSenderReqDesc);
        if (!senderCheckResult) {
            this.info("Sender not match.");
            return false;
        }
        this.info("Sender match.");

        // The type prefix keeps keys from different match types apart; GROUP and GROUP_ADDRESS
        // both use the group id and differ only by prefix.
        final String senderKey = switch(messageSenderReqDesc.getMatchByType()) {
            case EMAIL -> "email:%s".formatted(messageSenderReqDesc.getEmailAddress());
            case USER -> "user:%s".formatted(messageSenderReqDesc.getUserMatch().id());
            case DOMAIN -> "domain:%s".formatted(messageSenderReqDesc.getDomainMatch().name());
            case GROUP -> "group:%s".formatted(desc.getMessageSenderReqDesc().getGroupMatch().id());
            case GROUP_ADDRESS -> "group-address:%s".formatted(desc.getMessageSenderReqDesc().getGroupMatch().id());
        };

        // The no-argument orElseThrow raises NoSuchElementException if the IEnvContext is absent
        // or its RULEID entry is null.
        final String ruleId = Optional.ofNullable(this.context.get(IEnvContext.class))
            .map(IEnvContext.class::cast).map(c -> c.get("RULEID")).orElseThrow();
        final String thresholdValueToCheck = THRESHOLD_KEY.formatted(ruleId, senderKey);

        this.info(String.format("Requirement: Compare '%s', Count '%d', Interval '%s'.",
            desc.getComparisonType().toStringFull(),
            desc.getMessageCount(),
            desc.getIntervalUnitType().toString()));

        final var thresholdProtector = Optional.ofNullable(this.context.get(ThresholdProtector.class))
            .map(ThresholdProtector.class::cast).orElseThrow();
        var thresholdProtectorResult = thresholdProtector.isExceeded(thresholdValueToCheck, mapDescToThreshold(desc));

        this.info("Current threshold value: %d", thresholdProtectorResult.numberOfEntries());

        // The requirement matches only when the protector reports the threshold exceeded.
        if (!thresholdProtectorResult.isExceeded()) {
            this.info("Not match.");
            return false;
        }
        this.info("Match.");
        return true;
    }

    private Threshold mapDescToThreshold(MessageCountBasedOnSenderReqDesc desc) {
        // Count, comparison and interval unit come from the description; the third argument is
        // fixed at 1.
        return new Threshold(desc.getMessageCount(), desc.getComparisonType(), 1, desc.getIntervalUnitType());
    }
}
