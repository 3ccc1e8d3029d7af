/*
 * Holds one user attribute under a placeholder name and renders it for templates. Plain attributes
 * yield their value, or an empty string when null. The photo placeholder yields an HTML img tag
 * whose src is a base64 data URI, optionally sized from a "WIDTHxHEIGHT" path segment. photoData
 * yields only the data URI. Both photo forms render only in HTML. The MIME type comes from the
 * leading decoded bytes of the base64 text, with JPEG as the fallback.
 */
package msh.app.lib.variables.userattributes;

import java.util.Base64;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.userattributes.UserAttributeType;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.helpers.StringHelper;

@RequiredArgsConstructor
public class UserAttributeVariable extends AbstractVariable {

    /**
     * Placeholder name for the bare data URI of the photo, registered alongside the photo
     * placeholder.
     */
    public static final String PHOTO_DATA_PLACEHOLDER = "photoData";

    private static final int MAGIC_BASE64_LENGTH = 8; // 6 input bytes -> 8 base64 chars, no padding needed
    private static final String FALLBACK_MIME_TYPE = "image/jpeg";
    /**
     * Width and height are each optional and 1 to 4 digits. "120x80", "120" and "x80" match, and
     * so does an empty string, which leaves both groups null.
     */
    private static final Pattern SIZE_SPEC = Pattern.compile("(\\d{1,4})?(?:[xX](\\d{1,4}))?");
    private static final int MAX_DIMENSION = 2000;

    private final String name;
    private final String value;

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        // The photo check comes before photoData, and both compare names case-insensitively.
        if (UserAttributeType.PHOTO.getPlaceholder().equalsIgnoreCase(this.name)) {
            return proceedPhoto(format, var);
        }

        if (PHOTO_DATA_PLACEHOLDER.equalsIgnoreCase(this.name)) {
            return proceedPhotoData(format);
        }

        return Optional.ofNullable(this.value)
                       .orElse(StringHelper.empty());
    }

    private String proceedPhoto(ContentFormatType format, String var) {
        if (ContentFormatType.HTML.equals(format) && !Objects.isNull(this.value)) {
            // The ampersand is escaped first so that the entities added by the later replacements
            // are not escaped again.
            return "<img src=\"%s\"%s />".formatted(dataUri().replace("&", "&amp;")
                                                             .replace("\"", "&quot;")
                                                             .replace("'", "&#39;")
                                                             .replace("<", "&lt;")
                                                             .replace(">", "&gt;"), sizeAttributes(var));
        }

        return StringHelper.empty();
    }

    private String proceedPhotoData(ContentFormatType format) {
        if (ContentFormatType.HTML.equals(format) && !Objects.isNull(this.value)) {
            return dataUri();
        }

        return StringHelper.empty();
    }

    private String dataUri() {
        return "data:%s;base64,%s".formatted(detectMimeType(this.value), this.value);
    }

    private String sizeAttributes(String var) {
        // When the path carried no size segment, var still equals the placeholder name, so no size
        // attributes are added.
        if (this.name.equalsIgnoreCase(var)) {
            return StringHelper.empty();
        }

        // For "120x80" the result is width="120" height="80". For "3000" nothing is added, because
        // 3000 exceeds MAX_DIMENSION. Text such as "abc" does not match at all.
        Matcher matcher = SIZE_SPEC.matcher(var);
        if (!matcher.matches()) {
            return StringHelper.empty();
        }

        return dimensionAttribute("width", matcher.group(1)) +
            dimensionAttribute("height", matcher.group(2));
    }

    /**
     * parseInt cannot overflow here because the pattern allows at most four digits. Values outside
     * 1..MAX_DIMENSION are dropped silently.
     */
    private String dimensionAttribute(String attribute, String dimension) {
        return Optional.ofNullable(dimension)
                       .map(Integer::parseInt)
                       .filter(size -> size >= 1 && size <= MAX_DIMENSION)
                       .map(size -> " %s=\"%d\"".formatted(attribute, size))
                       .orElse(StringHelper.empty());
    }

    private String detectMimeType(String base64Photo) {
        return decodeMagicBytes(base64Photo)
            .map(UserAttributeVariable::mimeTypeFromMagicBytes)
            .orElse(FALLBACK_MIME_TYPE);
    }

    private static Optional<byte[]> decodeMagicBytes(String base64Photo) {
        try {
            String cleaned = base64Photo.replaceAll("\\s", ""); // avoid issues with line breaks
            // Only the first eight characters are decoded, which gives up to six bytes, enough for
            // the longest signature checked.
            String prefix = cleaned.substring(0, Math.min(MAGIC_BASE64_LENGTH, cleaned.length()));
            return Optional.of(Base64.getDecoder().decode(prefix)); // not full decode
        } catch (IllegalArgumentException e) {
            return Optional.empty(); // Value is not valid Base64
        }
    }

    // Magic bytes of JPEG, PNG and GIF images
    private static String mimeTypeFromMagicBytes(byte[] magicBytes) {
        if (startsWith(magicBytes, 0xFF, 0xD8, 0xFF)) {
            return "image/jpeg";
        } else if (startsWith(magicBytes, 0x89, 0x50, 0x4E, 0x47)) {
            return "image/png";
        } else if (startsWith(magicBytes, 0x47, 0x49, 0x46, 0x38)) {
            return "image/gif";
        }

        // Data that matches none of the three signatures is labelled JPEG.
        return FALLBACK_MIME_TYPE;
    }

    /**
     * Each byte is masked with 0xFF so that signed values such as 0xFF compare equal to their
     * unsigned int form.
     */
    private static boolean startsWith(byte[] bytes, int... magic) {
        return bytes.length >= magic.length &&
            IntStream.range(0, magic.length)
                     .allMatch(index -> (bytes[index] & 0xFF) == magic[index]);
    }
}
