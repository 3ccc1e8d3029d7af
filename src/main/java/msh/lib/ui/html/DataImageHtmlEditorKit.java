package msh.lib.ui.html;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HtmlEditorKit supporting data-uri images.
 */
public class DataImageHtmlEditorKit extends HTMLEditorKit {

    /**
     * Fallback factory used for non-image elements.
     */
    private final ViewFactory delegateFactory = new HTMLFactory();

    @Override
    public ViewFactory getViewFactory() {
        return elem -> {
            final var nameAttr = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
            // Matches either the HTML.Tag name attribute or an element named "img" in any case.
            final var isImgTag = HTML.Tag.IMG.equals(nameAttr)
                    || Optional.ofNullable(elem.getName()).map(name -> "img".equalsIgnoreCase(name)).orElse(false);
            if (!isImgTag) {
                return delegateFactory.create(elem);
            }

            final var src = (String) elem.getAttributes().getAttribute(HTML.Attribute.SRC);
            // Only data URIs get a custom view; other images keep the standard HTML view.
            if ((src == null) || !src.startsWith("data:")) {
                return delegateFactory.create(elem);
            }

            return new ComponentView(elem) {
                @Override
                protected Component createComponent() {
                    final var label = new JLabel();
                    try {
                        final var comma = src.indexOf(',');
                        if (comma <= 0) {
                            Optional.ofNullable((String) elem.getAttributes().getAttribute(HTML.Attribute.ALT))
                                    .ifPresent(label::setText);
                            label.setOpaque(false);
                            return label;
                        }

                        // Skips the five characters of "data:"; a comma at index 0 or none at all
                        // was already handled as unusable.
                        final var meta = src.substring(5, comma);
                        final var data  = src.substring(comma + 1);
                        // Only a ";base64" suffix on the metadata triggers decoding; otherwise the
                        // payload text is taken as UTF-8 bytes.
                        final var isBase64 = meta.endsWith(";base64");
                        final var bytes = isBase64 ? Base64.getDecoder().decode(data)
                                                   : data.getBytes(StandardCharsets.UTF_8);

                        final var icon = new ImageIcon(bytes);
                        // An undecodable payload yields an icon with non-positive size, so the alt
                        // text is shown instead.
                        if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
                            Optional.ofNullable((String) elem.getAttributes().getAttribute(HTML.Attribute.ALT))
                                    .ifPresent(label::setText);
                            label.setOpaque(false);
                            return label;
                        }

                        // Apply hinted size if available
                        final var scaled = scaledIcon(icon, dimension(elem, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH), dimension(elem, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT));
                        label.setIcon(scaled);
                    } catch (Exception ex) {
                        Optional.ofNullable((String) elem.getAttributes().getAttribute(HTML.Attribute.ALT))
                                .ifPresent(label::setText);
                    }
                    label.setOpaque(false);
                    return label;
                }
            };
        };
    }

    /**
     * Reads an image dimension from the element's CSS first, then from the style attribute, and finally from the HTML attribute.
     *
     * @param elem the HTML element whose attributes have to be parsed.
     * @param attribute the HTML attribute to extract.
     * @param cssAttribute the corresponding CSS attribute, checked first.
     * @return The estimated dimension of image.
     */
    static Optional<Integer> dimension(Element elem, HTML.Attribute attribute, CSS.Attribute cssAttribute) {
    	final var attrs = elem.getAttributes();
		// Order of precedence: CSS attribute, then the inline style text, then the plain HTML
		// attribute.
		return parsePixels(asString(attrs.getAttribute(cssAttribute))).or(() -> styleTextDimension(asString(attrs.getAttribute(HTML.Attribute.STYLE)), attribute))
				.or(() -> parsePixels(asString(attrs.getAttribute(attribute))));
	}

	private static String asString(Object value) {
		return Objects.isNull(value) ? null : value.toString();
	}

    /**
     * Extracts a pixel dimension value from a style text for a given HTML attribute.
     * 
     * @param style the style text with a pixel dimension value for a given HTML attribute.
     * @param attribute HTML attribute searched in the style text.
     * @return pixel dimension value, if found, for a given HTML attribute inside the style text.
     */
    static Optional<Integer> styleTextDimension(String style, HTML.Attribute attribute) {
		return Optional.ofNullable(style).
			map(s -> Pattern.compile("(?:^|;)\\s*%s\\s*:\\s*([^;]+)".formatted(attribute), Pattern.CASE_INSENSITIVE).matcher(s))
			.filter(Matcher::find)
			.flatMap(matcher -> parsePixels(matcher.group(1)));
	}

    /**
     * Parses a textual dimension value (e.g., "100px" or "100") into positive integer.
     * 
     * @param value the text with pixel dimension as string.
     * @return pixel dimension value extrated from the given text.
     */
    static Optional<Integer> parsePixels(String value) {
        return Optional.ofNullable(value).map(String::trim)
			.map(DataImageHtmlEditorKit::stripPxSuffix)
			.filter(v -> v.matches("\\d{1,4}"))
			.map(Integer::valueOf)
			.filter(v -> v >= 1);
    }

    private static String stripPxSuffix(String value) {
    	// This will strip a trailing "px" unit only
	    return value.toLowerCase().endsWith("px") ? value.substring(0, value.length() - 2).trim() : value;
	}

    /**
     * Returns a scaled icon for the provided optional width/height values.
     *
     * @param icon   original icon
     * @param width  desired width, maybe empty
     * @param height desired height, maybe empty
     * @return scaled icon or the original if no scaling needed
     */
    private static Icon scaledIcon(ImageIcon icon, Optional<Integer> width, Optional<Integer> height) {
        if (width.isEmpty() && height.isEmpty()) {
            return icon;
        }
        final var naturalWidth = icon.getIconWidth();
        final var naturalHeight = icon.getIconHeight();
        // A missing side keeps the aspect ratio, e.g. height 50 on a 200x100 image gives width
        // 100; it never goes below 1.
        final var targetWidth = width.orElseGet(() -> Math.max(1, Math.round((float) height.get() * naturalWidth / naturalHeight)));
        final var targetHeight = height.orElseGet(() -> Math.max(1, Math.round((float) width.get() * naturalHeight / naturalWidth)));
		// Returns the original icon when the target already equals the natural size, avoiding a
		// rescale.
		if (targetWidth == naturalWidth && targetHeight == naturalHeight) {
            return icon;
        }
        final var scaled = icon.getImage().getScaledInstance(targetWidth, targetHeight, java.awt.Image.SCALE_SMOOTH);
		return new ImageIcon(scaled);
    }
}
