/*
 * Counts how many times each variable was seen within the last single interval unit and compares
 * that count against a value. The count is taken before the current call is recorded. Each call
 * evicts timestamps older than one unit, compares, then appends the current time, so every call
 * also raises later counts.
 */
package msh.app.lib.protector;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedList;

import msh.app.lib.ComparisonType;
import msh.app.lib.helpers.CommonHelper;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.protector.iface.IVariablesCounter;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

public class VariablesCounter implements IVariablesCounter {

    /**
     * Per variable, call times are kept oldest first because times are only appended at the tail,
     * and eviction from the head depends on that order.
     */
    private HashMap<String, LinkedList<ZonedDateTime>> map = new HashMap<>();

    @Override
    public boolean match(IContext context, String variable, int value, ComparisonType comparisonType, IntervalUnitType intervalUnitType) {

        IMessageProcessingTrace log = context.get(IMessageProcessingTrace.class);

        IEnvContext env = context.get(IEnvContext.class);

        if (env == null) {
            throw new UnsupportedOperationException("PROVIDE VALID IENVCONTEXT!");
        }

        ZonedDateTime currentDate = env.getCurrentLocalDateTime();

        // This list is only used when the variable is new; otherwise the stored list fetched below
        // replaces it.
        LinkedList<ZonedDateTime> que = new LinkedList<>();

        // On first sight the empty list is stored, so the first call sees a count of 0.
        if (!this.map.containsKey(variable)) {
            map.put(variable, que);
        }

        que = this.map.get(variable);

        //removing the oldest entries that fall outside the given interval unit
        while (!que.isEmpty()) {
            long curr = currentDate.toInstant().toEpochMilli();
            long peek = que.peek().toInstant().toEpochMilli();
            // Integer division truncates to whole minutes, so 119 seconds counts as 1 minute.
            long diffMinutes = (curr - peek)/(60 * 1000);

            int MINUTE = 1;
            int HOUR = 60;
            int DAY = 24 * 60;
            int WEEK = 7 * 24 * 60;
            int MONTH = 30 * 24 * 60;

            int perInMinutes = HOUR;

            // There is no default branch, so a unit not listed keeps the 60-minute fallback.
            switch (intervalUnitType) {
                case DAY:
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

            perInMinutes *= 1;

            // The test is strictly greater: for MINUTE, an entry 90 seconds old gives 1 and stays,
            // while one 120 seconds old gives 2 and is removed.
            if (diffMinutes > perInMinutes) {
                que.remove();
            } else {
                break;
            }
        }

        if(log != null) {
            log.info(String.format("Matching %d %s %d", que.size(), comparisonType.toStringFull(), value));
        }

        // The current call is not yet in the list, so the first call for a variable compares 0
        // against value.
        boolean result = CommonHelper.checkLhsAndRhsByComparisonType(que.size(), value, comparisonType);

        // The current time is recorded after the comparison regardless of the result, so a
        // matching call still adds to later counts.
        que.add(currentDate);
        map.put(variable, que);

        return result;
    }
}
