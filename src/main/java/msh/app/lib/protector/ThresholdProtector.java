/*
 * Counts hits per id within a sliding time window and persists every hit through a
 * ThresholdStorage. It reports whether the count satisfies the threshold's comparison, together
 * with the count itself.
 */
package msh.app.lib.protector;

import java.util.Optional;

import lombok.NonNull;

import msh.app.lib.helpers.CommonHelper;
import msh.app.lib.protector.dto.ThresholdEntries;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

public class ThresholdProtector {
    private final IContext context;
    private final ThresholdStorage thresholdStorage;
    private final ThresholdEntries thresholdEntries;

    public ThresholdProtector(@NonNull IContext context, @NonNull ThresholdStorage thresholdStorage) {
        this.context = context;
        this.thresholdStorage = thresholdStorage;
        // Entries are loaded once here and kept in memory; the store is not read again afterwards.
        this.thresholdEntries = thresholdStorage.load();
    }

    public Result isExceeded(String idToCheck, Threshold threshold) {
        var nowInSeconds = getCurrentTimeInSeconds();

        // Pruning comes before adding, and the current hit is counted, so the first call for an id
        // reports 1 entry.
        thresholdEntries.removeOldEntries(idToCheck, nowInSeconds, threshold);
        thresholdEntries.add(idToCheck, nowInSeconds, threshold);

        // The whole entry set is saved on each call, not just the entries for this id.
        thresholdStorage.save(thresholdEntries);

        int numberOfEntries = thresholdEntries.getValuesCount(idToCheck);

        // The entry count is the left side of the comparison and threshold.value() the right.
        var isExceeded = CommonHelper.checkLhsAndRhsByComparisonType(numberOfEntries, threshold.value(), threshold.comparisonType());

        return new Result(isExceeded, numberOfEntries);
    }

    private long getCurrentTimeInSeconds() {
        var envContext = Optional.ofNullable(context.get(IEnvContext.class)).map(IEnvContext.class::cast).orElseThrow();
        return envContext.getCurrentTimeInSeconds();
    }

    public record Result(boolean isExceeded, int numberOfEntries) {
    }
}
