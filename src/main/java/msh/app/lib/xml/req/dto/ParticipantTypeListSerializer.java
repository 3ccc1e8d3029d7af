/*
 * Writes a list of participant types as one comma-separated string of enum names, the form
 * ParticipantTypeListDeserializer reads back.
 */
package msh.app.lib.xml.req.dto;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import msh.app.lib.ParticipantType;

public class ParticipantTypeListSerializer extends JsonSerializer<List<ParticipantType>> {
    @Override
    public void serialize(List<ParticipantType> value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
        // The list must be non-null; an empty list writes an empty string, and names are joined
        // without spaces.
        gen.writeString(value.stream().map(ParticipantType::name).collect(Collectors.joining(",")));
    }
}
