/*
 * Converts milter handler statuses to and from lower-case strings; parsing ignores case and falls
 * back to CONTINUE.
 */
package msh.app.lib.iface;

import msh.lib.base.helpers.StringHelper;

public enum MilterHandlerStatusType {
  
  ACCEPT,
  CONTINUE,  
  DISCARD,  
  REJECT,  
  TEMPFAIL,  
  CUSTOM,
  ;  
  
  /**
   * Any value that matches none of the five names maps to CONTINUE, including "continue" itself;
   * for example "Reject" gives REJECT and "pass" gives CONTINUE.
   */
  public static MilterHandlerStatusType fromString(
    final String val
  ) {
    if (StringHelper.equalsIgnoreCase(val, "accept")) {
      return ACCEPT;
    }  
    if (StringHelper.equalsIgnoreCase(val, "discard")) {
      return DISCARD;
    }  
    if (StringHelper.equalsIgnoreCase(val, "reject")) {
      return REJECT;
    }  
    if (StringHelper.equalsIgnoreCase(val, "tempfail")) {
      return TEMPFAIL;
    }  
    if (StringHelper.equalsIgnoreCase(val, "custom")) {
      return CUSTOM;
    }  
    return CONTINUE;
  }
  
  /**
   * Gives the lower-case name each constant parses back from, so fromString(x.toString()) returns
   * x for every constant.
   */
  public String toString() {    
    switch (this) {
      case ACCEPT: return "accept";
      case CONTINUE: return "continue";
      case DISCARD: return "discard";
      case REJECT: return "reject";
      case TEMPFAIL: return "tempfail";
      case CUSTOM: return "custom";
    }
    throw new IllegalStateException();
  }
    
}
