/*
 * Checks that VersionInfo fills missing parts of short strings with zeros, prints a chosen number
 * of parts, compares part by part numerically and goes to and from JSON as a plain string. It then
 * checks IntervalCalculator for each unit and drives a Throttler with a clock the test controls.
 */
package msh.lib.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class VersionAndIntervalTest {

	@Test
	void versionParsesLenientlyComparesAndPrints() throws Exception {
		// An empty string parses as 0.0.0 rather than failing.
		assertEquals("0.0.0", new VersionInfo("").toString());
		assertEquals("4.0.0", new VersionInfo("4").toString());
		assertEquals("4.1.0", new VersionInfo("4.1").toString());
		assertEquals("4.1", new VersionInfo("4.1.7").toString(2));
		assertEquals("4", new VersionInfo("4.1.7").toString(1));

		assertEquals(-1, new VersionInfo(3, 9, 9).compareTo(new VersionInfo(4, 0, 0)));
		// Numeric comparison: patch 10 ranks above patch 2, the reverse of comparing the texts
		// "10" and "2".
		assertEquals(1, new VersionInfo(4, 0, 10).compareTo(new VersionInfo(4, 0, 2)));
		assertEquals(0, new VersionInfo("4.0").compareTo(new VersionInfo(4, 0, 0)));

		ObjectMapper mapper = new ObjectMapper();
		String json = mapper.writeValueAsString(new VersionInfo(3, 2, 1));
		assertEquals("\"3.2.1\"", json);
		assertEquals(new VersionInfo(3, 2, 1), mapper.readValue(json, VersionInfo.class));
	}

	@Test
	void intervalsInSecondsForEveryUnit() {
		assertEquals(5, IntervalCalculator.toSeconds(5, IntervalUnitType.SECOND));
		assertEquals(120, IntervalCalculator.toSeconds(2, IntervalUnitType.MINUTE));
		assertEquals(3600, IntervalCalculator.toSeconds(1, IntervalUnitType.HOUR));
		assertEquals(86400, IntervalCalculator.toSeconds(1, IntervalUnitType.DAY));
		assertEquals(604800, IntervalCalculator.toSeconds(1, IntervalUnitType.WEEK));
		// A month counts as 30 days: 2 × 30 × 86400 = 5184000.
		assertEquals(5184000, IntervalCalculator.toSeconds(2, IntervalUnitType.MONTH));

		long[] now = {100};
		// The clock values are seconds and the window is 60 s. 100 passes, 130 is only 30 s later
		// and is refused, and 160 passes. At 160 the gap is 60 s from 100 but 30 s from 130, so a
		// refused call does not restart the window, and a gap of exactly one window passes.
		Throttler throttler = new Throttler(() -> now[0], 1, IntervalUnitType.MINUTE);
		assertTrue(throttler.get());
		now[0] = 130;
		assertFalse(throttler.get());
		now[0] = 160;
		assertTrue(throttler.get());
	}
}
