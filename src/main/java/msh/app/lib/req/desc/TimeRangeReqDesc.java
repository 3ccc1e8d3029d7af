/*
 * Describes a time range requirement made of an optional date span, an optional daily time window,
 * a repetition pattern and week days, built through Lombok's builder with defaults for fields left
 * unset. Ordering uses only the start date. The display value assembles an HTML fragment from
 * whichever parts are enabled. Cloning is always refused.
 */
package msh.app.lib.req.desc;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.TimeRangePattern;
import msh.app.lib.WeekDays;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

@Getter
@Builder
public class TimeRangeReqDesc extends AbstractDescDisplayable implements IReqDesc {

    private static final long serialVersionUID = 1L;

    @Builder.Default
    private boolean timeRangeEnabled = false;

    /**
     * The default dates and times are taken from the clock when build() runs, so each range built
     * without them starts and ends at that moment.
     */
    @Builder.Default
    private LocalDate dateFrom = LocalDate.now();

    @Builder.Default
    private LocalDate dateTo = LocalDate.now();

    /**
     * While true, timeFrom and timeTo are left out of the display value.
     */
    @Builder.Default
    private boolean allDay = true;

    @Builder.Default
    private LocalTime timeFrom = LocalTime.now();

    @Builder.Default
    private LocalTime timeTo = LocalTime.now();

    @Builder.Default
    private TimeRangePattern pattern = TimeRangePattern.NO;

    /**
     * The week days are shown only when the pattern is DAILY.
     */
    @Builder.Default
    private EnumSet<WeekDays> weekDays = EnumSet.noneOf(WeekDays.class);

    @Override
    public int compareTo(IReqDesc o) {
        if (o instanceof TimeRangeReqDesc) {
            var oth = (TimeRangeReqDesc) o;
            // The end date, the times and the pattern are ignored, so two ranges with the same
            // start compare as equal.
            return dateFrom.compareTo(oth.dateFrom);
        }

        return 0;
    }

    @Override
    public String getDisplayName() {
        return "Time Range";
    }

    @Override
    public String getDisplayValue(IContext context) {
        // Example: a range with timeRangeEnabled false, allDay true and pattern NO displays as "No
        // time range, <b>all day</b><br>Without pattern".
        String timeRange = "No time range";
        if (timeRangeEnabled) {
            String dateFromFormatted = DateTimeFormatter.ofPattern("yyyy/MM/dd").format(dateFrom);
            String dateToFormatted = DateTimeFormatter.ofPattern("yyyy/MM/dd").format(dateTo);
            timeRange = String.format("From <b>%s</b> to <b>%s</b>", dateFromFormatted, dateToFormatted);
        }

        String day = "<b>all day</b>";
        if (!allDay) {
            // 24-hour format, so a window from half past nine to five reads "<b>09:30</b> -
            // <b>17:00</b>".
            String timeFromFormatted = DateTimeFormatter.ofPattern("HH:mm").format(timeFrom);
            String timeToFormatted = DateTimeFormatter.ofPattern("HH:mm").format(timeTo);
            day = String.format("<b>%s</b> - <b>%s</b>", timeFromFormatted, timeToFormatted);
        }

        String pat = "Without pattern";
        if (pattern == TimeRangePattern.DAILY) {
            // Names are joined with ", " in the EnumSet's iteration order; an empty set leaves
            // nothing after the colon.
            pat = String.format("With daily pattern: %s", weekDays.stream()
                    .map(Enum::name)
                    .collect(Collectors.joining(", ")));
        }

        return String.format("%s, %s<br>%s", timeRange, day, pat);
    }

    @Override
    public IReqDesc clone() throws CloneNotSupportedException {
        // Always throws, so callers cannot copy a time range through clone.
        throw new CloneNotSupportedException();
    }
}
