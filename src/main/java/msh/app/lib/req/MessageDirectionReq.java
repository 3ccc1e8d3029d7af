/*
 * Classifies a message as incoming, internal or outgoing and compares that with the direction in
 * the description. It checks the sender's domain and the set of TO/CC recipient domains against
 * the organization's domain names from DirectoryServiceCacheQueryService. It returns false early
 * when no domains are known or there are no TO/CC recipients. On a match it adds a marker entry to
 * the context's MultiRecipientsMapDesc, if one is present.
 */
package msh.app.lib.req;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import msh.app.lib.Message;
import msh.app.lib.MessageDirection;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.ParticipantCollection;
import msh.app.lib.ParticipantType;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.app.lib.userattributes.DomainAttributes;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class MessageDirectionReq extends ReqBase<MessageDirectionReqDesc> {

    private final IContext context;
    private final Message message;

    public MessageDirectionReq(IContext context, Message message) {
        super(context);

        this.context = context;
        this.message = message;
    }

    @Override
    public boolean proceed(MessageDirectionReqDesc desc) {

        this.info("Message direction requirement.");
        this.info("Direction: '%s'", desc.getMessageDirection().toString());

        // A missing service falls back to an empty list, which then takes the skip path below.
        final var domainAttributesList = Optional.ofNullable(this.context.get(DirectoryServiceCacheQueryService.class))
            .map(DirectoryServiceCacheQueryService.class::cast)
            .map(DirectoryServiceCacheQueryService::getDomainAttributesList)
            .orElse(new DomainAttributesList());

        if (domainAttributesList.isEmpty()) {
            this.info("Domains not defined, skipping.");
            return false;
        }

        final List<String> domainNames = domainAttributesList.stream().map(DomainAttributes::name).toList();
        this.info("Domains '%s'", String.join(",", domainNames));

        final String fromDomain = this.message.getSender().getDomain();
        this.info("From domain '%s'", fromDomain);

        // Only TO and CC recipients are considered; other participant types do not affect the
        // direction.
        final ParticipantCollection participants = this.message.getRecipients(List.of(ParticipantType.TO, ParticipantType.CC));
        if (participants.isEmpty()) {
            this.info("No TO/CC recipients, skipping.");
            return false;
        }

        final Set<String> recipientDomains = extractDomainsFromParticipants(participants);
        this.info("Recipients domains '%s'", recipientDomains);

        // Domains are compared by exact string equality through List.contains.
        final boolean messageFromOrganization = domainNames.contains(fromDomain);
        final boolean messageToOrganizationOnly = checkIfMessageIsToOrganizationOnly(domainNames, recipientDomains);
        // Recipients are non-empty at this point, so the set has at least one domain and the two
        // flags cannot both be true. Both false means the recipients are a mix of internal and
        // external domains.
        final boolean messageOutOrganizationOnly = checkIfMessageIsOutOrganizationOnly(domainNames, recipientDomains);

        final boolean directionMatch = matchDirection(desc.getMessageDirection(),
            messageFromOrganization, messageToOrganizationOnly, messageOutOrganizationOnly);

        addRecipientsMapEntry(directionMatch);
        this.info(directionMatch ? "Match." : "Not match.");

        return directionMatch;
    }

    /**
     * Example with organization domains ["a.test"], sender in a.test and recipients {a.test,
     * b.test}: from=true, toOnly=false, outOnly=false, which matches OUTGOING through the mixed
     * case and does not match INTERNAL. A sender outside the organization writing to mixed
     * recipients matches no direction.
     */
    private boolean matchDirection(MessageDirection messageDirection, boolean fromOrganization, boolean toOrganizationOnly, boolean outOrganizationOnly) {
        return switch (messageDirection) {
            case INCOMING -> !fromOrganization && toOrganizationOnly && !outOrganizationOnly;
            case INTERNAL -> fromOrganization && toOrganizationOnly && !outOrganizationOnly;
            case OUTGOING -> {
                final boolean outgoing = fromOrganization && !toOrganizationOnly && outOrganizationOnly;
                final boolean mixed = fromOrganization && !toOrganizationOnly && !outOrganizationOnly;
                yield outgoing || mixed;
            }
            // Any other direction value never matches.
            default -> false;
        };
    }

    /**
     * The key is the description class and the value is an empty string, so the entry only records
     * that this requirement matched.
     */
    private void addRecipientsMapEntry(boolean requirementMatched) {
        if (requirementMatched) {
            Optional.ofNullable(this.context.get(MultiRecipientsMapDesc.class))
                .map(MultiRecipientsMapDesc.class::cast)
                .ifPresent(map -> map.put(MessageDirectionReqDesc.class, StringHelper.empty()));
        }
    }

    /**
     * An empty set would return true, but proceed returns before this point when there are no
     * recipients.
     */
    private boolean checkIfMessageIsToOrganizationOnly(List<String> domains, Set<String> recipientDomains) {
        for (var recipientDomain : recipientDomains) {
            if (!domains.contains(recipientDomain)) {
                return false;
            }
        }
        return true;
    }

    private boolean checkIfMessageIsOutOrganizationOnly(List<String> domains, Set<String> recipientDomains) {
        for (var recipientDomain : recipientDomains) {
            if (domains.contains(recipientDomain)) {
                return false;
            }
        }
        return true;
    }

    private Set<String> extractDomainsFromParticipants(ParticipantCollection participants) {
        var result = new HashSet<String>();
        // The HashSet removes duplicates, so many recipients in one domain give a single entry.
        participants.stream().toList().forEach(participant -> {
            result.add(participant.mailAddress().getDomain());
        });
        return result;
    }
}
