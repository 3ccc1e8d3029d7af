package msh.app.lib.iface;

import msh.app.lib.templates.ContentFormatType;

public interface ITemplatePositionFinder {

  /**
   * Returns cursor position index (in logical characters) from passed
   * content.
   */
  int proceed(
    final String text,
    final ContentFormatType fmt
  );



}// ITemplatePositionFinder
