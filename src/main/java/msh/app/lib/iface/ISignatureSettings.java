/*
 * Holds serializable, cloneable signature settings as two string lists: the selected plain-text
 * items and the selected HTML items.
 */
package msh.app.lib.iface;

import java.io.Serializable;
import java.util.List;

import msh.lib.base.iface.ICloneable;

public interface ISignatureSettings extends Serializable, ICloneable<ISignatureSettings> {


  void setPlainItems(
    List<String> selected
  );

  void setHtmlItems(
    List<String> selected
  );
  
  List<String> getHtmlItems();
  List<String> getPlainItems();

}
