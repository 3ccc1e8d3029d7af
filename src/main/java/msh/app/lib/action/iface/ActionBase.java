/*
 * Base for dispatcher handlers that run an action description. invoke narrows the desc to the
 * subclass's type T and hands it to proceed, whose boolean becomes the handler's result. The trace
 * logger is looked up from the context once, at construction. When it is absent, the logging
 * helpers do nothing, as they also do for a null format or exception.
 */
package msh.app.lib.action.iface;

import java.util.Objects;

import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.lib.base.dispatcher.iface.ICmdHandler;
import msh.lib.base.iface.IContext;

public abstract class ActionBase<T> implements ICmdHandler<IActionDesc> {

    private final IMessageProcessingTrace logger;

    public ActionBase(IContext ctx) {
        this.logger = (IMessageProcessingTrace) ctx.get(IMessageProcessingTrace.class);
    }

    protected void info(String format, Object... arguments) {
        if (Objects.isNull(logger) || Objects.isNull(format)) {
            return;
        }
        logger.info(format, arguments);
    }

    protected void warn(String format, Object... arguments) {
        if (this.logger == null) return;
        if (format == null) return;
        logger.warning(format, arguments);
    }

    @SuppressWarnings("unused")
    protected void exception(Exception ex) {
        if (Objects.isNull(logger) || Objects.isNull(ex)) {
            return;
        }
        logger.exception(ex);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean invoke(IActionDesc cmd) {
        return this.proceed((T) cmd);
    }

    public abstract boolean proceed(T action);


}
