/*
 * Immutable panel HTML compose settings, created through the generated builder or the preset
 * below.
 */
package msh.app.lib.ui.template.html;

import lombok.Builder;

@Builder
public record PanelHtmlComposeConfig(
        boolean attributesVisible
) {
    /**
     * Preset that sets attributesVisible to true.
     */
    public static PanelHtmlComposeConfig defaultConfig() {
        return PanelHtmlComposeConfig.builder()
                .attributesVisible(true)
                .build();
    }
}
