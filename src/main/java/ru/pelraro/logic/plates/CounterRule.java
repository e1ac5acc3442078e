/*
 * Counts occurrences of one event inside a Period and shows while that count lies within an
 * inclusive range. Launches, calendar days and usage days are counted once, at construction, using
 * marker values kept in storage. Matching events that reach onEvent are counted as they arrive.
 * All timestamps come from the injected TimeProvider.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.Calendar;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;

public class CounterRule implements ShowRule, EventsAcceptor {

	private final int min;
	private final int max;
	private final Event event;
	private final Period period;
	/**
	 * Taken from the period, so the day markers below are kept per period.
	 */
	private PeriodStorage periodStorage;
	private PeriodStorage sessionStorage;
	private TimeProvider timeProvider;

	public CounterRule(int min, int max, Event event, Period period,
			TimeProvider timeProvider, PeriodStorage sessionStorage) {
		this.min = min;
		this.max = max;
		this.event = event;
		this.period = period;
		this.periodStorage = period.getStorage();
		this.sessionStorage = sessionStorage;
		this.timeProvider = timeProvider;
		initForEvent();
	}

	private void initForEvent() {
		switch (event) {
		case CALENDAR_DAY:
			countCalendarDay();
			return;
		case USAGE_DAY:
			countUsageDay();
			return;
		case LAUNCH:
			countSession();
			return;
		}
	}

	private void countSession() {
		// Any nonzero marker means this session storage has already counted the launch, so at most
		// one launch is recorded per session storage.
		long lastSeenMillis = sessionStorage.getLong("_incremented_session");

		if (lastSeenMillis == 0) {
			long currentTime = timeProvider.currentTimeMillis();
			period.recordImpression(currentTime);
			sessionStorage.putLong("_incremented_session", 1);
		}
	}

	private void countUsageDay() {
		long lastSeenMillis = periodStorage.getLong("_calendar_usage_day_last");

		long currentTime = timeProvider.currentTimeMillis();
		// The first use only stores a timestamp. An impression is recorded by a later construction
		// that falls on a different day from the stored one.
		if (lastSeenMillis == 0) {
			periodStorage.putLong("_calendar_usage_day_last", currentTime);
		} else if (!TimeUtils.isSameDay(lastSeenMillis, currentTime)) {
			period.recordImpression(currentTime);
			periodStorage.putLong("_calendar_usage_day_last", currentTime);
		}
	}

	private void countCalendarDay() {
		long dayTime = periodStorage.getLong("_calendar_day_last");

		long currentTime = timeProvider.currentTimeMillis();
		if (dayTime == 0) {
			periodStorage.putLong("_calendar_day_last", currentTime);
		} else if (!TimeUtils.isSameDay(dayTime, currentTime)) {
			// One impression is recorded per elapsed day, each one day after the previous one at
			// the stored clock time. If daysBetween gives 3, impressions land at the stored time
			// plus 1, 2 and 3 days.
			long days = TimeUtils.daysBetween(dayTime, currentTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dayTime);
			for (int i = 0; i < days; i++) {
				calendar.add(Calendar.DATE, 1);
				long time = calendar.getTimeInMillis();
				period.recordImpression(time);
			}
			periodStorage.putLong("_calendar_day_last",
					currentTime);
		}
	}

	@Override
	public boolean isShown(final Context context) {
		final int counterValue = this.period.getCount();
		// Both bounds are inclusive: with min 2 and max 5, counts from 2 to 5 show and a count of
		// 6 does not.
		return counterValue >= min && counterValue <= max;
	}

	public Event getEvent() {
		return event;
	}

	public Period getPeriod() {
		return period;
	}

	@Override
	public void onEvent(final Event event) {
		if (event == this.event) {
			final long currentTime = timeProvider.currentTimeMillis();
			period.recordImpression(currentTime);
		}
	}

	@Override
	public String toString() {
		return "CounterRule{" +
				"mMin=" + min +
				", mMax=" + max +
				", mEvent=" + event +
				", mPeriod=" + period +
				'}';
	}
}
