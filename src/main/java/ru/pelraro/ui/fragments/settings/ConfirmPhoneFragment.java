/*
 * Drives the phone confirmation screen: the user types a code sent to the phone, and once it
 * reaches the expected length it is sent for checking. When the countdown ends without a code, the
 * screen offers a phone call, and if that countdown also ends, it offers contacting support. The
 * current stage is a ScreenState object, saved in the instance state and applied to the views
 * through showStage. The server requests run as FragmentAccessEvent subclasses; their callbacks
 * hide progress and touch the fragment only while it is still added.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.io.Serializable;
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
import ru.pelraro.ui.BackgroundFromNetworkSetter;
import ru.pelraro.ui.fragments.view.CounterTextView;
import ru.pelraro.ui.writemail.FeedbackActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ConfirmPhoneFragment")
public class ConfirmPhoneFragment extends BasePhoneFragment {

    /**
     * Token sent with each check and call request; it starts from the fragment arguments and is
     * replaced by the token returned from a successful call request.
     */
    private String regToken;
    /**
     * Both the input length cap and the exact length that triggers a code check; a call request
     * can change it.
     */
    private int codeLength;
    /**
     * Current stage; recreated from the saved state, so after rotation the screen reopens at the
     * same stage.
     */
    private ScreenState screenState;
    /**
     * Countdown length handed to the counter when a waiting stage starts it.
     */
    private int waitSeconds;

    private EditText codeInput;
    private CounterTextView counterView;
    private View requestCallView;
    private View contactSupportView;

    private View requestCallButton;
    private View contactSupportButton;

    // The code did not arrive in time: offer a phone call instead
    private CounterTextView.CounterCompleteListener codeWaitListener = new CounterTextView.CounterCompleteListener() {
        @Override
        public void onCompleted() {
            // screenState is reassigned before showStage so that a later onSaveInstanceState
            // stores the call-offer stage rather than the waiting stage.
            screenState = new RequestCallState();
            screenState.showStage(ConfirmPhoneFragment.this);
        }
    };

    // The call did not arrive in time: offer contacting support
    private CounterTextView.CounterCompleteListener callWaitListener = new CounterTextView.CounterCompleteListener() {
        @Override
        public void onCompleted() {
            // Same ordering as above, so the support stage is the one saved.
            screenState = new ContactSupportState();
            screenState.showStage(ConfirmPhoneFragment.this);
        }
    };

    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // The LengthFilter caps input at codeLength, so the check fires once, when the last
            // character arrives: with codeLength 6, typing the sixth digit submits the code and a
            // seventh is rejected. Clearing the field gives length 0 and submits nothing.
            if (text.length() == codeLength) {
                // Without a connection, checkNetworkAvailable is expected to report the given
                // message, and no request is posted.
                if (checkNetworkAvailable(R.string.no_internet_phone_confirm)) {
                    checkPhoneCode(getCode(), getPhoneNumber(), regToken);
                }
            }
        }
    };

    private View.OnClickListener requestCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The call request is posted only when the network check passes.
            if (checkNetworkAvailable(R.string.no_internet_request_call)) {
                requestPhoneCall(getPhoneNumber(), regToken);
            }
        }
    };

    private View.OnClickListener contactSupportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onContactSupport();
        }
    };

    /**
     * Read by RequestCheckPhoneConfirmEvent when it runs, so the submitted code is whatever the
     * field holds at that moment.
     */
    protected String getCode() {
        return codeInput.getText().toString();
    }

    @Analytics
    protected void onContactSupport() {
        // Opens the feedback screen, then logs a PhoneNumber_Action event; logging is skipped when
        // the activity is a DummyContext.
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
        FragmentActivity activity = getActivity();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("ConfirmOld_ContactSupport"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("PhoneNumber_Action", map);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation, the stage starts at waiting for the code and the values come from the
        // arguments, which must be present. On recreation, everything comes from the saved bundle
        // under the same keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            screenState = new WaitingPhoneCodeState();
            final Bundle args = getArguments();
            regToken = args.getString("reg_token");
            codeLength = args.getInt("code_length");
            waitSeconds = args.getInt("wait_seconds");
        }  else {
            screenState = (ScreenState) savedInstanceState.getSerializable("state_screen_state");
            regToken = savedInstanceState.getString("reg_token");
            codeLength = savedInstanceState.getInt("code_length");
            waitSeconds = savedInstanceState.getInt("wait_seconds");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // codeInput is already bound here because onCreateView runs before onResume; the keyboard
        // is only requested implicitly.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_phone_fragment, null);
        bindAccountInfo(view);
        loadAvatar(view);

        ((TextView)view.findViewById(R.id.phone)).setText(getMaskedPhone());
        counterView = (CounterTextView)view.findViewById(R.id.info_counter_label);
        codeInput = (EditText)view.findViewById(R.id.code_text);
        codeInput.requestFocus();
        requestCallView = view.findViewById(R.id.request_call_view);
        contactSupportView = view.findViewById(R.id.contact_support_view);

        // codeLength is already set by onCreate, so the cap matches the expected code from the
        // start.
        codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(codeLength) });
        codeInput.addTextChangedListener(codeTextWatcher);
        requestCallButton = view.findViewById(R.id.request_call_btn);
        contactSupportButton = view.findViewById(R.id.contact_support_btn);
        requestCallButton.setOnClickListener(requestCallClickListener);
        contactSupportButton.setOnClickListener(contactSupportClickListener);

        // Applied after every view the stages touch is bound, because showStage reads counterView,
        // requestCallView and contactSupportView directly.
        screenState.showStage(this);
        BackgroundFromNetworkSetter.create(getActivity(), (ImageView) view.findViewById(R.id.picture_background), R.color.color_bg_placeholder).apply();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here must match what onCreate reads on recreation.
        outState.putSerializable("state_screen_state", screenState);
        outState.putString("reg_token", regToken);
        outState.putInt("code_length", codeLength);
        outState.putInt("wait_seconds", waitSeconds);
    }

    @Analytics
    protected void requestPhoneCall(String phone, String regToken) {
        // The posted event reads the account login and the current regToken from the fragment when
        // it is accessed. An analytics event is then logged unless the activity is a DummyContext.
        getAccessorComponent().postEvent(new RequestPhoneCallEvent(this));
        FragmentActivity activity = getActivity();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("ConfirmOld_RequestCall"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("PhoneNumber_Action", map);
        }
    }

    /**
     * The token, code length and wait time come from the call request; setting them before
     * switching stages means the new countdown uses the new waitSeconds.
     */
    protected void onCodeRequestSuccess(String regToken, int codeLength, int waitSeconds) {
        setRegToken(regToken);
        setCodeLength(codeLength);
        setWaitSeconds(waitSeconds);
        showWaitingCallState();
    }

    protected void showWaitingCallState() {
        screenState = new WaitingCallState();
        screenState.showStage(this);
    }

    protected void setRegToken(String regToken) {
        this.regToken = regToken;
    }

    protected void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
        // The old input is cleared before the new cap is applied, so text longer than the new
        // length never remains in the field.
        codeInput.setText(null);
        codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(codeLength) });
    }

    protected void setWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    protected void checkPhoneCode(String text, String number, String token) {
        // The event takes the code, token and login from the fragment when it runs, so the
        // arguments here do not reach the request.
        getAccessorComponent().postEvent(new RequestCheckPhoneConfirmEvent(this));
    }

    public String getRegToken() {
        return regToken;
    }

    public EditText getCodeInput() {
        return codeInput;
    }

    /**
     * Stages have no fields and receive the fragment as an argument, so serializing one records
     * only which stage was shown.
     */
    private abstract static class ScreenState implements Serializable {
        abstract void showStage(ConfirmPhoneFragment fragment);
    }

    private static class WaitingPhoneCodeState extends ScreenState {
        @Override
        public void showStage(ConfirmPhoneFragment fragment) {
            fragment.counterView.setVisibility(View.VISIBLE);
            fragment.requestCallView.setVisibility(View.GONE);
            fragment.contactSupportView.setVisibility(View.GONE);
            handleCount(fragment, R.string.code_wait, fragment.codeWaitListener);
        }

        /**
         * Sets the counter format and completion listener each time. A countdown of waitSeconds
         * starts only when the counter is not already RUNNING, so calling showStage again keeps a
         * running countdown instead of restarting it.
         */
        protected void handleCount(ConfirmPhoneFragment fragment, int formatId, CounterTextView.CounterCompleteListener listener) {
            fragment.counterView.setFormat(fragment.getString(formatId));
            fragment.counterView.setCompleteListener(listener);
            if (fragment.counterView.getStatus() != CounterTextView.Status.RUNNING) {
                fragment.counterView.start(fragment.waitSeconds);
            }
        }
    }

    /**
     * Shows the call button and replaces the counter text with a fixed message; no countdown is
     * started here.
     */
    private static class RequestCallState extends ScreenState {
        @Override
        public void showStage(ConfirmPhoneFragment fragment) {
            fragment.counterView.setVisibility(View.VISIBLE);
            fragment.contactSupportView.setVisibility(View.GONE);
            fragment.requestCallView.setVisibility(View.VISIBLE);
            fragment.counterView.setText(R.string.request_call_info);
        }
    }

    /**
     * Extends the code-waiting stage only to reuse handleCount; its own countdown ends in the
     * support stage instead of the call offer.
     */
    private static class WaitingCallState extends WaitingPhoneCodeState {
        @Override
        public void showStage(ConfirmPhoneFragment fragment) {
            fragment.counterView.setVisibility(View.VISIBLE);
            fragment.contactSupportView.setVisibility(View.GONE);
            fragment.requestCallView.setVisibility(View.GONE);
            handleCount(fragment, R.string.request_call_wait, fragment.callWaitListener);
        }
    }

    /**
     * Counter visibility is left as it was; only the counter text changes, and the support button
     * is shown.
     */
    private static class ContactSupportState extends ScreenState {
        @Override
        public void showStage(ConfirmPhoneFragment fragment) {
            fragment.requestCallView.setVisibility(View.GONE);
            fragment.contactSupportView.setVisibility(View.VISIBLE);
            fragment.counterView.setText(R.string.contact_support_info);
        }
    }

    private static class RequestPhoneCallEvent extends FragmentAccessEvent<ConfirmPhoneFragment,
            DataManager.AccountActionListener> {
        private static final long serialVersionUID = 7265124342663981031L;

        protected RequestPhoneCallEvent(ConfirmPhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            ConfirmPhoneFragment owner = getOwnerOrThrow();
            // The call request is sent with the login and the current regToken, with this event as
            // the callback carrier; progress is shown after posting.
            getDataManagerOrThrow().confirmAccountCode(holder, owner.getAccountLogin(), owner.getRegToken(),
                    this);
            owner.showProgress();
        }

        @NonNull
        @Override
        protected DataManager.AccountActionListener getCallHandler(@NonNull ConfirmPhoneFragment owner) {
            return new DataManager.AccountActionListener() {
                @Override
                public void onAccountActionCompleted(String regToken, int codeLength,
                                                     int waitSeconds) {
                    // Progress is hidden even if the fragment has been detached; the stage change
                    // happens only while it is added.
                    owner.hideProgress();
                    if (owner.isAdded()) {
                        owner.onCodeRequestSuccess(regToken, codeLength, waitSeconds);
                    }
                }

                @Override
                public void onAccountActionError(RequestError error) {
                    owner.hideProgress();
                    if (owner.isAdded()) {
                        owner.handleRequestError(error);
                    }
                }
            };
        }
    }

    private static class RequestCheckPhoneConfirmEvent extends FragmentAccessEvent<ConfirmPhoneFragment,
            DataManager.CheckPhoneConfirmListener> {
        private static final long serialVersionUID = 7225124342663981031L;

        protected RequestCheckPhoneConfirmEvent(ConfirmPhoneFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            ConfirmPhoneFragment owner = getOwnerOrThrow();
            // Sends the login, token and the code currently in the field for checking.
            getDataManagerOrThrow().checkPhoneConfirmation(holder, owner.getAccountLogin(), owner.getRegToken(),
                    owner.getCode(), this);
            owner.showProgress();
        }

        @NonNull
        @Override
        protected DataManager.CheckPhoneConfirmListener getCallHandler(@NonNull ConfirmPhoneFragment fragment) {
            return new DataManager.CheckPhoneConfirmListener() {
                @Override
                public void onPhoneConfirmResult(String oauthToken) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // A successful check hands the returned oauthToken to the settings flow to
                        // continue with changing the phone.
                        fragment.getSettingsInterface().showChangePhone(oauthToken);
                    }
                }

                @Override
                public void onPhoneConfirmError(RequestError error) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // The field is cleared so the next full-length entry triggers a new check;
                        // an empty field does not.
                        fragment.codeInput.setText(null);
                        fragment.handleRequestError(error);
                        // After too many wrong codes, the error is shown and the flow returns to
                        // its first step.
                        if (error.getType() == RequestError.Type.ATTEMPTS_EXCEEDED) {
                            fragment.getSettingsInterface().returnToFirstStep();
                        }
                    }
                }
            };
        }
    }
}
