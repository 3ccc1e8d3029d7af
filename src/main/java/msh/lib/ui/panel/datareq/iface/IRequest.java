/*
 * Dispatch command carrying a request type and an error; setException accepts either an
 * MshException or any Exception.
 */
package msh.lib.ui.panel.datareq.iface;

import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.exceptions.MshException;
import msh.lib.ui.panel.datareq.EnumRequestType;

public interface IRequest extends IDispatchCmd {
    EnumRequestType getType();
    void setType(EnumRequestType requestType);
    MshException getException();
    void setException(MshException ex);
    void setException(Exception ex);
}
