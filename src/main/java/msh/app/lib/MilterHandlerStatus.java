/*
 * Describes the outcome a milter handler returns. It is either one of the shared constants for a
 * plain status type, or a CUSTOM status that carries a reply code, an extended reply code and a
 * message text.
 */
package msh.app.lib;

import java.io.Serializable;

import lombok.Getter;

import msh.app.lib.iface.MilterHandlerStatusType;

public class MilterHandlerStatus implements Serializable {
  private static final long serialVersionUID = -2374657928812622120L;

  public static final MilterHandlerStatus ACCEPT = new MilterHandlerStatus(MilterHandlerStatusType.ACCEPT);
  public static final MilterHandlerStatus CONTINUE = new MilterHandlerStatus(MilterHandlerStatusType.CONTINUE);
  public static final MilterHandlerStatus DISCARD = new MilterHandlerStatus(MilterHandlerStatusType.DISCARD);
  public static final MilterHandlerStatus REJECT = new MilterHandlerStatus(MilterHandlerStatusType.REJECT);
  public static final MilterHandlerStatus TEMPFAIL = new MilterHandlerStatus(MilterHandlerStatusType.TEMPFAIL);

  /**
   * The codes and message are set only by the three-argument constructor; for the shared constants
   * they stay null.
   */
  private String replyCode = null;
  private String exReplyCode = null;
  private @Getter String message = null;
  /**
   * The CONTINUE default is overwritten by both constructors.
   */
  private @Getter MilterHandlerStatusType type = MilterHandlerStatusType.CONTINUE;

  public MilterHandlerStatus(MilterHandlerStatusType type) {
    this.type = type;
  }

  /**
   * Always yields type CUSTOM, whatever the code values are, including null.
   */
  public MilterHandlerStatus(String code, String excode, String message) {
    this.type = MilterHandlerStatusType.CUSTOM;
    this.replyCode = code;
    this.exReplyCode = excode;
    this.message = message;
  }

  public String getRCode() {
    return replyCode;
  }

  public String getXCode() {
    return exReplyCode;
  }
}
