package msh.app.lib.timezone;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;

/**
 * The {@code TimeZonesService} class provides utility methods to work with time zones.
 * It allows fetching all time zones, getting the default time zone, and formatting time zones with their UTC offsets.
 */
@UtilityClass
public class TimeZonesService {

	/**
	 * Returns a sorted list of all time zone IDs.
	 * 
	 * @return a list of available time zone IDs in sorted order
	 */
	public List<String> getAllTimeZones() {
		
		// IDs are sorted alphabetically, not by offset.
		List<String> timeZones = Stream.of(TimeZone.getAvailableIDs())
				.sorted()
				.toList();
		return timeZones;
	}
	
	/**
	 * Returns the ID of the default time zone for the current system.
	 * 
	 * @return the ID of the default time zone
	 */
	public String getDefaultTimeZone() {
		
		return TimeZone.getDefault().getID();
	}
	
	/**
	 * Returns the default time zone of the current system with its UTC offset.
	 * 
	 * @return the default time zone with the UTC offset formatted
	 */
	public String getDefaultTimeZoneWithOffset() {
		
		return addOffset(getDefaultTimeZone());
	}
	
	/**
	 * Returns a list of all available time zones with their UTC offsets.
	 * 
	 * @return a list of time zones with UTC offsets
	 */
	public List<String> getAllTimeZonesWithOffset() {
		
		// The result keeps the alphabetical order of the IDs, so the offset prefixes are not in
		// numeric order.
		List<String> timeZoneIDs = getAllTimeZones();
		ArrayList<String> timeZonesWithOffset = new ArrayList<>();
		
		for (String timeZoneID : timeZoneIDs) {
			
			String withOffset = addOffset(timeZoneID);
			timeZonesWithOffset.add(withOffset);
		}
		
		return timeZonesWithOffset;
	}
	
	/**
	 * Adds the UTC offset to a time zone ID in the format "(+HH:mm)".
	 * 
	 * @param timeZoneId the ID of the time zone
	 * @return the time zone ID with the UTC offset added
	 */
	public String addOffset(String timeZoneId) {
		
		// A null ID yields an empty string rather than an exception.
		if (Objects.isNull(timeZoneId)) {
			return "";
		}
		
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		// Uses the raw offset only, so daylight saving time is ignored; an unknown ID falls back
		// to GMT and shows (+00:00).
		int offsetInMillis = timeZone.getRawOffset();
		
		// Convert offset to hours and minutes
		int hours = offsetInMillis / (60 * 60 * 1000);
		// Java division truncates toward zero, so -5.5 hours gives hours -5 and minutes 30, shown
		// as (-05:30); abs keeps the minutes positive.
		int minutes = Math.abs((offsetInMillis / (60 * 1000)) % 60);
		
		// Format the offset to (+HH:mm)
		String formattedOffset = String.format("(%s%02d:%02d)", (hours >= 0 ? "+" : "-"), Math.abs(hours), minutes);
		
		// Example: "Asia/Kolkata" with raw offset 19800000 ms gives "(+05:30) Asia/Kolkata".
		return formattedOffset + " " + timeZoneId;
	}
}
