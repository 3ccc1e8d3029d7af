/*
 * A db-scheduler Schedule that runs a task once per day at a random second inside a fixed daily
 * window in one time zone. The first run falls later today if today's random point is still ahead,
 * otherwise tomorrow; each later run is drawn on the day after the previous run finished. The
 * random source is left out of equals and toString, so schedules with the same window and zone
 * compare equal.
 */
package msh.app.lib.scheduler;

import com.github.kagkarlsson.scheduler.task.ExecutionComplete;
import com.github.kagkarlsson.scheduler.task.schedule.Schedule;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.random.RandomGenerator;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class RandomDailyWindowSchedule implements Schedule {

    private final LocalTime windowStart;
    private final LocalTime windowEnd;
    private final ZoneId zoneId;

    public RandomDailyWindowSchedule(LocalTime windowStart, LocalTime windowEnd) {
        this(windowStart, windowEnd, ZoneId.systemDefault(), RandomGenerator.getDefault());
    }

    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private final transient RandomGenerator random;

    public RandomDailyWindowSchedule(LocalTime windowStart, LocalTime windowEnd, ZoneId zoneId, RandomGenerator random) {
        // The window cannot cross midnight: 22:00 to 02:00 is rejected, and so are equal start and
        // end times.
        if (!windowEnd.isAfter(windowStart)) {
            throw new IllegalArgumentException(
                    "Window end %s must be after window start %s".formatted(windowEnd, windowStart));
        }
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.zoneId = zoneId;
        this.random = random;
    }

    @Override
    public Instant getNextExecutionTime(ExecutionComplete executionComplete) {
        // Uses the date the run finished, not the date it was due: a run due at 23:50 that
        // finishes at 00:10 is next scheduled two calendar days after its due date.
        var doneDate = executionComplete.getTimeDone().atZone(zoneId).toLocalDate();
        return randomInstantOn(doneDate.plusDays(1));
    }

    @Override
    public Instant getInitialExecutionTime(Instant now) {
        var today = now.atZone(zoneId).toLocalDate();
        // When today's draw has already passed, tomorrow gets a fresh draw rather than the same
        // offset.
        var candidate = randomInstantOn(today);
        if (candidate.isAfter(now)) {
            return candidate;
        }
        return randomInstantOn(today.plusDays(1));
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }

    private Instant randomInstantOn(LocalDate date) {
        long windowSeconds = Duration.between(windowStart, windowEnd).toSeconds();
        // The offset lies in [0, windowSeconds), so the end time itself is never chosen; for 02:00
        // to 04:00, windowSeconds is 7200 and offsets run from 0 to 7199.
        long offset = random.nextLong(windowSeconds);
        return date.atTime(windowStart).plusSeconds(offset).atZone(zoneId).toInstant();
    }
}
