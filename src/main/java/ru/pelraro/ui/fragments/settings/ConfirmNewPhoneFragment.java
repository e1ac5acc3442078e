/*
 * Handles the second step of changing the account phone by checking the code sent to the new
 * number. It reuses the parent confirm screen, relabels it for the new phone and shows the number
 * masked. Requesting a call and checking the code each post an access event. The call event stores
 * the new token, code length and wait time and then shows the waiting state. The check event hands
 * the confirmed number to the settings host or, after too many attempts, returns to the first
 * step. Contact-support and call requests also log a phone analytics action.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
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
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.PhoneUtils;
import ru.pelraro.widget.PhoneEditor;
import ru.pelraro.widget.RegView;

@LogConfig(logLevel = Level.D, logTag = "ConfirmNewPhoneFragment")
public class ConfirmNewPhoneFragment extends ConfirmPhoneFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        RegView phoneInput = (RegView) layout.findViewById(R.id.phone_layout);
        phoneInput.setText(getString(R.string.account_settings_new_phone));
        TextView phoneView = (TextView) layout.findViewById(R.id.phone);
        // Shows the number through formatMasked, with '*' as the mask character.
        phoneView.setText(PhoneEditor.formatMasked(getPhoneNumber(), 0, '*'));

        return layout;
    }

    @Override
    @Analytics
    protected void onContactSupport() {
        // The parent behaviour runs before the analytics event is logged.
        super.onContactSupport();
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "ConfirmNew_ContactSupport");
        // Analytics are not sent from dummy contexts
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("PhoneNumber_Action", params);
        }
    }

    @Override
    @Analytics
    protected void requestPhoneCall(String codeGenerationSource, String code) {
        // The code arguments are not used here, because the event reads what it needs from the
        // fragment.
        getAccessorComponent().postEvent(new RequestPhoneCallEvent(this));
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "ConfirmNew_RequestCall");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("PhoneNumber_Action", params);
        }
    }

    @Override
    protected void checkPhoneCode(String codeGenerationSource, String code, String chosenMethod) {
        // The arguments are ignored here as well; the event reads the entered code through
        // getCode.
        getAccessorComponent().postEvent(new RequestCheckPhoneConfirmEvent(this));
    }

    protected void submitNewPhone(String phone) {
        // A plus is added to the phone returned by the server before it goes to the settings host.
        final String phoneToSubmit = PhoneUtils.addPlusPrefix(phone);
        getSettingsInterface().onNewPhoneConfirmed(phoneToSubmit);
    }

    /**
     * Sends the login, the current token and the stored number again. On success the fragment
     * adopts the returned token, code length and wait seconds and then waits for the call.
     */
    private static class RequestPhoneCallEvent extends FragmentAccessEvent<ConfirmNewPhoneFragment, DataManager.AccountActionListener> {
        private static final long serialVersionUID = 7265124342663981031L;

        protected RequestPhoneCallEvent(ConfirmNewPhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder hostCallbackHolder) throws AccessibilityException {
            ConfirmNewPhoneFragment host = getOwnerOrThrow();
            getDataManagerOrThrow().changeAccountEmail(
                    hostCallbackHolder,
                    host.getAccountLogin(),
                    host.getRegToken(),
                    host.getPhoneNumber(),
                    this
            );
            host.showProgress();
        }

        @NonNull
        @Override
        protected DataManager.AccountActionListener getCallHandler(@NonNull final ConfirmNewPhoneFragment fragment) {
            return new DataManager.AccountActionListener() {

                @Override
                public void onAccountActionCompleted(String regToken, int codeLength, int waitSeconds) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.hideProgress();
                        // The returned token replaces the old one, so later code checks use it.
                        fragment.setRegToken(regToken);
                        fragment.setCodeLength(codeLength);
                        fragment.setWaitSeconds(waitSeconds);
                        fragment.showWaitingCallState();
                    }
                }

                @Override
                public void onAccountActionError(RequestError requestError) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.handleRequestError(requestError);
                    }
                }
            };
        }
    }

    /**
     * Sends the entered code with the current token. On success the server returns the confirmed
     * phone.
     */
    private static class RequestCheckPhoneConfirmEvent extends FragmentAccessEvent<ConfirmNewPhoneFragment, DataManager.ConfirmNewPhoneListener> {

        private static final long serialVersionUID = 7265214342663981031L;

        protected RequestCheckPhoneConfirmEvent(ConfirmNewPhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder hostCallbackHolder) throws AccessibilityException {
            ConfirmNewPhoneFragment host = getOwnerOrThrow();
            getDataManagerOrThrow().confirmNewPhone(
                    hostCallbackHolder,
                    host.getAccountLogin(),
                    host.getRegToken(),
                    host.getCode(),
                    this
            );
            host.showProgress();
        }

        @NonNull
        @Override
        protected DataManager.ConfirmNewPhoneListener getCallHandler(@NonNull final ConfirmNewPhoneFragment fragment) {
            return new DataManager.ConfirmNewPhoneListener() {
                @Override
                public void onNewPhoneConfirmed(String phone) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.submitNewPhone(phone);
                    }
                }

                @Override
                public void onNewPhoneError(RequestError requestError) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // Clears the code field, so the next attempt starts from an empty input.
                        fragment.getCodeInput().setText(null);
                        fragment.handleRequestError(requestError);
                        if (requestError.getType() == RequestError.Type.ATTEMPTS_EXCEEDED) {
                            // After too many attempts the screen returns to the first step instead
                            // of allowing further input.
                            fragment.getSettingsInterface().returnToFirstStep();
                        }
                    }
                }
            };
        }
    }
}
