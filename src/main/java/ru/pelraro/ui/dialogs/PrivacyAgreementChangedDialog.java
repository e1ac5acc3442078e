/*
 * Shows a non-cancelable, untitled dialog asking the user to accept changed licence terms and,
 * when sync is not already running, to choose whether to receive newsletters. The message spans
 * link the terms, policy and summary text to configured URLs and report clicks back through
 * onUrlSelected for analytics. The newsletter section's visibility is saved with the instance
 * state. On recreation, that saved flag turns sync off before the view binding checks whether sync
 * is running. Accept requires the licence checkbox. It posts a SetupPrivacyAgreementEvent, and
 * also a ReceiveNewslettersAccessEvent when the newsletter section is shown. Both events work on
 * the active mailbox profiles through the data manager.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.ReceiveNewslettersEvaluator;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.util.LicenseAgreementManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.span.OpenUrlSpan;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "PrivacyAgreementChangedDialog", logLevel = Level.D)
public class PrivacyAgreementChangedDialog extends AbstractAccessDialogFragment implements OpenUrlSpan.UrlSelectionListener {
    private static final Log log = Log.getLog(PrivacyAgreementChangedDialog.class);

    /**
     * View references are filled in onViewCreated by the bind methods and read later by click
     * listeners and onSaveInstanceState.
     */
    private CheckBox licenseCheckBox;
    private CheckBox newslettersCheckBox;
    private FontTextView necessaryAcceptText;
    private LinearLayout newslettersContainer;

    public static PrivacyAgreementChangedDialog create() {
        return new PrivacyAgreementChangedDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacy_agreement_changed_dialog, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs before bindNewslettersViews, so that method's isSyncRunning check sees sync
        // already disabled whenever the newsletter section was visible before recreation.
        if (wasNewslettersVisible(savedInstanceState)) {
            CommonDataManager.getInstance(getContext()).setSyncEnabled(false);
        }

        setupPrivacyMessage(view);
        setupSummaryMessage(view);

        // The accept listener reads licenseCheckBox and necessaryAcceptText only when clicked, so
        // binding it before bindLicenseViews assigns them is fine.
        bindAcceptButton(view);
        bindLicenseViews(view);
        bindNewslettersViews(view);

        fixMinimumWidth(view);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is read back by wasNewslettersVisible on the next onViewCreated.
        outState.putBoolean("is_visible_receive_newsletters", newslettersContainer.getVisibility() == View.VISIBLE);
    }

    private void bindLicenseViews(View rootView) {
        necessaryAcceptText = (FontTextView) rootView.findViewById(R.id.necessary_accept_agreement_text);
        licenseCheckBox = (CheckBox) rootView.findViewById(R.id.license_checkbox);
        FontTextView checkBoxText = (FontTextView) rootView.findViewById(R.id.license_checkbox_text);
        checkBoxText.setPressedStateEnabled(true);
        // Tapping the label toggles the checkbox, so the text acts as part of the control.
        checkBoxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenseCheckBox.toggle();
            }
        });
    }

    private void bindNewslettersViews(View rootView) {
        newslettersContainer = (LinearLayout) rootView.findViewById(R.id.receive_newsletters_container);
        newslettersCheckBox = (CheckBox) newslettersContainer.findViewById(R.id.receive_newsletters_checkbox);
        FontTextView newslettersCheckBoxText = (FontTextView) newslettersContainer.findViewById(R.id.receive_newsletters_checkbox_text);
        newslettersCheckBoxText.setPressedStateEnabled(true);
        newslettersCheckBoxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newslettersCheckBox.toggle();
            }
        });

        DataManager dataManager = CommonDataManager.getInstance(getContext());
        // When sync is running, the title and container are hidden. submitAcceptance then skips
        // the newsletter choice and its event, and the saved visibility flag is false. Otherwise
        // sync is enabled here.
        if (dataManager.isSyncRunning()) {
            rootView.findViewById(R.id.receive_newsletters_title).setVisibility(View.GONE);
            newslettersContainer.setVisibility(View.GONE);
        } else {
            dataManager.setSyncEnabled(true);
        }
    }

    private void bindAcceptButton(View rootView) {
        rootView.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the licence checkbox nothing is submitted; the first failed tap reveals
                // the notice, and later taps leave it as is.
                if (licenseCheckBox.isChecked()) {
                    submitAcceptance();
                } else if (necessaryAcceptText.getVisibility() != View.VISIBLE) {
                    necessaryAcceptText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupPrivacyMessage(View rootView) {
        TextView message = (TextView) rootView.findViewById(R.id.message);
        String termsText = getString(R.string.license_terms);
        String policyText = getString(R.string.license_privacy_policy);
        String messageText = String.format(getString(R.string.license_changes_message),
                termsText,
                policyText,
                getString(R.string.license_accept));

        Context appContext = getContext().getApplicationContext();

        final Configuration configuration = ConfigurationRepository.getInstance(appContext).getConfiguration();
        // indexOf finds the first occurrence of each phrase in the formatted message. For example,
        // in "Read Terms and Policy", "Terms" starts at 5, so its span covers 5 to 10.
        int termsIndex = messageText.indexOf(termsText);
        int policyIndex = messageText.indexOf(policyText);
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(messageText);
        // Terms text opens the licence URL and the policy text the help URL; onUrlSelected maps
        // clicks back by these same URLs.
        spannable.setSpan(new OpenUrlSpan(appContext, configuration.getLicenseUrl(), this), termsIndex, termsIndex + termsText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new OpenUrlSpan(appContext, configuration.getHelpUrl(), this), policyIndex, policyIndex + policyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        message.setText(spannable);
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupSummaryMessage(View rootView) {
        TextView summaryText = (TextView) rootView.findViewById(R.id.license_summary_message);

        String hereText = getString(R.string.license_here);
        // The "here" text is appended last, so the link span runs from summary.length() -
        // hereText.length() to the end. For example, "Changes here" (12 chars) with "here" (4)
        // gives 8 to 12.
        String summary = getString(R.string.license_change_high_level_summary) + " " + hereText;
        Context appContext = getContext().getApplicationContext();
        String termsUrl = ConfigurationRepository.getInstance(appContext).getConfiguration().getTermsUrl();

        // With no terms URL configured, there is nothing to link, so the summary is hidden
        // entirely.
        if (!TextUtils.isEmpty(termsUrl)) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(summary);
            spannable.setSpan(new OpenUrlSpan(appContext, termsUrl, this), summary.length() - hereText.length(), summary.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            summaryText.setText(spannable);
            summaryText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            summaryText.setVisibility(View.GONE);
        }
    }

    private boolean wasNewslettersVisible(@Nullable Bundle savedInstanceState) {
        // A fresh show (null bundle) or a missing key counts as not visible.
        return savedInstanceState != null && savedInstanceState.getBoolean("is_visible_receive_newsletters", false);
    }

    private void fixMinimumWidth(View rootView) {
        // Drops the layout's minimum width to 0 when it is wider than the screen, so the dialog is
        // not forced beyond the display.
        if (rootView.getMinimumWidth() > getResources().getDisplayMetrics().widthPixels) {
            rootView.setMinimumWidth(0);
        }
    }

    @Analytics
    private void submitAcceptance() {
        // The agreement event is posted first and the newsletter event second. The newsletter
        // choice is sent and logged only when its section was shown.
        getAccessorComponent().postEvent(new SetupPrivacyAgreementEvent(this));
        if (newslettersContainer.getVisibility() == View.VISIBLE) {
            logNewslettersChoice(newslettersCheckBox.isChecked());
            getAccessorComponent().postEvent(new ReceiveNewslettersAccessEvent(this, newslettersCheckBox.isChecked()));
        }
        dismiss();

        FragmentActivity activity = getActivity();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("Accept"));
        if(!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("LicenseAgreementPrompt_Action", parameters);
        }
    }

    @Analytics
    private void logNewslettersChoice(@Analytics.Param Boolean isChecked) {
        FragmentActivity activity = getActivity();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("Accept"));
        ReceiveNewslettersEvaluator evaluator = new ReceiveNewslettersEvaluator();
        // The "contact" value comes from evaluate for the checked state; abort is read afterwards
        // from the same evaluator.
        parameters.put("contact", String.valueOf(evaluator.evaluate(isChecked)));
        boolean aborted = evaluator.abort();
        // The event is logged only when the evaluator does not hold it back.
        if(!((Object) activity instanceof DummyContext) && !aborted) {
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("LicenseAgreement_Action", parameters);
        }
    }

    @Override
    public void onUrlSelected(@NonNull String url) {
        Configuration configuration = ConfigurationRepository.getInstance(getContext()).getConfiguration();
        // The URLs are compared in order terms, policy, here, and only the first match is logged.
        // A URL matching none of them logs nothing.
        if (url.equals(configuration.getLicenseUrl())) {
            logTermsClick();
        } else if (url.equals(configuration.getHelpUrl())) {
            logPolicyClick();
        } else if (url.equals(configuration.getTermsUrl())) {
            logHereClick();
        }
    }

    @Analytics
    private void logTermsClick() {
        FragmentActivity activity = getActivity();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("terms"));
        if(!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("LicenseAgreementPrompt_Action", parameters);
        }
    }

    @Analytics
    private void logPolicyClick() {
        FragmentActivity activity = getActivity();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("policy"));
        if(!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("LicenseAgreementPrompt_Action", parameters);
        }
    }

    @Analytics
    private void logHereClick() {
        FragmentActivity activity = getActivity();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("here"));
        if(!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("LicenseAgreementPrompt_Action", parameters);
        }
    }

    private static class ReceiveNewslettersAccessEvent extends FragmentAccessEvent<PrivacyAgreementChangedDialog, EmptyCallHandler> {
        private static final long serialVersionUID = 9067295857469948043L;
        /**
         * The checkbox state captured when Accept was pressed, so later changes to the view do not
         * affect the request.
         */
        private final boolean mIsAcceptReceiveNewsletter;

        ReceiveNewslettersAccessEvent(PrivacyAgreementChangedDialog owner, boolean isAcceptReceiveNewsletter) {
            super(owner);
            mIsAcceptReceiveNewsletter = isAcceptReceiveNewsletter;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // getDataManagerOrThrow raises the access exception when the data manager is
            // unavailable, so no profile is touched in that case.
            final CommonDataManager dataManager = getDataManagerOrThrow();
            Collection<MailboxProfile> profiles = dataManager.getActiveProfiles();
            for (final MailboxProfile profile : profiles) {
                final String profileLogin = profile.getLogin();
                // Profiles that are not synced are skipped with a warning and get no newsletter
                // request.
                if (!dataManager.isProfileSynced(profile)) {
                    log.w("Profile with login = " + profileLogin + " is invalid or not supported receive newsletters feature");

                    continue;
                }

                dataManager.agreeReceiveNewsletters(accessCallBackHolder, profileLogin, mIsAcceptReceiveNewsletter, new DataManager.Callback<DataManager.AgreeReceiveNewslettersListener>() {
                    @Override
                    public void handle(DataManager.Call<DataManager.AgreeReceiveNewslettersListener> listenerCall) {
                        listenerCall.deliver(new DataManager.AgreeReceiveNewslettersListener() {
                            @Override
                            public void onNewslettersAgreed() {
                                // On success, notifications follow the user's choice, while the
                                // account is enabled regardless of it. Failure is ignored.
                                dataManager.setNotificationsEnabled(profileLogin, mIsAcceptReceiveNewsletter);
                                dataManager.setAccountEnabled(profileLogin, true);
                            }

                            @Override
                            public void onNewslettersAgreeFailed() {
                            }
                        });
                    }
                });
            }
            // Called once the loop has issued every request, not from the listeners, so the event
            // completes without waiting for their results.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull PrivacyAgreementChangedDialog owner) {
            return new EmptyCallHandler();
        }
    }

    private static class SetupPrivacyAgreementEvent extends FragmentAccessEvent<PrivacyAgreementChangedDialog, EmptyCallHandler> {
        private static final long serialVersionUID = -4012242893933452234L;

        SetupPrivacyAgreementEvent(PrivacyAgreementChangedDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The licence manager is told about acceptance before any profile is changed, and the
            // last sync date is set to the current time.
            Locator.from(getAppContextOrThrow()).locate(LicenseAgreementManager.class).notifyAccepted();
            CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.setLastSyncDate(new Date());

            Collection<MailboxProfile> profiles = dataManager.getActiveProfiles();
            for (MailboxProfile profile : profiles) {
                // Only valid profiles get their mailbox context enabled; invalid ones are skipped
                // with a warning.
                if (dataManager.isProfileValid(profile)) {
                    dataManager.setContextEnabled(new BaseMailboxContext(profile), true);
                } else {
                    log.w("Profile with login = " + profile.getLogin() + " is invalid or not supported receive newsletters feature");
                }
            }
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull PrivacyAgreementChangedDialog owner) {
            return new EmptyCallHandler();
        }
    }
}
