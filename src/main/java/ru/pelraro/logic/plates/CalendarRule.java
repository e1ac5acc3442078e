/*
 * A show rule that is true only inside a calendar window, given as two "dd.MM.yyyy" strings and
 * compared against the injected time provider.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.TimeProvider;

public class CalendarRule implements ShowRule {

    private long startMillis;
    private long endMillis;
    private TimeProvider timeProvider;

	public CalendarRule(String start, String end, TimeProvider timeProvider) {
		this.timeProvider = timeProvider;
		try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            startMillis = simpleDateFormat.parse(start).getTime();
            // One day is added to the end, so the window is half-open and includes the whole end
            // day. With equal start and end strings it spans that single day, from midnight to the
            // next midnight in the default time zone.
            endMillis = simpleDateFormat.parse(end).getTime() + TimeUnit.DAYS.toMillis(1);
        } catch (ParseException e) {
		    // On a bad date the end bound stays zero, so isShown returns false.
		    Log.getLog(CounterRule.class).d("error parsing date", e);
        }
	}

	@Override
	public boolean isShown(Context context) {
        long currentTime = timeProvider.currentTimeMillis();
        return currentTime >= startMillis && currentTime < endMillis;
	}

	@Override
	public void onEvent(EventsAcceptor.Event event) {
	}
}
