/*
 * Checks that the zone list and the list of offset-labelled zones have the same length and that
 * labels take the form "(+hh:mm) Zone", including half-hour and negative offsets. It then checks
 * that both default-zone accessors follow whatever TimeZone.setDefault last installed.
 */
package msh.app.lib.timezone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TimeZonesServiceTest {

	@Test
	void listsZonesWithOffsetsAndResolvesTheDefault() {
		List<String> zones = TimeZonesService.getAllTimeZones();
		List<String> withOffset = TimeZonesService.getAllTimeZonesWithOffset();

		assertEquals(zones.size(), withOffset.size());
		assertTrue(withOffset.contains("(+05:30) Asia/Kolkata"));
		// St John's observes daylight time, so expecting -03:30 in every season pins each label to
		// the zone's standard offset rather than the offset in force today.
		assertTrue(withOffset.contains("(-03:30) America/St_Johns"));
		assertTrue(withOffset.contains("(+00:00) UTC"));

		// The JVM default zone is global and shared with every other test in the run. It is saved
		// here and restored in finally, so a failing assertion cannot leave Tokyo as the default.
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			assertEquals("Asia/Tokyo", TimeZonesService.getDefaultTimeZone());
			assertEquals("(+09:00) Asia/Tokyo", TimeZonesService.getDefaultTimeZoneWithOffset());
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
