/*
 * Immutable, serializable description of a message template: id, display name, origin type, image
 * embed mode and two bodies, HTML and plain text, each with its own id. The compact constructor
 * rejects an empty id and turns a null type or embed mode into DESIGNER or ATTACH_IMAGES, so every
 * instance has both set.
 */
package msh.app.lib.templates;

import java.io.Serializable;
import java.util.Objects;

import lombok.Builder;

import msh.lib.base.helpers.GuidHelper;

import org.apache.commons.lang3.StringUtils;

@Builder
public record Template(
        String id,
        String name,
        TemplateType type,
        TemplateBody html,
        TemplateBody text,
        TemplateEmbedImagesType embedImagesType) implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Runs for both builder and direct construction; name, html and text are not checked and may
     * be null.
     */
    public Template {
        if (StringUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id is empty");
        }
        if (Objects.isNull(type)) {
            type = TemplateType.DESIGNER;
        }
        if (Objects.isNull(embedImagesType)) {
            embedImagesType = TemplateEmbedImagesType.ATTACH_IMAGES;
        }
    }

    /**
     * Gives the template and both bodies fresh random ids, so the copy can sit beside the original
     * in a TemplateCollection instead of replacing it; contents, type and embed mode are copied. A
     * source with a null html or text body throws NullPointerException.
     */
    public static Template cloneWithNewIdAndName(Template template, String name) {
        return Template.builder()
                .id(GuidHelper.random12())
                .name(name)
                .type(template.type())
                .html(TemplateBody.builder()
                        .id(GuidHelper.random12())
                        .content(template.html.content)
                        .build())
                .text(TemplateBody.builder()
                        .id(GuidHelper.random12())
                        .content(template.text.content)
                        .build())
                .embedImagesType(template.embedImagesType)
                .build();
    }

    /**
     * Fresh ids for the template and both bodies, with no name and null body contents.
     */
    public static Template createEmpty() {
        return Template.builder()
                .id(GuidHelper.random12())
                .type(TemplateType.IMPORTED)
                .html(TemplateBody.builder()
                        .id(GuidHelper.random12())
                        .build())
                .text(TemplateBody.builder()
                        .id(GuidHelper.random12())
                        .build())
                .embedImagesType(TemplateEmbedImagesType.ATTACH_IMAGES)
                .build();
    }

    public enum TemplateType {
        IMPORTED,
        DESIGNER,
        WIZARD
    }

    public enum TemplateEmbedImagesType {
        ATTACH_IMAGES,
        EMBED_IMAGES,
        DONT_EMBED
    }

    @Builder
    public record TemplateBody(String id, String content) implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Rejects null or "" ids; content is unchecked and may be null.
         */
        public TemplateBody {
            if (StringUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id is empty");
            }
        }

    }
}
