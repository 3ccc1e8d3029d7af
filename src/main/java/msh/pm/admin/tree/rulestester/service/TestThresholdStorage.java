/*
 * Threshold storage that keeps nothing: save discards its entries and each load returns a newly
 * constructed ThresholdEntries.
 */
package msh.pm.admin.tree.rulestester.service;

import msh.app.lib.protector.ThresholdStorage;
import msh.app.lib.protector.dto.ThresholdEntries;

public class TestThresholdStorage implements ThresholdStorage {

	@Override
	public void save(ThresholdEntries thresholdEntries) { }

	@Override
	public ThresholdEntries load() {
		return new ThresholdEntries();
	}
}
