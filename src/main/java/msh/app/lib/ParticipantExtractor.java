/*
 * Answers whether a participant type belongs to a group type, using a map in which FROM, TO, CC
 * and BCC each form a group holding only themselves.
 */
package msh.app.lib;

import java.util.HashMap;
import java.util.Optional;
import java.util.Set;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ParticipantExtractor {

	@SuppressWarnings("DuplicatedCode")
	public static boolean isParticipantTypeEqual(ParticipantType singularType, ParticipantType groupType) {
		var map = new HashMap<ParticipantType, Set<ParticipantType>>();
		map.put(ParticipantType.FROM, Set.of(ParticipantType.FROM));
		map.put(ParticipantType.TO, Set.of(ParticipantType.TO));
		map.put(ParticipantType.CC, Set.of(ParticipantType.CC));
		map.put(ParticipantType.BCC, Set.of(ParticipantType.BCC));
		// A null group type, or one missing from the map, gives an empty Optional and so false;
		// for mapped groups the result equals singularType == groupType.
		return Optional.ofNullable(map.get(groupType))
				.map(key -> key.contains(singularType))
				.orElse(false);
	}
}
