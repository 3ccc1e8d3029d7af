package msh.lib.base;

import java.util.function.Supplier;

/**
 * Allows an action at most once per configured interval.
 */
public class Throttler implements Supplier<Boolean> {

	private final Supplier<Long> currentTimeSeconds;
	private final long interval;
	private final IntervalUnitType unitType;
	/**
	 * Starting at 0 means the first call is allowed whenever the clock reads at least the
	 * interval.
	 */
	private long lastAllowedTimeInSeconds = 0L;

	/**
	 * Instantiates a new Throttler.
	 *
	 * @param currentTimeSeconds the current time in seconds
	 * @param interval           the interval
	 * @param unitType           the unit type
	 */
	public Throttler(Supplier<Long> currentTimeSeconds, long interval, IntervalUnitType unitType) {
		this.currentTimeSeconds = currentTimeSeconds;
		this.interval = interval;
		this.unitType = unitType;
	}

	/**
	 * Checks whether the interval has elapsed since the last allowed call.
	 *
	 * @return true if allowed, false otherwise
	 */
	public Boolean get() {
		Long nowInSeconds = currentTimeSeconds.get();
		// Elapsed time is measured only from the last allowed call, so denied calls do not push
		// the window. For example, with a 1 MINUTE interval, calls at 100 and 160 pass and a call
		// at 130 is refused.
		if (nowInSeconds - lastAllowedTimeInSeconds >= IntervalCalculator.toSeconds(interval, unitType)) {
			lastAllowedTimeInSeconds = nowInSeconds;
			return true;
		}
		return false;
	}

}
