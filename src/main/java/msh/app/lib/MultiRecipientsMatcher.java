/*
 * Works out which addresses an autoreply is sent from. proceed takes a map from each requirement
 * class to the addresses it matched, and appends the result to autoreplySendersList. With a fixed
 * sender configured, that one address is used. Otherwise each requirement yields senders,
 * duplicates are dropped, and in send-one mode with more than one sender the configured single
 * address replaces them. Each decision is written to the processing trace when the context holds
 * one.
 */
package msh.app.lib;

import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

@RequiredArgsConstructor
public class MultiRecipientsMatcher {
  private static final List<ParticipantType> RECIPIENT_TYPES = List.of(ParticipantType.TO, ParticipantType.CC);

  private final IContext context;
  private final AutoreplyMessageActionDesc autoreply;
  private final Message message;

  /**
   * proceed adds to this list and never clears it, so repeated calls accumulate senders.
   */
  private @Getter final List<String> autoreplySendersList = new ArrayList<>();

  public void proceed(Map<Class<?>, List<String>> matched) {
    autoreplySendersList.addAll(resolveSenders(matched));
  }

  private List<String> resolveSenders(Map<Class<?>, List<String>> matched) {
    // The fixed-sender branch ignores the matched map entirely.
    return Optional.of(autoreply.getAutoreplySenderIsFrom())
        .filter(AutoreplySenderIsFromType.SENDER_IS_FIXED::equals)
        .map(senderIsFrom -> fixedSender())
        .orElseGet(() -> applyDeliveryMode(matchedSenders(matched)));
  }

  private List<String> fixedSender() {
    final String email = autoreply.getAutoreplySenderFromEmailAddress();
    info("Using for autoresponse fixed mail: '%s'".formatted(email));
    return List.of(email);
  }

  private List<String> matchedSenders(Map<Class<?>, List<String>> matched) {
    info("Using for auto response matched recipient(s) e-mail address(es).");
    // distinct keeps the first occurrence; for example, a@x from two requirements plus b@x from
    // one gives two senders, in the map's entry order. peek logs each sender that remains.
    return matched.entrySet()
        .stream()
        .flatMap(entry -> sendersFor(entry.getKey(), entry.getValue()))
        .distinct()
        .peek(sender -> info("Sender for auto response: '%s'".formatted(sender)))
        .toList();
  }

  /**
   * A recipient requirement contributes its matched addresses, any other
   * requirement contributes all TO and CC recipients of the message.
   */
  private Stream<String> sendersFor(Class<?> req, List<String> matchedAddresses) {
    // The match is exact class equality, so a subclass of MessageRecipientReqDesc is treated as a
    // misc requirement.
    return Optional.of(req)
        .filter(MessageRecipientReqDesc.class::equals)
        .map(recipientReq -> recipientRequirementSenders(matchedAddresses))
        .orElseGet(() -> miscRequirementSenders(req));
  }

  private Stream<String> recipientRequirementSenders(List<String> matchedAddresses) {
    info("Recipient requirement.");
    return matchedAddresses.stream();
  }

  private Stream<String> miscRequirementSenders(Class<?> req) {
    info("Misc requirement [%s]".formatted(displayName(req)));
    // Only TO and CC recipients are taken; BCC recipients are never included.
    final List<String> addresses = message.getRecipients(RECIPIENT_TYPES)
        .stream()
        .map(Participant::mailAddress)
        .map(InternetAddress::getAddress)
        .toList();
    info("Recipients count: '%d'".formatted(addresses.size()));
    return addresses.stream();
  }

  private List<String> applyDeliveryMode(List<String> senders) {
    return Optional.of(senders)
        .filter(this::shouldCollapseToSingleSender)
        .map(collapsible -> collapseToSingleSender())
        .orElseGet(() -> keepAllSenders(senders));
  }

  private boolean shouldCollapseToSingleSender(List<String> senders) {
    // A single sender is kept even in SEND_ONE mode; for example, two senders under SEND_ONE
    // collapse to the one configured address.
    return autoreply.getAutoreplySendSeveral().equals(AutoreplySendSeveralType.SEND_ONE) && senders.size() > 1;
  }

  private List<String> collapseToSingleSender() {
    String email = autoreply.getAutoreplySendOneEmailAddress();
    info("Multiple senders and single delivery type is set. Using sender: '%s'".formatted(email));
    return List.of(email);
  }

  private List<String> keepAllSenders(List<String> senders) {
    info("Multiple recipients delivery type is set. Count: '%d'".formatted(senders.size()));
    return senders;
  }

  private String displayName(Class<?> req) {
    try {
      // Instantiates the class through its no-argument constructor only to read a display name. If
      // that fails, for example because there is no such constructor or the cast fails, the simple
      // class name is used.
      return ((IDescDisplayable) req.getDeclaredConstructor().newInstance()).getDisplayName();
    } catch (Exception e) {
      return req.getSimpleName();
    }
  }

  private void info(String text) {
    // Logging is silently skipped when the context has no trace.
    Optional.ofNullable(context.get(IMessageProcessingTrace.class))
        .map(IMessageProcessingTrace.class::cast)
        .ifPresent(logger -> logger.info(text));
  }
}
