package msh.app.lib.ui.dlg.timezones;

import msh.app.lib.timezone.TimeZonesService;

/**
 * A time zone id, shown with its UTC offset.
 */
public record TimezoneRepresentation(String timeZoneId) {

	public static TimezoneRepresentation from(String timeZoneId) {
		return new TimezoneRepresentation(timeZoneId);
	}

	@Override
	public String toString() {
		return TimeZonesService.addOffset(timeZoneId);
	}
}
