package msh.app.lib.req.scheduler;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import msh.app.lib.TimeRangePattern;
import msh.app.lib.WeekDays;
import msh.app.lib.req.desc.SchedulerReqDesc;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.app.lib.timezone.TimeZonesService;
import msh.lib.base.iface.IContext;

import org.apache.commons.lang3.StringUtils;

/**
 * A rule's schedule: always on, or on when any custom entry matches the message's sent date, in
 * the rule's time zone, by date range, time range and week days.
 */
public class SchedulerReq extends ReqBase<SchedulerReqDesc> {

    private final ZonedDateTime sentDate;

    public SchedulerReq(IContext context, ZonedDateTime sentDate) {
        super(context);
        this.sentDate = sentDate;
    }

    @Override
    public boolean proceed(SchedulerReqDesc desc) {
        if (desc == null || desc.alwaysOn()) {
            return true;
        }

        // Zone ids are those TimeZonesService lists; a blank one means the default zone.
        String zoneId = StringUtils.isBlank(desc.timeZone()) ? TimeZonesService.getDefaultTimeZone() : desc.timeZone();
        ZonedDateTime date = sentDate.withZoneSameInstant(TimeZone.getTimeZone(zoneId).toZoneId());
        info("Schedule: checking %s (%s).", date.toLocalDateTime(), zoneId);

        boolean matched = desc.customEntries().stream().anyMatch(entry -> matches(entry, date));
        info(matched ? "Schedule matched." : "Schedule not matched, rule skipped.");
        return matched;
    }

    private static boolean matches(TimeRangeReqDesc entry, ZonedDateTime date) {
        LocalDate day = date.toLocalDate();
        LocalTime time = date.toLocalTime();

        boolean dateMatches = !entry.isTimeRangeEnabled()
                || (!day.isBefore(entry.getDateFrom()) && !day.isAfter(entry.getDateTo()));

        // A range that ends before it starts runs over midnight.
        LocalTime from = entry.getTimeFrom();
        LocalTime to = entry.getTimeTo();
        boolean timeMatches = entry.isAllDay() || (from.isAfter(to)
                ? !time.isBefore(from) || !time.isAfter(to)
                : !time.isBefore(from) && !time.isAfter(to));

        boolean dayMatches = entry.getPattern() != TimeRangePattern.DAILY
                || entry.getWeekDays().contains(WeekDays.valueOf(date.getDayOfWeek().name()));

        return dateMatches && timeMatches && dayMatches;
    }
}
