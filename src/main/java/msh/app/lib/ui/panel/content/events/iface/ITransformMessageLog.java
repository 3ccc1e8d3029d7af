/*
 * Contract for turning a raw message log into displayable content.
 */
package msh.app.lib.ui.panel.content.events.iface;

public interface ITransformMessageLog {
    String proceed(String log);
    String getContentType();
}
