package msh.app.lib.req.iface;

import java.util.Objects;

import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.lib.base.dispatcher.iface.ICmdHandler;
import msh.lib.base.iface.IContext;

/**
 * Base for condition handlers that receive an IReqDesc and hand it to proceed as the concrete
 * condition type T; the twin of ActionBase.
 */
public abstract class ReqBase<T> implements ICmdHandler<IReqDesc> {

    private final IMessageProcessingTrace logger;

    /**
     * The trace logger is looked up once from the context; if it is absent, the logging helpers
     * do nothing.
     */
    public ReqBase(IContext ctx) {
        this.logger = ctx.get(IMessageProcessingTrace.class);
    }

    protected void info(String format, Object... arguments) {
        if (Objects.isNull(logger) || Objects.isNull(format)) {
            return;
        }
        logger.info(format, arguments);
    }

    protected void exception(Exception ex) {
        if (Objects.isNull(logger) || Objects.isNull(ex)) {
            return;
        }
        logger.exception(ex);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean invoke(IReqDesc cmd) {
        return this.proceed((T) cmd);
    }

    public abstract boolean proceed(T desc);
}
