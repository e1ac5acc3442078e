/*
 * Shows the account's phone number, avatar and network background, and lets the user start a phone
 * change. The change button posts a RequestPhoneCodeEvent, whose access step calls verifyAccount
 * for the account login and shows progress. Its listener hides the progress and re-enables the
 * button. While the fragment is still added, it then either opens the phone confirmation with the
 * returned login, code and state, or hands the error to handleRequestError. The phone text is read
 * again on each resume.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import ru.pelraro.ui.BackgroundFromNetworkSetter;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccountPhoneFragment")
public class AccountPhoneFragment extends BasePhoneFragment {

    /**
     * Held in a field so the event callbacks can enable it again.
     */
    private View changePhoneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params set on the XML root are not applied.
        final View view = inflater.inflate(R.layout.account_phone_settings, null);
        bindAccountInfo(view);
        loadAvatar(view);
        changePhoneButton = view.findViewById(R.id.change_phone_button);
        changePhoneButton.setOnClickListener(clickListener);
        BackgroundFromNetworkSetter.create(getActivity(), (ImageView) view.findViewById(R.id.picture_background), R.color.color_bg_placeholder)
                .apply();
        return view;
    }

    protected void showPhone(View view) {
        final TextView phone = (TextView) view.findViewById(R.id.phone);
        phone.setText(getPhoneNumber());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the phone on every resume, rather than once in onCreateView, keeps the text
        // current whenever the fragment returns to the foreground.
        showPhone(getView());
    }

    @Override
    protected String getPhoneNumber() {
        return AccountPhoneSettingsActivity.getAccountPhone(getActivity(), getAccountLogin());
    }

    @Analytics
    private void onChangePhoneClicked() {
        // The request is sent only when checkNetworkAvailable returns true, but the analytics
        // event below is logged either way.
        if (checkNetworkAvailable(R.string.no_internet_request_code)) {
            // The button stays disabled until the completion or error callback enables it again.
            changePhoneButton.setEnabled(false);
            getAccessorComponent().postEvent(new RequestPhoneCodeEvent(this));
        }
        Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("ConfirmOld_RequestCode"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("PhoneNumber_Action",
                    params);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onChangePhoneClicked();
        }
    };

    private static class RequestPhoneCodeEvent extends FragmentAccessEvent<AccountPhoneFragment, DataManager.AccountActionListener> {

        /**
         * Fixed version id for the event's serialized form.
         */
        private static final long serialVersionUID = 7265814342663981031L;

        protected RequestPhoneCodeEvent(AccountPhoneFragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        protected DataManager.AccountActionListener getCallHandler(@NonNull final AccountPhoneFragment fragment) {
            return new DataManager.AccountActionListener() {
                @Override
                public void onAccountActionCompleted(String login, int code, int state) {
                    // Progress is hidden before the isAdded check, so it is cleared even after the
                    // fragment has been detached; the button and navigation are touched only while
                    // the fragment is attached.
                    fragment.hideProgress();
                    if (!fragment.isAdded()) {
                        return;
                    }
                    fragment.changePhoneButton.setEnabled(true);
                    fragment.getSettingsInterface().showConfirmPhone(login, code, state);
                }

                @Override
                public void onAccountActionError(RequestError error) {
                    fragment.hideProgress();
                    if (!fragment.isAdded()) {
                        return;
                    }
                    fragment.changePhoneButton.setEnabled(true);
                    fragment.handleRequestError(error);
                }
            };
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // If getOwnerOrThrow throws AccessibilityException, verifyAccount is not called and no
            // progress is shown. Progress appears only after the request has been issued, with
            // this event passed along to it.
            final AccountPhoneFragment fragment = getOwnerOrThrow();
            getDataManagerOrThrow().verifyAccount(holder, fragment.getAccountLogin(), this);
            fragment.showProgress();
        }
    }
}
