/*
 * Reads a comma-separated string of participant type names into a list of ParticipantType, the
 * reverse of ParticipantTypeListSerializer.
 */
package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import msh.app.lib.ParticipantType;

public class ParticipantTypeListDeserializer extends JsonDeserializer<List<ParticipantType>> {
    @Override
    public List<ParticipantType> deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
            throws IOException {
        String value = jsonParser.getValueAsString();
        // Each piece is trimmed before fromString, so spaces after commas are accepted; a null
        // value yields an empty immutable list, not null, unlike
        // MessageRecipientReqDescDto.getParticipantTypes.
        return Optional.ofNullable(value).map(v ->
            Arrays.stream(v.split(",")).map(String::trim).map(ParticipantType::fromString)
                .collect(Collectors.toList())
        ).orElseGet(List::of);
    }
}
