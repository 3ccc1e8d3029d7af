package msh.app.lib.iface;

import msh.app.lib.templates.ContentFormatType;

/**
 *
 * Allows add template to selected content.
 */
public interface ITemplateInserter {


  /**
   * Returns the content with the template text inserted, handled according to the given format.
   */
  String addTemplate(
    final ContentFormatType fmt,
    final String tplText,
    final String content
  );




}
