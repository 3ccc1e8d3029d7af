/*
 * Declares how to look up an MTA's aliases for an address within a context, and how to read and
 * set its SMTP port.
 */
package msh.app.lib.iface;

import msh.lib.base.iface.IContext;

public interface IMTA {

  public String [] getAliases(
    final IContext ctx,
    final String address
  );

  /**
   * Returns MTA SMTP port.
   */
  public int getSMTPPort();

  public void setSMTPPort(
    final int value
  );

}// IMTA
