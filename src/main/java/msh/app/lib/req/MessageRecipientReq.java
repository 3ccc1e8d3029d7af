/*
 * Evaluates a recipient rule against a message. proceed picks one of five matchers by the
 * description's match-by type. Each matcher walks the recipients in the selected participant
 * fields, counts those that match, and passes the count to anyOrAllMatched, which applies the ANY
 * or ALL rule. Matching is by address pattern, directory user id, group membership, group address
 * or domain. User, group and group-address matching use the DirectoryServiceCacheQueryService
 * taken from the context. Every matched address is also written to the context's
 * MultiRecipientsMapDesc when one is present.
 */
package msh.app.lib.req;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.Message;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.req.desc.GroupMatch;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.UserMatch;
import msh.app.lib.req.iface.ReqBase;
import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.SearchPatternType;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class MessageRecipientReq extends ReqBase<MessageRecipientReqDesc> {
    /**
     * Message whose recipients are inspected; it is set once in the constructor and every matcher
     * reads it.
     */
    private final Message msg;
    /**
     * Context used to look up the directory cache service and the recipients map; the same object
     * is also handed to ReqBase.
     */
    private final IContext ctx;

    public MessageRecipientReq(IContext ctx, Message msg) {
        super(ctx);
        this.ctx = ctx;
        this.msg = msg;
    }

    @Override
    public boolean proceed(MessageRecipientReqDesc desc) {
        info("Recipient requirement.");
        // The switch expression has no default branch, so each match-by type needs its own case
        // here, and the chosen matcher's boolean is returned unchanged.
        boolean proceedToActions = switch (desc.getMatchByType()) {
            case EMAIL -> proceedByEmailAddress(desc);
            case USER -> proceedByUser(desc);
            case GROUP -> proceedByGroup(desc);
            case GROUP_ADDRESS -> proceedByGroupAddress(desc);
            case DOMAIN -> proceedByDomain(desc);
        };
        return proceedToActions;
    }

    /**
     * Builds the log label for the searched fields: each enum name keeps its first letter and
     * lowercases the rest, so constants ABC and DEF give "Abc, Def".
     */
    private String mapParticipantTypesToString(List<ParticipantType> types) {
        return types.stream()
                .map(p->p.name().charAt(0) + p.name().substring(1).toLowerCase())
                .collect(Collectors.joining(", "));
    }

    private boolean proceedByDomain(MessageRecipientReqDesc desc) {
        info("Match by in domain.");
        List<ParticipantType> participantTypes = desc.getParticipantTypes();
        info("Searching in [%s] field.",
                mapParticipantTypesToString(participantTypes));

        // The recipients are collected into a list so that its size can serve as the total for the
        // ALL rule after the loop.
        List<Participant> recipients = msg.getRecipients(participantTypes).stream().toList();
        int matchCount = 0;

        for (Participant recip : recipients) {
            String recipientEmailAddress = recip.mailAddress().getAddress();
            String recipientDomain = recip.mailAddress().getDomain();
            // The recipient domain is compared, ignoring case, with the enum constant name of the
            // description's domain match.
            String recipientDomainReq = desc.getDomainMatch().name();
            info("Trying to match [%s] with [%s]", recipientDomain, recipientDomainReq);
            if (StringHelper.equalsIgnoreCase(recipientDomain, recipientDomainReq)) {
                info("Match.");
                matchCount++;
                updateMultiRecipientsMap(recipientEmailAddress);
            } else {
                // A miss is logged only until the first match has been counted; later misses are
                // not logged.
                if (matchCount == 0) {
                    info("Not match.");
                }
            }
        }
        return anyOrAllMatched(desc.getAnyOrAllType(), matchCount, recipients.size());
    }

    /**
     * Turns a match count into the rule result: ALL needs every recipient to have matched, ANY
     * needs at least one. With zero recipients, ALL yields true (0 == 0) and ANY yields false.
     * With 3 recipients and 2 matches, ALL is false and ANY is true.
     */
    private boolean anyOrAllMatched(AnyOrAllType anyOrAllType, int matchCount, int numOfRecipients) {
        return switch (anyOrAllType) {
            case ALL -> {
                boolean result = matchCount == numOfRecipients;
                info("All recipients %s. Actually matched (%d) Count (%d)",
                        result ? "matched" : "not matched",
                        matchCount,
                        numOfRecipients);
                yield result;
            }
            case ANY -> {
                info("At least one recipient %s. Actually matched (%d)",
                        matchCount > 0 ? "matched" : "not matched",
                        matchCount);
                 yield matchCount > 0;
            }
        };
    }

    public boolean proceedByEmailAddress(
            MessageRecipientReqDesc desc)
    {
        info("Match by email address.");
        List<ParticipantType> searchField = desc.getParticipantTypes();
        info(String.format("Searching in [%s] field.", mapParticipantTypesToString(searchField)));

        List<Participant> recipients = msg.getRecipients(searchField).stream().toList();
        int matchCount = 0;

        for (Participant recip : recipients) {
            String recipientEmailAddress = recip.mailAddress().getAddress();
            String recipientEmailPattern = desc.getEmailAddress();
            SearchPatternType searchPatternType = desc.getSearchPatternType();
            info(String.format("Trying to match [%s] with [%s] using [%s] pattern.",
                    recipientEmailPattern, recipientEmailAddress, searchPatternType));
            String[] recipientEmailPatternSplitted = recipientEmailPattern.split(";");
            for (String singleRecipientEmailPattern : recipientEmailPatternSplitted) {
                // Alternatives are tried in order, each with the description's pattern type
                // against the full recipient address.
                if (RegexHelper.matchWithStartEnd(searchPatternType, recipientEmailAddress, singleRecipientEmailPattern)) {
                    info("Match: [%s]", singleRecipientEmailPattern);
                    matchCount++;
                    updateMultiRecipientsMap(recipientEmailAddress);
                    // count each recipient at most once
                    break;
                } else {
                    info("Not match: [%s]", singleRecipientEmailPattern);
                }
            }
        }
        return anyOrAllMatched(desc.getAnyOrAllType(), matchCount, recipients.size());
    }

    public boolean proceedByUser(
            MessageRecipientReqDesc desc)
    {
        info("Match by user.");
        UserMatch user = desc.getUserMatch();
        // The required directory user id; a recipient matches when its directory entry's id equals
        // this, ignoring case.
        String conditionId = user.id();
        List<ParticipantType> searchField = desc.getParticipantTypes();
        info(String.format("Searching in [%s] field.", mapParticipantTypesToString(searchField)));

        List<Participant> recipients = msg.getRecipients(searchField).stream().toList();
        info("Number of recipients: [%d]", recipients.size());

        // get users list from directory service
        DirectoryServiceCacheQueryService userAttributesQueryService =
                ctx.getAs(DirectoryServiceCacheQueryService.class);

        UsersAttributesList usersWithAttributes = userAttributesQueryService.getUsersAttributesList();

        // An empty directory ends the check with false before any recipient is looked up, whatever
        // the ANY/ALL setting, so even ALL over zero recipients fails here.
        if (usersWithAttributes.isEmpty()) {
            info("No users attributes found.");
            return false;
        }

        info("Aliases %s.", desc.isMatchAliases() ? "included" : "excluded");

        int matchCount = 0;
        for (Participant recipient : recipients) {
            String recipientEmailAddress = recipient.mailAddress().getAddress();
            info("Recipient email address [%s]", recipientEmailAddress);
            Optional<UserAttributes> recipientUserOpt =
                    usersWithAttributes.findByAddress(recipientEmailAddress, desc.isMatchAliases());
            // Recipients without a directory entry are skipped but stay in the total. Under ALL,
            // one unknown recipient therefore makes the rule fail.
            if (recipientUserOpt.isEmpty()) {
                info("No user found.");
                continue;
            }

            UserAttributes recipientUser = recipientUserOpt.get();
            String recipientUserId = recipientUser.id();
            info("Trying to match user id [%s] with [%s].", recipientUserId, conditionId);
            if (StringHelper.equalsIgnoreCase(recipientUserId, conditionId)) {
                info("Match.");
                matchCount++;
                updateMultiRecipientsMap(recipientEmailAddress);
            } else {
                info("Not match.");
            }
        }

        return anyOrAllMatched(desc.getAnyOrAllType(), matchCount, recipients.size());
    }

    public boolean proceedByGroupAddress(
            MessageRecipientReqDesc desc)
    {
        info("Match by group address.");
        DirectoryServiceCacheQueryService userAttributesService =
                ctx.getAs(DirectoryServiceCacheQueryService.class);

        GroupMatch group = desc.getGroupMatch();
        List<ParticipantType> searchField = desc.getParticipantTypes();
        info(String.format("Searching in [%s] field.", mapParticipantTypesToString(searchField)));

        info("Aliases %s.", desc.isMatchAliases() ? "included" : "excluded");

        List<Participant> recipients = msg.getRecipients(searchField).stream().toList();

        // The group is located once, before the loop, by case-insensitive id; only the first entry
        // with that id is used.
        Optional<GroupAttributes> groupAttributesOpt = userAttributesService.getGroupAttributesList().stream()
                .filter(g -> g.id().equalsIgnoreCase(group.id())).findFirst();

        if (groupAttributesOpt.isEmpty()) {
            info("Group [%s][%s] not found in the directory.",
                    group.name(), group.id());
            // A group that is not in the directory counts as zero matches. ANY then fails, while
            // ALL still succeeds when the selected fields hold no recipients.
            return anyOrAllMatched(desc.getAnyOrAllType(), 0, recipients.size());
        }
        GroupAttributes groupAttributes = groupAttributesOpt.get();

        int matchCount = 0;
        for (Participant recipient : recipients) {
            String recipientEmailAddress = recipient.mailAddress().getAddress();
            info("Checking if [%s] is the group [%s][%s]",
                    recipientEmailAddress,
                    groupAttributes.name(),
                    groupAttributes.email());

            // The group's isAddressed check is applied to each recipient address, with the
            // description's aliases flag.
            if (groupAttributes.isAddressed(recipientEmailAddress, desc.isMatchAliases())) {
                info("Match.");
                matchCount++;
                updateMultiRecipientsMap(recipientEmailAddress);
            } else {
                info("Not match.");
            }
        }
        return anyOrAllMatched(desc.getAnyOrAllType(), matchCount, recipients.size());
    }

    public boolean proceedByGroup(
            MessageRecipientReqDesc desc)
    {
        info("Match by in group.");
        DirectoryServiceCacheQueryService userAttributesService =
                ctx.getAs(DirectoryServiceCacheQueryService.class);

        GroupMatch group = desc.getGroupMatch();
        List<ParticipantType> searchField = desc.getParticipantTypes();

        info(String.format("Searching in [%s] field.", mapParticipantTypesToString(searchField)));

        List<Participant> recipients = msg.getRecipients(searchField).stream().toList();

        info("Aliases %s.", desc.isMatchAliases() ? "included" : "excluded");

        int matchCount = 0;
        for (Participant recipient : recipients) {
            String recipientEmailAddress = recipient.mailAddress().getAddress();

            info("Checking if [%s] is in groups [%s][%s]", recipientEmailAddress, group.name(), group.id());

            // Each recipient is first resolved to a directory user, and membership is then tested
            // for that user record rather than for the raw address.
            Optional<UserAttributes> userOpt =
                    userAttributesService.getUsersAttributesList()
                            .findByAddress(recipientEmailAddress, desc.isMatchAliases());
            // Unresolved recipients are skipped but still count in the total that anyOrAllMatched
            // receives.
            if (userOpt.isEmpty()) {
                info("No user found for recipient email.");
                continue;
            }
            UserAttributes user = userOpt.get();

            // The group is looked up again for each recipient by case-insensitive id. When no
            // group has that id, found is false for every recipient.
            Boolean found = userAttributesService.getGroupAttributesList().stream().filter(g -> g.id().equalsIgnoreCase(group.id()))
                    .findFirst().map(g -> g.hasMember(user, desc.isMatchAliases())).orElse(false);

            if (found) {
                info("Found.");
                matchCount++;
                updateMultiRecipientsMap(recipientEmailAddress);
            } else {
                info("Not Found.");
            }
        }
        return anyOrAllMatched(desc.getAnyOrAllType(), matchCount, recipients.size());
    }

    /**
     * Records a matched address under the MessageRecipientReqDesc key in the context's
     * MultiRecipientsMapDesc; when the context holds none, nothing is written.
     */
    private void updateMultiRecipientsMap(String email) {
        Optional.ofNullable(ctx.get(MultiRecipientsMapDesc.class))
                .map(MultiRecipientsMapDesc.class::cast)
                .ifPresent(multi -> multi.put(MessageRecipientReqDesc.class, email));

    }
}
