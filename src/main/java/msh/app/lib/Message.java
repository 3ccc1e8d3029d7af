/*
 * Wraps a parsed MimeMessage with its participant list and, when given, milter actions that mirror
 * header and recipient changes, and on request the body, back to the milter. The constructor
 * merges the envelope participants with the To and Cc headers, so envelope recipients missing from
 * both become BCC. Edits update both the local state and the milter, and the two views stay alike
 * only when both steps succeed. Header reads turn mail errors into empty values, while getSender
 * and the constructor throw instead.
 */
package msh.app.lib;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import msh.app.lib.action.iface.MilterMessageActions;
import msh.app.lib.helpers.MimeAttachmentsHelper;
import msh.app.lib.helpers.MimeMessageHelper;
import msh.app.lib.iface.MilterHandlerStatusType;
import msh.app.lib.log.MessageProcessingTrace;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper for a mail message.
 */
@Getter
public class Message {

    /**
     * Null when built through the three-argument constructor; every use is guarded, and then
     * changes touch only the local MimeMessage.
     */
    @Getter(AccessLevel.NONE)
    private final MilterMessageActions milterActions;

    private final String mshId;
    private final String queueId;
    private final IMessageProcessingTrace processingTrace;

    private final ParticipantCollection participantCollection;
    private MimeMessage mimeMessage;

    /**
     * Starts as ACCEPT; the setter lets handlers replace it.
     */
    @Setter
    private MilterHandlerStatus milterHandlerStatus;

    public Message(String queueId, MimeMessage mimeMessage, ParticipantCollection envelopeParticipants,
            final MilterMessageActions milterActions) {
        this.mshId = GuidHelper.random12();
        this.processingTrace = new MessageProcessingTrace();
        this.milterHandlerStatus = new MilterHandlerStatus(MilterHandlerStatusType.ACCEPT);
        this.queueId = queueId;
        this.mimeMessage = mimeMessage;
        this.milterActions = milterActions;

        // Must run after mimeMessage is assigned, because the To and Cc lookups read its headers;
        // it throws if the envelope has no FROM participant.
        this.participantCollection = prepareFinalParticipants(envelopeParticipants);
    }

    public Message(String queueId, MimeMessage mimeMessage, ParticipantCollection participantCollection) {
        this(queueId, mimeMessage, participantCollection, null);
    }

    private ParticipantCollection prepareFinalParticipants(ParticipantCollection envelopeParticipants) {
        ParticipantCollection finalParticipants = new ParticipantCollection();
        // Sets, so repeated header addresses collapse and their order is not preserved.
        Set<MailAddress> toRecipients = getRecipientsEmailAddressesFromHeaders(Header.TO),
                ccRecipients = getRecipientsEmailAddressesFromHeaders(Header.CC);
        ParticipantCollection bccRecipients = new ParticipantCollection();

        // prepare missing BCC
        Participant envelopeFrom = envelopeParticipants.stream().filter(p -> p.type().equals(ParticipantType.FROM))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Sender participant not found (ParticipantType.FROM)"));
        List<Participant> envelopeTo = envelopeParticipants.stream()
                .filter(p -> !p.type().equals(ParticipantType.FROM)).toList();
        // Envelope recipients named in neither header become BCC: envelope to a, b, c with To a
        // and Cc b leaves c as BCC.
        envelopeTo
                .stream().filter(ma -> !toRecipients.contains(ma.mailAddress()))
                .filter(ma -> !ccRecipients.contains(ma.mailAddress()))
                .forEach(bccRecipients::add);

        // start building participants
        finalParticipants.add(envelopeFrom);
        // Final order is sender, then To, Cc and BCC; To and Cc entries are rebuilt from header
        // text, so display names are kept, while BCC entries reuse the envelope address.
        toRecipients.stream().map(InternetAddress::toString).forEach(
                to -> finalParticipants.add(new Participant(ParticipantType.TO, MailAddress.from(to))));
        ccRecipients.stream().map(InternetAddress::toString).forEach(
                cc -> finalParticipants.add(new Participant(ParticipantType.CC, MailAddress.from(cc))));
        bccRecipients.stream().forEach(bcc -> finalParticipants.add(new Participant(ParticipantType.BCC, bcc.mailAddress())));

        return finalParticipants;
    }

