package msh.app.lib;

/**
 * Days of the week a schedule entry applies on; named as java.time.DayOfWeek.
 */
public enum WeekDays {
	SUNDAY,
	MONDAY,
	TUESDAY,
	WEDNESDAY,
	THURSDAY,
	FRIDAY,
	SATURDAY
}
