/*
 * Lets the user enter a new phone number for the account and requests a confirmation code for it.
 * The view builds the account header, the avatar and a phone editor whose validity listener
 * enables both the button and the keyboard action, and either trigger runs requestCode.
 * requestCode rejects a number equal to the account's current phone; otherwise it disables the
 * button and posts a RequestChangePhoneEvent, which sends the login, the token from the arguments
 * and the digits of the number. The event's handler enables the button again and then either opens
 * the confirm-new-phone step or shows the error.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.registration.ui.PhoneTextLengthChanged;
import ru.pelraro.ui.BackgroundFromNetworkSetter;
import ru.pelraro.ui.fragments.view.RegPhoneEditor;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.PhoneUtils;

@LogConfig(logLevel = Level.D, logTag = "ChangePhoneFragment")
public class ChangePhoneFragment extends BasePhoneFragment {
	private String regToken;
	private View changePhoneButton;
	private RegPhoneEditor phoneEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The token comes from the "reg_token_check" argument. It is sent with the change request
		// and also passed on to the confirmation step.
		regToken = getArguments().getString("reg_token_check");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.change_phone_settings, null);
		bindAccountInfo(layout);
		loadAvatar(layout);
		changePhoneButton = layout.findViewById(R.id.change_phone_button);
		// Stays disabled until the phone length listener reports a valid number.
		changePhoneButton.setEnabled(false);
		changePhoneButton.setOnClickListener(buttonClickListener);
		phoneEditor = (RegPhoneEditor) layout.findViewById(R.id.phone);
		final Drawable phoneDrawable = getContext().getDrawable(R.drawable.ic_login_phone);
		phoneEditor.setCompoundDrawablesWithIntrinsicBounds(phoneDrawable, null, null, null);
		phoneEditor.setLengthListener(phoneLengthListener);
		phoneEditor.requestFocus();

		BackgroundFromNetworkSetter.create(
				getActivity(),
				(ImageView) layout.findViewById(R.id.picture_background),
				R.color.color_bg_placeholder
		).apply();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the soft keyboard on each resume, so the focused phone field is ready for
		// typing.
		imm.showSoftInput(phoneEditor, InputMethodManager.SHOW_IMPLICIT);
	}

	@Analytics
	private void requestCode() {
		// Compares the normalized number with the stored account phone. If they are equal, a
		// message is shown and no request is made.
		if (getNormalizedPhone().equals(AccountPhoneSettingsActivity.getAccountPhone(getActivity(), getAccountLogin()))) {
			AppReporter.getInstance(getContext()).createBuilder().setMessageRes(R.string.change_phone_phone_same).show();
		} else if (checkNetworkAvailable(R.string.no_internet_request_code)) {
			// The button is disabled while the request runs, so repeated taps don't post more
			// events. The call handler enables it again on success or error.
			changePhoneButton.setEnabled(false);
			getAccessorComponent().postEvent(new RequestChangePhoneEvent(this));
		}

		// The analytics event is logged whether or not a request was posted.
		FragmentActivity activity = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "ConfirmNew_RequestCode");
		// Analytics are not sent from dummy contexts
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("PhoneNumber_Action", params);
		}
	}

	private String getNormalizedPhone() {
		// Adds a plus to the editor's digits. The change request strips it again with
		// stripNonDigits, while the confirm step receives the prefixed form.
		return PhoneUtils.addPlusPrefix(phoneEditor.getDigits());
	}

	public String getRegToken() {
		return regToken;
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestCode();
		}
	};

	private PhoneTextLengthChanged phoneLengthListener = new PhoneTextLengthChanged() {
		@Override
		public void onPhoneValidationChanged(boolean phoneIsValid) {
			changePhoneButton.setEnabled(phoneIsValid);
			// The keyboard action listener is attached only while the number is valid, so the IME
			// action cannot send an invalid number.
			phoneEditor.setOnEditorActionListener(phoneIsValid ? editorActionListener : null);
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_NULL ||
					actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_ACTION_NEXT) {
				// Done, next and null actions are consumed even while the button is disabled, for
				// example during a running request, but nothing is sent in that case.
				if (changePhoneButton.isEnabled()) {
					requestCode();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Carries the change request through the accessor component. access issues the call, and
	 * getCallHandler builds the listener that delivers the result to the owning fragment.
	 */
	private static class RequestChangePhoneEvent extends FragmentAccessEvent<ChangePhoneFragment, DataManager.AccountActionListener> {

		private static final long serialVersionUID = 7265114342663981031L;

		protected RequestChangePhoneEvent(ChangePhoneFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder hostCallbackHolder) throws AccessibilityException {
			CommonDataManager dataManager = getDataManagerOrThrow();
			ChangePhoneFragment owner = getOwnerOrThrow();
			dataManager.changeAccountPhone(hostCallbackHolder, owner.getAccountLogin(),
					owner.getRegToken(), PhoneUtils.stripNonDigits(owner.getNormalizedPhone()), this);
			// Progress is shown once the request is issued, and both handler callbacks hide it.
			owner.showProgress();
		}

		@NonNull
		@Override
		protected DataManager.AccountActionListener getCallHandler(@NonNull final ChangePhoneFragment fragment) {
			return new DataManager.AccountActionListener() {
				@Override
				public void onAccountActionCompleted(String regToken, int codeLength, int waitSeconds) {
					fragment.hideProgress();
					// Progress is hidden first. All view work is skipped when the fragment is no
					// longer added.
					if (fragment.isAdded()) {
						fragment.changePhoneButton.setEnabled(true);
						// Passes the fragment's own token and the one returned with the result,
						// together with the code length, the wait seconds and the plus-prefixed
						// number.
						fragment.getSettingsInterface().showConfirmNewPhone(
								fragment.regToken, regToken, codeLength, waitSeconds, fragment.getNormalizedPhone());
					}
				}

				@Override
				public void onAccountActionError(RequestError requestError) {
					fragment.hideProgress();
					if (fragment.isAdded()) {
						fragment.changePhoneButton.setEnabled(true);
						fragment.handleRequestError(requestError);
					}
				}
			};
		}
	}

}