    /**
     * Drops the recipient from the list and from the milter. The To or Cc header is then rewritten
     * from the remaining list; a BCC participant is in no header, so none is rewritten.
     */
    public void removeRecipient(Participant participant) {
        // The local list is updated first, so the getRecipients call below already reads the list
        // without this participant.
        this.participantCollection.remove(participant);

        if (Objects.nonNull(milterActions)) {
            milterActions.removeRecipient(participant.mailAddress().getAddress());
        }

        if (participant.type().equals(ParticipantType.BCC)) {
            return;
        }

        ParticipantCollection recipients = participant.type().equals(ParticipantType.CC)
                ? getRecipients(List.of(ParticipantType.CC))
                : getRecipients(List.of(ParticipantType.TO));
        Header header = participant.type().equals(ParticipantType.CC) ? Header.CC : Header.TO;
        recipients.remove(participant);

        // Example: with To a, b, c, removing b rewrites To as "a,c", addresses only, so display
        // names of the rest are dropped.
        String value = recipients
                .stream()
                .map(Participant::mailAddress)
                .map(InternetAddress::getAddress)
                .collect(Collectors.joining(","));
        setHeader(header, value);
    }

    /**
     * Collects addresses from every header of that name, matched ignoring case, split on commas
     * with blank pieces dropped; a malformed piece throws from MailAddress.from.
     */
    private Set<MailAddress> getRecipientsEmailAddressesFromHeaders(Header header) {
        if (!header.equals(Header.TO) && !header.equals(Header.CC)
                && !header.equals(Header.BCC)) {
            throw new IllegalArgumentException("getRecipients() only supports To/Cc/Bcc");
        }

        return getHeaderCollection().stream()
                .filter(h -> StringHelper.equalsIgnoreCase(h.getName(), header.toString()))
                .map(MimeHeader::getValue)
                .map(h -> h.split(","))
                .flatMap(Arrays::stream)
                .filter(StringUtils::isNoneBlank)
                .map(MailAddress::from)
                .collect(Collectors.toSet());
    }

    /**
     * Any failure reading the value yields an empty string instead of an exception, as getSubject
     * does too.
     */
    public String getMessageID() {
        try {
            return mimeMessage.getMessageID();
        } catch (Exception ignore) {
            return StringHelper.empty();
        }
    }

    public String getSubject() {
        try {
            return mimeMessage.getSubject();
        } catch (Exception ignore) {
            return StringHelper.empty();
        }
    }

    /**
     * Uses only the first From address; a missing or empty From throws IllegalStateException, and
     * a MessagingException escapes unchecked.
     */
    @SneakyThrows
    public MailAddress getSender() {
        return Optional
                .ofNullable(mimeMessage.getFrom())
                .filter(from -> from.length > 0)
                .map(from -> from[0].toString())
                .map(MailAddress::from)
                .orElseThrow(() -> new IllegalStateException("Sender address not found"));
    }

    /**
     * The local header changes first and the milter is told only if that succeeds; every exception
     * is dropped, so callers get no sign of failure. addHeader and removeHeader follow the same
     * pattern.
     */
    public void setHeader(String name, String newValue) {
        try {
            mimeMessage.setHeader(name, newValue);

            if (Objects.nonNull(milterActions)) {
                milterActions.modifyHeader(name, newValue);
            }
        } catch (Exception ignore) {
        }
    }

    public void addHeader(String name, String value) {
        try {
            mimeMessage.addHeader(name, value);

            if (Objects.nonNull(milterActions)) {
                milterActions.addHeader(name, value);
            }
        } catch (Exception ignore) {
        }
    }

    public void addHeader(Header header, String value) {
        addHeader(header.toString(), value);
    }

    public void setHeader(Header header, String value) {
        setHeader(header.toString(), value);
    }

    public void removeHeader(Header header) {
        removeHeader(header.toString());
    }

    public void removeHeader(String name) {
        try {
            mimeMessage.removeHeader(name);

            if (Objects.nonNull(milterActions)) {
                milterActions.removeHeader(name);
            }
        } catch (Exception ignore) {
        }
    }

