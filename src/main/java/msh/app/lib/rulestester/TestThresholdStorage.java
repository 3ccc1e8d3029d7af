/*
 * A ThresholdStorage that keeps nothing: save discards its entries, and load returns a new, empty
 * ThresholdEntries on every call.
 */
package msh.app.lib.rulestester;

import msh.app.lib.protector.ThresholdStorage;
import msh.app.lib.protector.dto.ThresholdEntries;

public class TestThresholdStorage implements ThresholdStorage {
    @Override
    public void save(ThresholdEntries thresholdEntries) {

    }

    @Override
    public ThresholdEntries load() {
        return new ThresholdEntries();
    }
}
