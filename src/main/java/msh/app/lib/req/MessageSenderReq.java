/*
 * Evaluates a sender rule against a message. proceed dispatches on the description's match-by type
 * to one of five matchers, all of which look only at the message sender's address or domain. Email
 * matching tests semicolon-separated patterns, and domain matching compares with the domain
 * match's enum name. User, group and group-address matching resolve the sender through the
 * DirectoryServiceCacheQueryService held in the context. After the chosen matcher returns, a
 * positive result is recorded in the context's MultiRecipientsMapDesc when one is present.
 */
package msh.app.lib.req;

import java.util.Optional;

import msh.app.lib.Message;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.req.desc.DomainMatch;
import msh.app.lib.req.desc.GroupMatch;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class MessageSenderReq
    extends ReqBase<MessageSenderReqDesc> {

    /**
     * Message whose sender is checked; each matcher reads msg.getSender() itself.
     */
    private Message msg;
    private IContext ctx;
    public MessageSenderReq(IContext ctx, Message msg) {
        super(ctx);
        this.ctx = ctx;
        this.msg = msg;
    }

    @Override
    public boolean proceed(
            MessageSenderReqDesc desc)
    {
        info("Sender requirement.");
        // There is no default branch, so a new match-by type needs a case here for the switch
        // expression to cover it.
        boolean messageMatched = switch (desc.getMatchByType()) {
            case EMAIL -> proceedByEmail(desc);
            case USER -> proceedByUser(desc);
            case GROUP -> proceedByGroup(desc);
            case GROUP_ADDRESS -> proceedByGroupAddress(desc);
            case DOMAIN -> proceedByDomain(desc);
        };

        // Runs after whichever matcher was chosen, so a map entry is added only for a matched
        // sender.
        addRecipientsMapEntry(messageMatched);

        return messageMatched;
    }

    private boolean proceedByDomain(MessageSenderReqDesc desc) {
        info("Match by in domain.");
        String messageSenderDomain = msg.getSender().getDomain();
        info("Sender domain [%s]", messageSenderDomain);
        DomainMatch domain = desc.getDomainMatch();
        info("Checking if message sender domain [%s] equals [%s]", messageSenderDomain, domain.name());
        // A null sender domain becomes false, skipping the case-insensitive comparison with the
        // domain match's name.
        Boolean result = Optional.ofNullable(messageSenderDomain).map(msd -> msd.equalsIgnoreCase(domain.name())).orElse(false);
        info(result ? "Match." : "Not match.");
        return result;
    }

    private boolean proceedByGroupAddress(MessageSenderReqDesc desc) {
        info("Match by group address.");
        String messageSenderEmailAddress = msg.getSender().getAddress();
        info("Sender email address [%s]", messageSenderEmailAddress);

        // A null or empty sender address stops the check before the directory is consulted.
        if (StringHelper.isNullOrEmpty(messageSenderEmailAddress)) {
            info("No message sender email address to check.");
            return false;
        }

        DirectoryServiceCacheQueryService userAttributesService =
                ctx.getAs(DirectoryServiceCacheQueryService.class);

        GroupMatch group = desc.getGroupMatch();

        info("Checking if message sender [%s] is the group [%s][%s]",
                messageSenderEmailAddress, group.name(), group.id());
        info("Aliases %s.", desc.isMatchAliases() ? "included" : "excluded");


        // Takes the first group whose id equals the required id, ignoring case, and asks it
        // whether the sender address is its address, with aliases per the description. An unknown
        // group yields false.
        Boolean found = userAttributesService.getGroupAttributesList().stream()
                .filter(g -> g.id().equalsIgnoreCase(group.id()))
                .findFirst()
                .map(g -> g.isAddressed(messageSenderEmailAddress, desc.isMatchAliases()))
                .orElse(false);

        if (found) {
            info("Match.");
            return true;
        }
        info("Not match.");
        return false;
    }

    private boolean proceedByGroup(MessageSenderReqDesc desc) {
        info("Match by in group.");
        String messageSenderEmailAddress = msg.getSender().getAddress();
        info("Sender email address [%s]", messageSenderEmailAddress);

        if (StringHelper.isNullOrEmpty(messageSenderEmailAddress)) {
            info("No message sender email address to check.");
            return false;
        }

        DirectoryServiceCacheQueryService userAttributesService =
                ctx.getAs(DirectoryServiceCacheQueryService.class);

        GroupMatch group = desc.getGroupMatch();

        info("Checking if message sender [%s] is in group [%s][%s]",
                messageSenderEmailAddress, group.name(), group.id());
        info("Aliases %s.", desc.isMatchAliases() ? "included" : "excluded");

        // The sender is resolved to a directory user first, so membership is tested for that user
        // record, not for the address text.
        Optional<UserAttributes> userOpt = userAttributesService.getUsersAttributesList()
                .findByAddress(messageSenderEmailAddress, desc.isMatchAliases());

        if (userOpt.isEmpty()) {
            info("No user found for sender email.");
            return false;
        }

        UserAttributes user = userOpt.get();
        // When no group carries the required id, the Optional is empty and the result is false.
        Boolean found = userAttributesService.getGroupAttributesList().stream()
                .filter(g -> g.id().equalsIgnoreCase(group.id()))
                .findFirst()
                .map(g -> g.hasMember(user, desc.isMatchAliases()))
                .orElse(false);

        if (found) {
            info("Found");
            return true;
        }
        info("Not Found.");
        return false;
    }

    private boolean proceedByUser(
            MessageSenderReqDesc desc)
    {
        info("Match by user.");

        String messageSenderEmailAddress = msg.getSender().getAddress();
        info("Sender email address: %s", messageSenderEmailAddress);

        DirectoryServiceCacheQueryService userAttributesService =
                ctx.getAs(DirectoryServiceCacheQueryService.class);

        UsersAttributesList usersAttributesList = userAttributesService.getUsersAttributesList();

        // An empty directory gives false before the sender address is looked up.
        if (usersAttributesList.isEmpty()) {
            info("No users attributes found.");
            return false;
        }

        info("Aliases %s.", desc.isMatchAliases() ? "included" : "excluded");

        Optional<UserAttributes> userOpt =
                usersAttributesList.findByAddress(messageSenderEmailAddress, desc.isMatchAliases());

        // A sender with no directory entry fails the rule here, so the id comparison below always
        // has a user.
        if (userOpt.isEmpty()) {
            info("No user found.");
            return false;
        }

        UserAttributes user = userOpt.get();
        String userId = user.id();
        String conditionId = desc.getUserMatch().id();
        info(String.format("Trying to match requirement id '%s' with '%s'.", conditionId, userId));
        // The ids are compared ignoring case: the required id from the description against the
        // resolved user's id.
        if (StringHelper.equalsIgnoreCase(conditionId, userId)) {
            info("Match.");
            return true;
        }
        info("Not match.");
        return false;
    }

    private boolean proceedByEmail(
            MessageSenderReqDesc desc)
    {
        info("Match by email address.");
        String messageSenderEmail = msg.getSender().getAddress();
        String senderEmailPattern = desc.getEmailAddress();

        info("Trying to match '%s' with '%s' using %s pattern.", senderEmailPattern, messageSenderEmail, desc.getSearchPatternType().toString());
        // if this is case of requirements list then sender email address pattern contains
        // all requirement addresses divided by semicolons
        // at lest one of them should match ang give success result
        String[] senderEmailPatternSplitted = senderEmailPattern.split(";");
        for (String singleEmailPattern : senderEmailPatternSplitted) {
            if (RegexHelper.matchWithStartEnd(desc.getSearchPatternType(), messageSenderEmail, singleEmailPattern)) {
                info("Match: %s", singleEmailPattern);
                return true;
            }
        }
        info("Not match.");
        return false;
    }

    /**
     * Marks a matched sender in the context's MultiRecipientsMapDesc under the
     * MessageSenderReqDesc key, with StringHelper.empty() as the value rather than an address.
     * Nothing is written on a miss or when the map is absent.
     */
    private void addRecipientsMapEntry(boolean messageMatched) {
        if (messageMatched) {
            Optional.ofNullable(ctx.get(MultiRecipientsMapDesc.class))
                    .map(MultiRecipientsMapDesc.class::cast)
                    .ifPresent(map -> map.put(MessageSenderReqDesc.class, StringHelper.empty()));
        }
    }
}
