/*
 * A serializable list of message participants that can be filtered by role. Copies from the copy
 * constructor and from get share the Participant records but hold their own list. Adding to or
 * removing from a copy therefore does not change the source.
 */
package msh.app.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class ParticipantCollection implements Serializable {
  private static final long serialVersionUID = -6036468148517231689L;

  private final List<Participant> participants = new ArrayList<>();

  public ParticipantCollection() {
    // no-op
  }

  public ParticipantCollection(ParticipantCollection other) {
    // Copies the list entries, not the participants, which are immutable records.
    participants.addAll(other.participants);
  }

  public void clear() {
    participants.clear();
  }

  public void add(Participant participant) {
    participants.add(participant);
  }

  public boolean contains(Participant participant) {
    return participants.contains(participant);
  }

  public void remove(Participant participant) {
    // Removes only the first equal participant, while remove by type below removes every
    // participant with that role.
    participants.remove(participant);
  }

  public void remove(ParticipantType participantType) {
    participants.removeIf(participant -> participant.type().equals(participantType));
  }

  /**
   * Returns a new collection in insertion order; it is empty, never null, when no participant has
   * that role.
   */
  public ParticipantCollection get(ParticipantType participantType) {
    ParticipantCollection participantCollection = new ParticipantCollection();
    participants.stream()
        .filter(participant -> participant.type().equals(participantType))
        .forEach(participantCollection::add);
    return participantCollection;
  }

  /**
   * Gives the earliest added participant, or empty when the collection has none.
   */
  public Optional<Participant> findFirst() {
    return participants.stream().findFirst();
  }

  public Stream<Participant> stream() {
    return participants.stream();
  }

  public boolean isEmpty() {
    return participants.isEmpty();
  }

  public void addAll(ParticipantCollection other) {
    participants.addAll(other.participants);
  }
}
