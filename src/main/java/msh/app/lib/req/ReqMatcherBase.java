/*
 * Evaluates a collection of requirement descriptors against one message and keeps those whose
 * handlers return true. Subclasses register handlers through add in their constructors. proceed
 * resets the results, dispatches each descriptor through MultiCommands and catches handler
 * exceptions, logging them when a trace is present in the context, so a failing handler counts as
 * not matched. isAnyMatched, isAllMatched and getMatched reflect only the latest proceed call.
 */
package msh.app.lib.req;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;

import msh.app.lib.Message;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.req.iface.IReqProcessor;
import msh.lib.base.dispatcher.MultiCommands;
import msh.lib.base.dispatcher.iface.ICmdHandler;
import msh.lib.base.iface.IContext;

public abstract class ReqMatcherBase implements IReqProcessor {
    
    protected final Message message;
    private MultiCommands<IReqDesc> commands = new MultiCommands<>();
    private IMessageProcessingTrace logger;
    private int reqCount;
    private IReqDescCollection matched = new ReqDescCollection();
    private IContext context;
    
    public ReqMatcherBase(IContext context, Message message) {
        this.context = context;
        
        if(context == null) {
            throw new InvalidParameterException("PROVIDE VALID ICONTEXT PARAM!");
        }
        
        if(message == null) {
            throw new InvalidParameterException("PROVIDE VALID IMESSAGE PARAM!");
        }
        
        this.message = message;
        // May be null when the context holds no trace. In that case info and exception logging do
        // nothing.
        logger=context.get(IMessageProcessingTrace.class);
    }

    protected void add(Class<?> c, ICmdHandler<IReqDesc> h) {
        commands.add(c, h);
    }

    @Override
    public void proceed(IReqDescCollection col) {
        // Resetting before the null check means a null collection leaves zero requirements and no
        // matches. isAllMatched then returns true (0 == 0) and isAnyMatched returns false.
        reqCount = 0;
        matched = new ReqDescCollection();
        
        if(col == null) return;
        reqCount = col.size();
        for(IReqDesc req : col) {
            try {
                // A handler that throws leaves req out of matched, so with two descriptors where
                // one throws, isAllMatched is false.
                boolean result = commands.invokeWithReturn(req);
                if(result) {
                    matched.add(req);
                }
            } catch (Exception e) {
                if(logger != null) {
                    logger.exception(e);
                }
            }
        }
    }
    
    @Override
    public boolean isAnyMatched(){
        return matched.size() > 0;
    }
    
    @Override
    public boolean isAllMatched() {
        // Compares counts only. For example, 3 descriptors with 2 matches gives false. Before the
        // first proceed, both counts are 0, so it returns true.
        return matched.size() == reqCount ? true : false;
    }
    
    protected void info(String info) {
        if(logger == null) return;
        logger.info(info);
    }

    @Override
    public Map<Class<?>, List<String>> getMatchedMap() {
        // Returns null when the context holds no map, so callers must check for it.
        var multi = (MultiRecipientsMapDesc) context.get(MultiRecipientsMapDesc.class);
        if(multi != null) {
            return multi.getCollection();
        }
        return null;
    }

    @Override
    public IReqDescCollection getMatched() {
        return this.matched;
    }
}
