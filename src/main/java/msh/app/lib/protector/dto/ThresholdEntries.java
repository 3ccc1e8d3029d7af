/*
 * Tracks, per id, a deque of recorded long values plus the threshold count and interval unit last
 * applied to it. add appends to the id's entry or creates it, and removeOldEntries trims values
 * outside the window computed from the threshold and deletes entries left empty.
 */
package msh.app.lib.protector.dto;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Optional;

import msh.app.lib.protector.Threshold;
import msh.lib.base.IntervalCalculator;

public class ThresholdEntries extends ArrayList<ThresholdEntry>
{
    public boolean add(String id, Long value, Threshold threshold)
    {
        // An existing entry is updated in place and takes the new threshold's count and unit;
        // otherwise a new entry starts with a deque holding only this value.
        return get(id)
                .map(thresholdEntry -> appendAndUpdateThreshold(thresholdEntry, value, threshold))
                .orElseGet(() -> super.add(ThresholdEntry.builder()
                                .id(id)
                                .count(threshold.count())
                                .intervalUnitType(threshold.intervalUnitType())
                                .values(
                                        new ArrayDeque<>(Collections.singletonList(value))
                                ).build()
                ));
    }

    private boolean appendAndUpdateThreshold(ThresholdEntry existingEntry, Long value, Threshold threshold)
    {
        existingEntry.setCount(threshold.count());
        existingEntry.setIntervalUnitType(threshold.intervalUnitType());
        return existingEntry.getValues().add(value);
    }

    public int getValuesCount(String id)
    {
        // Returns 0 for an id with no entry.
        return get(id).map(ThresholdEntry::getValues).map(Deque::size).orElse(0);
    }

    public void removeOldEntries(String id, long nowInSeconds, Threshold threshold)
    {
        ArrayList<ThresholdEntry> thresholdIdsToRemove = new ArrayList<>();
        get(id).ifPresent(thresholdEntry -> {
            if (removeOldAndCheckIfEmpty(nowInSeconds, thresholdEntry, threshold))
            {
                thresholdIdsToRemove.add(thresholdEntry);
            }
        });
        // ThresholdEntry defines no equals, so remove drops this exact instance.
        thresholdIdsToRemove.forEach(this::remove);
    }

    private boolean removeOldAndCheckIfEmpty(long nowInSeconds, ThresholdEntry thresholdEntry, Threshold threshold)
    {
        Deque<Long> queue = thresholdEntry.getValues();
        // Only the head is examined, so this relies on values being appended oldest first. A value
        // equal to the cutoff is also removed: with now 1000 and toSeconds giving 60 the cutoff is
        // 940, so 930 and 940 go and 950 stays.
        while (!queue.isEmpty() &&
                queue.peekFirst() <= nowInSeconds - IntervalCalculator.toSeconds(threshold.count(), threshold.intervalUnitType()))
        {
            queue.pollFirst();
        }
        return queue.isEmpty();
    }

    private Optional<ThresholdEntry> get(String id)
    {
        return stream()
                .filter(entry -> entry.getId().equals(id))
                .findFirst();
    }
}
