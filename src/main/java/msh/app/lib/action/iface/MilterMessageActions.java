/*
 * Changes to apply to a mail message: header and recipient edits, and body replacement.
 */
package msh.app.lib.action.iface;

public interface MilterMessageActions {

    void addHeader(String name, String value);

    void removeHeader(String name);

    void modifyHeader(String name, String value);

    void addRecipient(String recipient);

    void removeRecipient(String recipient);

    void replaceBody(byte[] body);

}
