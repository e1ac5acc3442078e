/*
 * Base for the PIN entry fragments. It inflates a four-dot indicator, a ten-key NumPad and a
 * delete button, and keeps the dots in step with the pad as digits are added or removed. Typed
 * digits are saved in onSaveInstanceState and put back into both on recreation. Subclasses call
 * checkPin, which posts a CheckPinEvent through the access component, and the answer comes back to
 * onCheckPinResult, which subclasses extend. A progress view appears only if the check takes over
 * 300 ms, and the host activity supplies the callbacks, which are held only while the fragment is
 * attached.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.translations.TextSetterCompat;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;

public abstract class PinFragmentBase extends AbstractAccessFragment implements NumPad.CompletePinEnteredListener {

	private PinDots pinDots;
	private NumPad numPad;
	private SetFragmentInterface setFragmentListener;
	private TimerPreferenceInterface timerCallback;
	private PinActivityInterface activityInterface;
	private View progressView;
	private TextView title;
	private TextView errorView;
	private TextView titleError;

	/**
	 * Bound to the looper of the thread that creates the fragment, and used only to delay showing
	 * the progress view.
	 */
	private final Handler handler = new Handler();
	private final Runnable showProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// The delayed post can fire after the fragment has left its activity, and isAdded
			// keeps it from touching the view then.
			if (isAdded()) {
				progressView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pin_change_fragment, container, false);

		// The four ids fix the indicator at four dots, and setPinLength passes only to the pad,
		// not to these dots.
		pinDots = new PinDots(rootView, new int[] { R.id.pin_dot1, R.id.pin_dot2, R.id.pin_dot3, R.id.pin_dot4 });

		numPad = new NumPad(rootView, new int[] { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 });

		// Each digit press adds one dot; at four filled dots further presses add none.
		numPad.setOnDigitClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pinDots.addDot();
			}
		});

		rootView.findViewById(R.id.delete_button).setOnClickListener(new DeleteButtonOnClickListener());
		numPad.setCompletePinListener(this);

		title = (TextView) rootView.findViewById(R.id.title);
		errorView = (TextView) rootView.findViewById(R.id.error);
		titleError = (TextView) rootView.findViewById(R.id.title_error);
		progressView = rootView.findViewById(R.id.progress);
		// Restoring fills the pad with the saved digits and sets the dots to the same count
		// without animation, so a saved "12" gives two filled dots.
		if (savedInstanceState != null) {
			String pin = savedInstanceState.getString("extra_entered_pin_code");
			if (!TextUtils.isEmpty(pin)) {
				numPad.addDigits(pin);
				pinDots.setFilledCount(pin.length());
			}
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each callback comes from the host activity here and is cleared in onDetach, so none of
		// them outlives the attachment.
		setFragmentListener = CastUtils.cast(activity, SetFragmentInterface.class);
		timerCallback = CastUtils.cast(activity, TimerPreferenceInterface.class);
		activityInterface = CastUtils.cast(activity, PinActivityInterface.class);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		setFragmentListener = null;
		timerCallback = null;
		activityInterface = null;
	}

	@Override
	public void onStop() {
		// Removes any pending delayed show so that the progress view is not made visible after the
		// fragment has stopped.
		cancelProgress();
		super.onStop();
	}

	public PinActivityInterface getActivityInterface() {
		return activityInterface;
	}

	/**
	 * The dots that show how many digits are typed.
	 */
	protected PinDots getPinIndicator() {
		return pinDots;
	}

	/**
	 * Number of digits that make a whole PIN.
	 */
	protected void setPinLength(int length) {
		numPad.setPinLength(length);
	}

	/**
	 * Sets up the plain PIN prompt: the enter-PIN title and no error.
	 */
	protected void initViews() {
		showTitle(R.string.enter_pin);
		setErrorVisibility(View.GONE);
	}

	/**
	 * Needs an attached host, because timerCallback is null before onAttach and after onDetach.
	 */
	protected String getLockTimeKey() {
		return timerCallback.getLockTimeKey();
	}

	public abstract String getFragmentTag();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveEnteredPin(outState);
	}

	protected void saveEnteredPin(Bundle outState) {
		// a screen without the pad (the lockout screen) has no digits to keep
		if (numPad != null) {
			outState.putString("extra_entered_pin_code", numPad.getPin());
		}
	}

	/**
	 * Does nothing while detached, since the listener is then null.
	 */
	protected void notifySetFragment(PinFragmentBase fragmentClass) {
		if (setFragmentListener != null) {
			setFragmentListener.setFragment(fragmentClass);
		}
	}

	protected void setProgressVisible(boolean visible) {
		if (visible) {
			// не показывать прогресс для очень быстрых запросов (меньше 300 мс)
			showProgressDelayed();
		} else {
			// Cancelling first means a check that ends within 300 ms never shows the progress
			// view; INVISIBLE keeps its layout space.
			cancelProgress();
			progressView.setVisibility(View.INVISIBLE);
		}
	}

	private void showProgressDelayed() {
		handler.postDelayed(showProgressRunnable, 300);
	}

	private void cancelProgress() {
		handler.removeCallbacks(showProgressRunnable);
	}

	@Analytics
	protected void finishWithSuccess() {
		Locator.from(getActivity()).locate(PinValidationService.class).unlockPin();
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		final FragmentActivity activity = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Result", String.valueOf("Success"));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("PinEnter_Action", params);
		}
	}

	@Analytics
	protected void showValidationError() {
		ErrorReporter.getInstance(getContext()).asPinError().withMessage(getString(R.string.pin_validating_error))
				.report();
		final FragmentActivity activity = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Result", String.valueOf("Failed"));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("PinEnter_Action", params);
		}
	}

	protected void showTitle(int titleResId) {
		title.setVisibility(View.VISIBLE);
		TextSetterCompat.setText(title, titleResId);
	}

	/**
	 * Swaps the normal title for the error title: hideTitle switches the visibility, and then the
	 * error text is set.
	 */
	protected void showTitleError(int errorResId) {
		hideTitle();
		TextSetterCompat.setText(titleError, errorResId);
	}

	protected void showError(final int errorResId) {
		errorView.setVisibility(View.VISIBLE);
		TextSetterCompat.setText(errorView, errorResId);
	}

	protected void setErrorVisibility(final int visibility) {
		errorView.setVisibility(visibility);
	}

	protected void hideTitle() {
		title.setVisibility(View.GONE);
		titleError.setVisibility(View.VISIBLE);
	}

	/**
	 * The check runs asynchronously, the delayed progress is requested right after posting, and
	 * onCheckPinResult hides it again.
	 */
	protected void checkPin(PinCode pin) {
		getAccessorComponent().postEvent(new CheckPinEvent(this, pin));
		setProgressVisible(true);
	}

	protected void onCheckPinResult(CheckPinStatus status) {
		setProgressVisible(false);
	}

	/**
	 * Runs the check against the data manager; access passes on the AccessibilityException that
	 * getDataManagerOrThrow can raise. The listener built in getCallHandler hands the status to
	 * the given fragment's onCheckPinResult.
	 */
	private static class CheckPinEvent extends FragmentAccessEvent<PinFragmentBase, DataManager.CheckPinListener> {

		private static final long serialVersionUID = 143423524246214256L;
		private final PinCode mPin;

		protected CheckPinEvent(PinFragmentBase fragment, PinCode pin) {
			super(fragment);
			mPin = pin;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			getDataManagerOrThrow().checkPin(mPin, this);
		}

		@Override
		@NonNull
		protected DataManager.CheckPinListener getCallHandler(@NonNull final PinFragmentBase base) {
			return new DataManager.CheckPinListener() {
				@Override
				public void onPinChecked(CheckPinStatus result) {
					base.onCheckPinResult(result);
				}
			};
		}
	}

	private class DeleteButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Pad and dots are trimmed together, and PinDots ignores a delete once no dot is
			// filled.
			numPad.removeLastDigit();
			pinDots.removeDot();
		}
	}
}
