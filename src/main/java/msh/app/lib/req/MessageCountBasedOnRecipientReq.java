/*
 * Requirement that first checks the recipient with MessageRecipientReq and, only on a match, asks
 * the ThresholdProtector in the context whether the message count for that recipient under the
 * current rule is exceeded. The protector's key combines the RULEID from the environment context
 * with a prefix naming how the recipient was matched.
 */
package msh.app.lib.req;

import java.util.Optional;

import msh.app.lib.Message;
import msh.app.lib.protector.Threshold;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.req.desc.MessageCountBasedOnRecipientReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

public class MessageCountBasedOnRecipientReq extends ReqBase<MessageCountBasedOnRecipientReqDesc>
{
    /**
     * Filled with the rule id and recipient key: RULEID r7 and user id 42 give
     * r7-recipient-user:42.
     */
    public static final String THRESHOLD_KEY = "%s-recipient-%s";

    private Message message;
    private IContext context;

    public MessageCountBasedOnRecipientReq(IContext ctx, Message message)
    {
        super(ctx);
        this.context = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(MessageCountBasedOnRecipientReqDesc desc)
    {
        info("Message Counting Based on Recipient requirement.");

        var messageRecipientReqDesc = desc.getMessageRecipientReqDesc();
        var req = new MessageRecipientReq(context, message);
        // When this fails the protector is never consulted for the message.
        boolean conditionMatched = req.proceed(messageRecipientReqDesc);

        if ( ! conditionMatched)
        {
            info("Recipient not match.");
            return false;
        }

        info("Recipient match.");

        // + count by recipient for defined period of time
        // build key & check if it exceed threshold need

        String recipientKey = switch (messageRecipientReqDesc.getMatchByType())
        {
            case EMAIL -> "email:%s".formatted(messageRecipientReqDesc.getEmailAddress());
            case USER -> "user:%s".formatted(messageRecipientReqDesc.getUserMatch().id());
            case DOMAIN -> "domain:%s".formatted(messageRecipientReqDesc.getDomainMatch().name());
            case GROUP -> "group:%s".formatted(messageRecipientReqDesc.getGroupMatch().id());
            case GROUP_ADDRESS -> "group-address:%s".formatted(messageRecipientReqDesc.getGroupMatch().id());
        };

        // A missing environment context or RULEID aborts the requirement with a RuntimeException
        // rather than returning false.
        String ruleId = Optional.ofNullable(context.get(IEnvContext.class))
                .map(IEnvContext.class::cast)
                .map(env -> env.get("RULEID"))
                .orElseThrow(() -> new RuntimeException("RULEID not found"));

        String thresholdValueToCheck = THRESHOLD_KEY.formatted(ruleId, recipientKey);

        info(String.format("Requirement: Compare '%s', Count '%d', Interval '%s'.",
                desc.getComparisonType().toStringFull(), desc.getMessageCount(), desc.getIntervalUnitType().toString())
        );

        // orElseThrow without a supplier throws NoSuchElementException when no ThresholdProtector
        // is registered in the context.
        var thresholdProtector = Optional.ofNullable(context.get(ThresholdProtector.class)).map(ThresholdProtector.class::cast).orElseThrow();
        var thresholdProtectorResult =
                thresholdProtector.isExceeded(thresholdValueToCheck, mapDescToThreshold(desc));

        // The result's isExceeded alone decides the match; comparison type and count travel inside
        // the Threshold built below.
        if ( ! thresholdProtectorResult.isExceeded())
        {
            info("Not match.");
            return false;
        }
        else
        {
            info("Match.");
            return true;
        }
    }

    private Threshold mapDescToThreshold(MessageCountBasedOnRecipientReqDesc desc)
    {
        return new Threshold(
                desc.getMessageCount(),
                desc.getComparisonType(),
                1,
                desc.getIntervalUnitType()
        );
    }
}
