package msh.lib.base;

import lombok.experimental.UtilityClass;

/**
 * IntervalCalculator. Provides method for the interval value calculations.
 **/
@UtilityClass
public class IntervalCalculator {

	/**
	 * To seconds - Calculates time in seconds.
	 *
	 * @param value the value
	 * @param intervalUnitType the interval unit type
	 * @return the long
	 */
	public static long toSeconds(long value, IntervalUnitType intervalUnitType) {
		final int SECOND = 1;
		final int MINUTE = SECOND * 60;
		final int HOUR = MINUTE * 60;
		final int DAY = HOUR * 24;
		// MONTH is a fixed 30 days: 2 MONTH gives 2 * 2592000 = 5184000 seconds. A large value can
		// overflow long silently.
		return value * switch (intervalUnitType) {
			case SECOND -> SECOND;
			case MINUTE -> MINUTE;
			case HOUR -> HOUR;
			case DAY -> DAY;
			case WEEK -> DAY * 7;
			case MONTH -> DAY * 30;
		};
	}

}
