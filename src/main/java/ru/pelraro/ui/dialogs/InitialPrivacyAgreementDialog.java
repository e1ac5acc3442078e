/*
 * Shows a non-cancelable, untitled agreement screen with accept and cancel buttons, a newsletter
 * checkbox and a message that links to the terms and the policy. onViewCreated binds these parts
 * and sets the checkbox field, which onAccept reads later. Accept records the agreement through
 * LicenseAgreementManager, updates data-manager settings and dismisses; cancel turns sync on and
 * finishes the activity's affinity group. Link taps come back through onUrlSelected, which
 * compares the URL with the configuration to log a terms or policy click. Each action logs a
 * LicenseAgreement_Action event unless the context is a DummyContext.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.ReceiveNewslettersEvaluator;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.util.LicenseAgreementManager;
import ru.pelraro.util.span.OpenUrlSpan;
import ru.pelraro.utils.Locator;

public class InitialPrivacyAgreementDialog extends DialogFragment implements OpenUrlSpan.UrlSelectionListener {
    private CheckBox newsletterCheckBox;

    public static InitialPrivacyAgreementDialog newInstance() {
        return new InitialPrivacyAgreementDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside touches cannot close it, so the user must accept or cancel.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.initial_privacy_agreement_dialog, container, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindMessage(view);
        bindAcceptButton(view);
        bindCancelButton(view);
        // Sets newsletterCheckBox, which the accept handler reads on every click.
        bindNewsletterCheckbox(view);
        adjustMinimumWidth(view);
    }

    private void bindNewsletterCheckbox(View view) {
        newsletterCheckBox = (CheckBox) view.findViewById(R.id.receive_newsletters_checkbox);
        FontTextView receiveNewslettersCheckboxText = (FontTextView) view.findViewById(R.id.receive_newsletters_checkbox_text);
        // Tapping the label also toggles the box, so the whole text acts as part of the checkbox.
        receiveNewslettersCheckboxText.setClickableStyle(true);
        receiveNewslettersCheckboxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsletterCheckBox.toggle();
            }
        });
    }

    private void bindAcceptButton(View rootView) {
        View acceptBtn = rootView.findViewById(R.id.accept_btn);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the checkbox state as the analytics parameter; onAccept reads the box
                // again for the stored setting.
                onAccept(newsletterCheckBox.isChecked());
            }
        });
    }

    private void bindCancelButton(View rootView) {
        View cancelBtn = rootView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    private void bindMessage(View view) {
        TextView messageTv = (TextView) view.findViewById(R.id.message);
        Context appContext = getContext().getApplicationContext();
        String licenseTerms = getString(R.string.license_terms_of_use);
        String privacyPolicy = getString(R.string.license_privacy_policy);
        // The two link texts are put into the message template before their positions are searched
        // for.
        String fullMessage = String.format(getString(R.string.initial_agreement_message), licenseTerms, privacyPolicy);

        Configuration configuration = ConfigurationRepository.getInstance(getContext()).getConfiguration();

        // indexOf finds only the first occurrence, and the template must contain both texts
        // verbatim; otherwise the -1 offset would give setSpan a negative start.
        int licenseTermsOffset = fullMessage.indexOf(licenseTerms);
        int privacyPolicyOffset = fullMessage.indexOf(privacyPolicy);
        Spannable spannableString = Spannable.Factory.getInstance().newSpannable(fullMessage);
        // The terms link opens the licence URL and the policy link opens the help URL; onUrlSelected
        // relies on the same pairing to tell the clicks apart.
        spannableString.setSpan(new OpenUrlSpan(appContext, configuration.getLicenseUrl(), this),
                licenseTermsOffset,
                licenseTermsOffset + licenseTerms.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new OpenUrlSpan(appContext, configuration.getHelpUrl(), this),
                privacyPolicyOffset,
                privacyPolicyOffset + privacyPolicy.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageTv.setText(spannableString);
        // LinkMovementMethod makes the spans respond to taps; without it the links would show but
        // not open.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void adjustMinimumWidth(View layout) {
        // When the layout's minimum width exceeds the screen width, the minimum drops to 0 so the
        // dialog can fit; for example, an 800 px minimum on a 720 px screen becomes 0.
        if (layout.getMinimumWidth() > getResources().getDisplayMetrics().widthPixels) {
            layout.setMinimumWidth(0);
        }
    }

    @Analytics
    private void onAccept(@Analytics.Param Boolean receiveNewsAgreed) {
        Locator.from(getContext()).locate(LicenseAgreementManager.class).notifyAccepted();
        DataManager dataManager = CommonDataManager.getInstance(getContext());
        dataManager.setSyncEnabled(true);
        dataManager.setLastSyncDate(ConfigurationRepository.getInstance(getContext()).getConfiguration().getExpirationDate());
        // The checkbox state is stored through setAutoSync, while sync is switched on whatever the
        // choice.
        dataManager.setAutoSync(newsletterCheckBox.isChecked());
        // Dismissal comes before logging, which still uses getActivity afterwards.
        dismiss();
        Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Accept"));
        ReceiveNewslettersEvaluator evaluator = new ReceiveNewslettersEvaluator();
        // The evaluator maps the checkbox value to the contact parameter, and its abort result
        // suppresses the event when true.
        params.put("contact", String.valueOf(evaluator.evaluate(receiveNewsAgreed)));
        boolean aborted = evaluator.abort();
        if (!(context instanceof DummyContext || aborted)) {
            AnalyticsLogger.getEventLogger(context).logEvent("LicenseAgreement_Action", params);
        }
    }

    @Analytics
    private void onCancel() {
        // Sync is enabled even on refusal, just before finishAffinity closes this activity and
        // those below it with the same affinity.
        CommonDataManager.getInstance(getContext()).setSyncEnabled(true);
        getActivity().finishAffinity();
        Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Cancel"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("LicenseAgreement_Action", params);
        }
    }

    @Override
    public void onUrlSelected(@NonNull String url) {
        Configuration configuration = ConfigurationRepository.getInstance(getContext()).getConfiguration();
        // The help URL is checked first, so if both configured URLs were equal, every link click
        // would be logged as a policy click.
        if (url.equals(configuration.getHelpUrl())) {
            logPolicyClick();
        } else if (url.equals(configuration.getLicenseUrl())) {
            logTermsClick();
        }
    }

    /**
     * Uses the same event name as accept and cancel, told apart only by the Action value.
     */
    @Analytics
    private void logTermsClick() {
        Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("terms"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("LicenseAgreement_Action", params);
        }
    }

    @Analytics
    private void logPolicyClick() {
        Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("policy"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("LicenseAgreement_Action", params);
        }
    }
}
