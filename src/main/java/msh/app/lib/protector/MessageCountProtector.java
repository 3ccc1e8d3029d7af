package msh.app.lib.protector;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedList;

import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.protector.iface.IMessageCountProtector;
import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/**
 * Tracks, per email, the times of accepted messages and decides whether one more would exceed the
 * configured limit.
 */
public class MessageCountProtector implements IMessageCountProtector {

    /**
     * Each queue holds times oldest first, because new times are only appended at the tail.
     */
    private HashMap<String, LinkedList<ZonedDateTime>> map = new HashMap<>();

    @Override
    public synchronized boolean isExceeded(IContext context, String email, IMessageCountProtectionReqDesc req) {
    
        IMessageProcessingTrace log = context.get(IMessageProcessingTrace.class);
    
        if(!req.isActive()) {
            if(log != null) {
                log.info("Protection is inactive. Skipping checking.");
            }
            return false;
        }
    
        int intervalValue = req.getIntervalValue();
        
        // A zero or negative interval would make the window empty or negative, so it is clamped to
        // 1.
        if(intervalValue < 1) {
            intervalValue = 1;
            if(log != null) {
                log.info("Interval value cannot be less than 1. Using default value.");
            }
        }
    
        if(log != null) {
            log.info(String.format("Max %d message(s) per %d %s.", req.getMaxValue(), intervalValue, req.getPer().toString()));
        }
        
        IEnvContext env = context.get(IEnvContext.class);
    
        if (env == null) {
            throw new UnsupportedOperationException("PROVIDE VALID IENVCONTEXT!");
        }

        ZonedDateTime currentDate = env.getCurrentLocalDateTime();
        
        // The first message for an address is recorded and never counts as exceeded, even when max
        // is 0 or less.
        if (!this.map.containsKey(email)) {
            LinkedList<ZonedDateTime> que = new LinkedList<>();
            que.add(currentDate);
            this.map.put(email, que);
            if(log != null) {
                log.info("Frequency not exceeded (now: 1).");
            }
            return false;
        }
        
        LinkedList<ZonedDateTime> que = this.map.get(email);
        	
        // Old entries are only evicted once the queue has reached max, so queues below the limit
        // keep every time.
        if (que.size() >= req.getMaxValue()) {
        	//removing the oldest entries that fall outside the configured interval
            while (!que.isEmpty()) {
                long curr = currentDate.toInstant().toEpochMilli();
                long peek = que.peek().toInstant().toEpochMilli();
                long diffMinutes = (curr - peek)/(60 * 1000);
                int MINUTE = 1;
                int HOUR = 60;
                int DAY = 24 * 60;
                int WEEK = 7 * 24 * 60;
                // A month is taken as a fixed 30 days.
                int MONTH = 30 * 24 * 60;

                int perInMinutes = HOUR;

                switch (req.getPer()) {
                    case DAY:
                    // An unrecognised unit falls back to DAY.
                    default:
                        perInMinutes = DAY;
                        break;

                    case HOUR:
                        perInMinutes = HOUR;
                        break;

                    case MONTH:
                        perInMinutes = MONTH;
                        break;

                    case WEEK:
                        perInMinutes = WEEK;
                        break;

                    case MINUTE:
                        perInMinutes = MINUTE;
                        break;
                }

                perInMinutes *= intervalValue;

                // Strictly greater, so an entry exactly one window old still counts: with per DAY
                // and interval 1, the same time yesterday gives 1440, which is not greater than
                // 1440, so it stays.
                if (diffMinutes > perInMinutes) {
                    que.remove();
                } else {
                    break;
                }
            }
            // Rejected messages are not recorded, so a blocked sender's queue does not grow.
            if(que.size() >= req.getMaxValue()) {
                if(log != null) {
                    log.info("Frequency exceeded.");
                }
                return true;
            }
        }
        que.add(currentDate);
        this.map.put(email, que);
        if(log != null) {
            log.info(String.format("Frequency not exceeded (now: %d).", que.size()));
        }
        return false;
    }
}
