/*
 * Prunes stored threshold timestamps that have fallen out of their window and drops entries left
 * with no values. It changes the given ThresholdEntries in place and returns that same object.
 */
package msh.app.lib.protector;

import java.util.ArrayList;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import msh.app.lib.protector.dto.ThresholdEntries;
import msh.app.lib.protector.dto.ThresholdEntry;
import msh.lib.base.IntervalCalculator;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@Slf4j
@RequiredArgsConstructor
public class ThresholdOrphansRemover {
    private final IContext context;

    public ThresholdEntries removeOrphans(ThresholdEntries thresholdEntries) {
        log.info("Removing orphans from threshold entries...");

        var thresholdIdsToRemove = new ArrayList<ThresholdEntry>();

        // Entries to drop are only collected here and removed after the walk, so the collection is
        // not changed while forEach runs.
        thresholdEntries.forEach(entry -> {
            // The clock is read again for each entry, so entries may be checked against slightly
            // different times.
            var isEmpty = removeOrphansAndCheckIfEmpty(getCurrentTimeInSeconds(), entry);

            if (isEmpty) {
                thresholdIdsToRemove.add(entry);
            }
        });

        log.info("Number of entries: {}", thresholdEntries.size());

        thresholdIdsToRemove.forEach(thresholdEntries::remove);

        return thresholdEntries;
    }

    private boolean removeOrphansAndCheckIfEmpty(long nowInSeconds, ThresholdEntry thresholdEntry) {
        // A value equal to the cutoff is kept: with now 10000 and a 3600-second window the cutoff
        // is 6400, so 6400 stays and 6399 is removed.
        thresholdEntry.getValues().removeIf(value -> value < nowInSeconds - IntervalCalculator.toSeconds(thresholdEntry.getCount(), thresholdEntry.getIntervalUnitType()));
        return thresholdEntry.getValues().isEmpty();
    }

    private long getCurrentTimeInSeconds() {
        // Throws NoSuchElementException when the context has no IEnvContext.
        var envContext = Optional.ofNullable(context.get(IEnvContext.class)).map(IEnvContext.class::cast).orElseThrow();
        return envContext.getCurrentTimeInSeconds();
    }
}
