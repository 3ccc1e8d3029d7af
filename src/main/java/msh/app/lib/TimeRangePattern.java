/*
 * Time range pattern choice with two constants: none or daily.
 */
package msh.app.lib;

public enum TimeRangePattern {
   NO,
   DAILY
}