    public Optional<MimeHeader> getOneHeader(String headerName) {
        return Optional.of(headerName)
                .map(name -> {
                    try {
                        // A null delimiter makes Jakarta Mail return only the first value of a
                        // repeated header; an absent header or a read error gives an empty
                        // Optional.
                        return mimeMessage.getHeader(name, null);
                    } catch (MessagingException e) {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .map(value -> new MimeHeader(headerName, value));
    }

    public Optional<MimeHeader> getOneHeader(Header header) {
        return Optional.of(header)
                .map(Header::toString)
                .flatMap(this::getOneHeader);
    }

    public MimeHeaderCollection getHeaderCollection() {
        return MimeMessageHelper.getHeaderCollection(mimeMessage);
    }

    /**
     * Only To, Cc and BCC are accepted; a participant already in the list is ignored, so neither
     * the milter nor a header sees it twice.
     */
    public void addRecipient(Participant newRecipient) {
        if (!newRecipient.type().equals(ParticipantType.TO) && !newRecipient.type().equals(ParticipantType.CC)
            && !newRecipient.type().equals(ParticipantType.BCC)) {
            throw new IllegalArgumentException("addRecipient() only supports To or Cc or Bcc");
        }

        if (participantCollection.contains(newRecipient)) {
            return;
        }

        if (Objects.nonNull(milterActions)) {
            milterActions.addRecipient(newRecipient.mailAddress().getAddress());
        }

        // Snapshots taken before the add, so the new participant is appended exactly once below.
        ParticipantCollection toRecipients = getRecipients(List.of(ParticipantType.TO));
        ParticipantCollection ccRecipients = getRecipients(List.of(ParticipantType.CC));

        participantCollection.add(newRecipient);

        // skip BCC recipients
        if (newRecipient.type().equals(ParticipantType.BCC)) {
            return;
        }

        ParticipantCollection recipients = newRecipient.type().equals(ParticipantType.CC) ? ccRecipients : toRecipients;
        recipients.add(newRecipient);
        Header header = newRecipient.type().equals(ParticipantType.CC) ? Header.CC : Header.TO;

        // Example: To a plus a new TO b gives the header "a, b", addresses only, joined with a
        // comma and a space.
        String value = recipients
                .stream()
                .map(Participant::mailAddress)
                .map(InternetAddress::getAddress)
                .collect(Collectors.joining(", "));

        setHeader(header, value);
    }

    /**
     * Returns a new collection, so adding to or removing from it leaves the message's participants
     * unchanged.
     */
    public ParticipantCollection getRecipients(Collection<ParticipantType> participantTypes) {
        ParticipantCollection filtered = new ParticipantCollection();
        participantCollection
                .stream()
                .filter(p -> participantTypes.contains(p.type()))
                .forEach(filtered::add);

        return filtered;
    }

    /**
     * Serialises the whole current message into memory and returns its byte count; a write failure
     * escapes unchecked.
     */
    @SneakyThrows
    public int getSize() {
        int size = 0;

        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            mimeMessage.writeTo(outputStream);

            size = outputStream.size();
        }

        return size;
    }

    /**
     * Parses a new message with a fresh Session whose mail.host is localhost; participants are not
     * rebuilt and the milter is not notified. A parse error is rethrown wrapped in a
     * RuntimeException.
     */
    public void replaceMimeMessage(InputStream inputStream) {
        try {
            Properties sessionProperties = new Properties();
            sessionProperties.setProperty("mail.host", "localhost");

            this.mimeMessage = new MimeMessage(Session.getInstance(sessionProperties), inputStream);
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Swaps the message as given, again without rebuilding participants or notifying the milter.
     */
    public void replaceMimeMessage(MimeMessage mimeMessage) {
        this.mimeMessage = mimeMessage;
    }

    @SneakyThrows
    public void applyBodyChanges() {
        // Does nothing without milter actions; otherwise the current content written by the data
        // handler is sent to the milter as the new body.
        if (Objects.nonNull(milterActions)) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                mimeMessage.getDataHandler().writeTo(outputStream);
                milterActions.replaceBody(outputStream.toByteArray());
            }
        }
    }

    public ZonedDateTime getSentDate() {
        return MimeMessageHelper.getSentDate(mimeMessage);
    }

    public AttachmentCollection getAttachmentCollection() {
        return MimeAttachmentsHelper.extractAttachments(mimeMessage);
    }

}
