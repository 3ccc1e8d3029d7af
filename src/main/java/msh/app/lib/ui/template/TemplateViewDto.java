/*
 * Holds a template's id and name for display, ordered case-insensitively by name and then by id,
 * with nulls first in both keys; its string form is the name alone.
 */
package msh.app.lib.ui.template;

import java.util.Comparator;

import lombok.Builder;
import lombok.NonNull;

import msh.app.lib.templates.Template;

@Builder
public record TemplateViewDto(String id, String name) implements Comparable<TemplateViewDto> {
	/**
	 * Example: "alpha" sorts before "Beta"; two entries named "Report" fall back to id order, "a1"
	 * before "b2".
	 */
	public static final Comparator<TemplateViewDto> NATURAL = Comparator
			.comparing(TemplateViewDto::name, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
			.thenComparing(TemplateViewDto::id, Comparator.nullsFirst(String::compareTo));

	public static TemplateViewDto from(Template template) {
		return TemplateViewDto.builder().id(template.id()).name(template.name()).build();
	}

	@Override
	public int compareTo(@NonNull TemplateViewDto other) {
		return NATURAL.compare(this, other);
	}

	@Override
	public String toString() {
		return this.name();
	}
}
