/*
 * Persists and restores the full set of threshold entries as one unit.
 */
package msh.app.lib.protector;

import msh.app.lib.protector.dto.ThresholdEntries;

public interface ThresholdStorage {
    void save(ThresholdEntries thresholdEntries);

    ThresholdEntries load();
}
