/*
 * Shows a lockout screen after too many wrong PIN entries and counts down to zero, one tick per
 * second on a Handler, then swaps in a new PIN entry fragment. The count-down survives pauses and
 * restarts through SharedPreferences. onPause stores the running state, the seconds left and an
 * elapsed-realtime stamp. onResume subtracts the time passed since that stamp. The static helpers
 * let other code set or reset the state, or ask whether a lockout is still running for a
 * preferences name, without creating the fragment.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ValidatePinOverflowErrorFragment")
public class ValidatePinOverflowErrorFragment extends PinFragmentBase {
	
	private static final long MILLIS_IN_SECOND = 1000;
	
	/**
	 * Keys inside the per-account preferences file; the timer state key holds one of the three
	 * STATE_ values below.
	 */
	private static final String PREFERENCE_KEY_TIMER_STATE = "pref_pin_enter_timer_state";
    private static final String PREFERENCE_KEY_COUNT_DOWN = "pref_count_down";
    private static final String PREFERENCE_KEY_STOP_TIMER_TIME = "pref_stop_timer_time";
    /**
     * STATE_NONE is also the default when nothing is stored, so a first visit starts a full 30
     * second count-down.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_COUNT_DOWN_RUNNING = 1;
    private static final int STATE_COUNT_DOWN_FINISHED = 2;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; every tick is posted here,
	 * and cancelTick removes the pending one.
	 */
	private Handler handler = new Handler();
	private Runnable countDownRunnable = new CountDownRunnable();
	/**
	 * Seconds for the next tick to show; tick decrements it only after showing and scheduling, so
	 * a saved value is what the next display would read.
	 */
	private long remainingSeconds;
	
	private TextView errorView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pin_validation_overflow_fragment, container, false);
		errorView = (TextView) view.findViewById(R.id.error);
		getActivityInterface().setLocked(true);
		setupLogoutLink(view);
		return view;
	}
	
	private void setupLogoutLink(View view) {
		TextView logoutLink = (TextView) view.findViewById(R.id.logout_link);
		String linkText = getString(R.string.error_pin_enter_overflow_link);
		SpannableString spannable = new SpannableString(linkText);
		spannable.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
		logoutLink.setText(spannable);
		logoutLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getActivityInterface().logout();
			}
		});
	}
	
	/**
	 * Nothing comes from the Bundle, because the count-down is kept in SharedPreferences.
	 */
	protected void restoreState(Bundle savedInstanceState) {
	}

	/**
	 * PINs entered while this screen is up are ignored.
	 */
	@Override
	public void onPinEntered(PinCode pinCode) {
	}

	@Override
	public String getFragmentTag() {
		return "VALIDATE_PIN_ERROR_OVERFLOW_FRAGMENT";
	}
	
	private void scheduleTick() {
		handler.postDelayed(countDownRunnable, MILLIS_IN_SECOND);
	}
	
	private void cancelTick() {
		handler.removeCallbacks(countDownRunnable);
	}
	
	/**
	 * Example: starting from 3 it shows 3, 2 and 1 a second apart, and the tick after that finds 0
	 * and finishes, so the lockout lasts about 3 seconds after the first display.
	 */
	private void tick() {
		if (remainingSeconds > 0) {
			showRemaining(remainingSeconds);
			scheduleTick();
			remainingSeconds--;
		} else {
			onCountDownFinished();
		}
	}
	
	/**
	 * Writes the state into the preferences file named by accountName; resetTimerState uses it
	 * with STATE_NONE.
	 */
	public static void saveTimerState(Context context, String accountName, int state) {
		SharedPreferences preferences = getPreferences(context, accountName);
		writeTimerState(preferences, state);
	}
	
	private static void writeTimerState(SharedPreferences preferences, int state) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(PREFERENCE_KEY_TIMER_STATE, state);
		edit.apply();
	}
	
	/**
	 * Running needs both the stored running state and time left, e.g. 30 stored seconds saved 31 s
	 * ago give 0 left and return false.
	 */
	public static boolean isTimerRunning(Context context, String accountName) {
		SharedPreferences preferences = getPreferences(context, accountName);
		return preferences.getInt(PREFERENCE_KEY_TIMER_STATE, STATE_NONE) == STATE_COUNT_DOWN_RUNNING && getRemainingTime(preferences) > 0;
	}
	
	/**
	 * Falls back to 30 seconds and a stop stamp of 0 when the keys were never written.
	 */
	private static long getRemainingTime(SharedPreferences preferences) {
		return calculateRemainingSeconds(preferences.getLong(PREFERENCE_KEY_COUNT_DOWN, 30), 
				preferences.getLong(PREFERENCE_KEY_STOP_TIMER_TIME, 0), SystemClock.elapsedRealtime());
	}
	
	/**
	 * Example: countDown 30, stopTime 100000, now 112500 gives 30 - 12500 / 1000 = 30 - 12 = 18. A
	 * stamp ahead of now with countDown 20 gives 20 - 30, clamped to 0.
	 */
	static long calculateRemainingSeconds(long countDown, long stopTime, long now) {
		final long millisInSecond = 1000;
		if (stopTime > now) {
			stopTime = now - 30 * millisInSecond; // stored time is ahead of the clock: count 30 seconds as elapsed
		}
		// Integer division drops partial seconds, so 12.5 s elapsed counts as 12.
		long remaining = countDown - (now - stopTime) / millisInSecond;
		return remaining > 0 ? remaining : 0;
	}
	
	/**
	 * Stores the seconds left together with the elapsed-realtime stamp of this moment;
	 * calculateRemainingSeconds needs both to subtract the time that passes until the next resume.
	 */
	private void saveCountDown(SharedPreferences preferences) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong(PREFERENCE_KEY_COUNT_DOWN, remainingSeconds);
		edit.putLong(PREFERENCE_KEY_STOP_TIMER_TIME, SystemClock.elapsedRealtime());
		edit.apply();
	}
	
	private static SharedPreferences getPreferences(Context context, String accountName) {
	       return context.getSharedPreferences(accountName, Context.MODE_PRIVATE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The preferences name comes from getLockTimeKey here, while the static helpers take it as
		// a parameter; both must name the same file to see one timer.
		SharedPreferences preferences = getPreferences(getActivity(), getLockTimeKey());
		int state = preferences.getInt(PREFERENCE_KEY_TIMER_STATE, STATE_NONE);
		// In the finished state remainingSeconds keeps its current value, which is 0 on a fresh
		// instance, so tick finishes straight away.
		if (state == STATE_NONE) {
			remainingSeconds = 30;
		} else if (state == STATE_COUNT_DOWN_RUNNING) {
			remainingSeconds = getRemainingTime(preferences);
		}
		tick();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cancelTick();
		// The pending tick is cancelled first so that no tick changes remainingSeconds after it
		// has been saved.
		writeTimerState(getPreferences(getActivity(), getLockTimeKey()), STATE_COUNT_DOWN_RUNNING);
		saveCountDown(getPreferences(getActivity(), getLockTimeKey()));
	}

	private void onCountDownFinished() {
		// Recording the finished state stops isTimerRunning from reporting a lockout before the
		// PIN entry fragment replaces this one.
		writeTimerState(getPreferences(getActivity(), getLockTimeKey()), STATE_COUNT_DOWN_FINISHED);
		notifySetFragment(PinValidateFragmentFactory.createPinFragment(getActivity()));
	}
	
	private class CountDownRunnable implements Runnable {
		@Override
		public void run() {
			tick();
		}
	}

	private void showRemaining(long remainingSeconds) {
		String text = getString(R.string.error_pin_enter_overflow, String.valueOf(remainingSeconds));
		errorView.setText(text);
	}
	
	public static PinFragmentBase newInstance() {
		return new ValidatePinOverflowErrorFragment();
	}

	public static void resetTimerState(Context context, String accountName) {
		saveTimerState(context, accountName, STATE_NONE);
	}
}
