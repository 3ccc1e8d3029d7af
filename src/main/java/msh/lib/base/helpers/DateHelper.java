/*
 * Formats dates and counts days between them, using the system default time zone and locale where
 * a call needs them.
 */
package msh.lib.base.helpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import lombok.experimental.UtilityClass;

/**
 * Date formatting and arithmetic.
 */
@UtilityClass
public class DateHelper {

    public static String getDateFormat(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call, because instances of that class must not be
        // shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static long daysBetween(LocalDate from, LocalDate to) {
        // The result is negative when the end date comes before the start. For example, 1 March to
        // 4 March gives 3.
        return ChronoUnit.DAYS.between(from, to);
    }

    /**
     * The date and time in the system locale's medium style.
     */
    public static String getSystemDateTimeFormat(LocalDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
    }

    public static String getSystemDateTimeFormat(ZonedDateTime dateTime) {
        // The zone is dropped, so the time is shown as the wall-clock time in its own zone, with
        // no conversion to the system zone.
        return getSystemDateTimeFormat(dateTime.toLocalDateTime());
    }

    public static String getCurrentLocalDateTime(String pattern) {
        // The current time is read from the system default clock and zone.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }
}
