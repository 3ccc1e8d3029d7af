/*
 * Inline image bytes and MIME type, referenced from HTML by its cid.
 */
package msh.app.lib.action.template;

public record CidImage(String cid, byte[] data, String mimeType) {}
