/*
 * Holds one request's server description, type and error. The type starts as REQUEST_FOR_UPDATE,
 * and either setException overload stores the error and turns the type to ERROR.
 */
package msh.lib.ui.panel.datareq;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import msh.lib.base.exceptions.MshException;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.iface.IRequest;

/**
 * With force = true the no-argument constructor sets the final serverDesc to null.
 */
@RequiredArgsConstructor
@NoArgsConstructor(force = true)
public class RequestAdapter implements IRequest {

    @Getter
    private final IServerDesc serverDesc;

    @Getter
    @Setter
    private EnumRequestType type = EnumRequestType.REQUEST_FOR_UPDATE;

    @Getter
    private MshException exception;

    @Override
    public void setException(Exception ex) {
        // Wraps a plain exception in MshException so both overloads end in the same state.
        setException(new MshException(ex));
    }

    @Override
    public void setException(MshException ex) {
        this.exception = ex;
        type = EnumRequestType.ERROR;
    }

}
