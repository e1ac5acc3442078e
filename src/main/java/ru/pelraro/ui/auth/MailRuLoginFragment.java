/*
 * Login screen that, for a non-empty login, schedules a session restore and runs
 * CheckProviderInfoCredentialsTask before the usual authentication. The task is given this
 * fragment as its callback. When a success bundle carries a check result, that result decides the
 * outcome: IMAP success, a toast, a retry through the base sender, or an error. The success, toast
 * and error paths each also log an Auth_Done_Action or Auth_Failed_Action event. The events are
 * built from intent extras, the used domains and an auth-type classification.
 */
package ru.pelraro.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.MailLoginFragment;
import ru.pelraro.auth.Message;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.imap.CheckProviderInfoCredentialsTask;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.UsedDomainsEvaluator;
import ru.pelraro.logic.navigation.restoreauth.LoginParams;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.logic.navigation.restoreauth.ServiceChooserParams;
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper;
import ru.pelraro.serverapi.AuthTokenAnalyticsClassifier;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailRuLoginFragment")
public class MailRuLoginFragment extends MailLoginFragment {

    public static MailRuLoginFragment newInstance(String login, Bundle extraData) {
        MailRuLoginFragment fr = new MailRuLoginFragment();
        fr.initArguments(login, extraData);
        return fr;
    }

    /**
     * With a login, a restore aimed at that login is scheduled and the credentials are checked by
     * the task. With an empty or null login, only a service-chooser restore is scheduled and the
     * base class sends the message.
     */
    @Override
    public void sendAuthMessage(String login, String password, Authenticator.Type type, Bundle extraData) {
        Context context = getContext().getApplicationContext();
        SessionRestoreHelper restoreHelper = new SessionRestoreHelper(context);
        boolean hasMyMailAccount = AuthUtil.hasAccounts(context, "com.my.mail");
        if (!TextUtils.isEmpty(login)) {
            startSessionRestore(context, login, type, hasMyMailAccount);
            runTask(new CheckProviderInfoCredentialsTask(context, type, login, password, this, extraData));
        } else {
            restoreHelper.scheduleRestore(new ServiceChooserParams(hasMyMailAccount));
            super.sendAuthMessage(login, password, type, extraData);
        }
    }

    /**
     * Only logins that fromAccount maps to MAILRU or MAILRU_DEFAULT get a restore aimed at that
     * login, and any other service falls back to the chooser. Example: a login mapped to MAILRU
     * schedules LoginParams with MAILRU and the given auth type.
     */
    private void startSessionRestore(Context context, String login, Authenticator.Type type, boolean hasMyMailAccount) {
        SessionRestoreHelper restoreHelper = new SessionRestoreHelper(context);
        EmailServiceResources.MailServiceResources services = EmailServiceResources.MailServiceResources.fromAccount(login);
        List<EmailServiceResources.MailServiceResources> mailServicesNeeded = Arrays.asList(
                EmailServiceResources.MailServiceResources.MAILRU,
                EmailServiceResources.MailServiceResources.MAILRU_DEFAULT
        );
        if (mailServicesNeeded.contains(services)) {
            restoreHelper.scheduleRestore(new LoginParams(login, services, type, hasMyMailAccount));
        } else {
            restoreHelper.scheduleRestore(new ServiceChooserParams(hasMyMailAccount));
        }
    }

    @Override
    public void onAuthSucceeded(Bundle extraData) {
        // Without a check result, the bundle is treated as an ordinary success and passed to the
        // base class.
        String checkResult = extraData.getString("extra_check_result");
        if (checkResult == null) {
            super.onAuthSucceeded(extraData);
            return;
        }
        handleCheckResult(checkResult, extraData);
    }

    private void handleCheckResult(String checkResult, Bundle extraData) {
        String account = extraData != null ? extraData.getString("extra_account_requested_auth") : null;
        switch (checkResult) {
            case "check_result_ok":
                // Marks the account as IMAP before success handling, and that handling also logs
                // Auth_Done_Action.
                extraData.putString("extra_transport", MailboxProfile.TransportType.IMAP.toString());
                onAuthSuccess(account, extraData);
                break;
            case "check_result_invalid_credentials":
                // Invalid credentials show a toast, and the override below logs Auth_Failed_Action
                // with FailType fail.
                showToast(account);
                break;
            case "check_result_not_found_credentials":
            case "check_result_oauth_domain":
                // These results retry through the base sendAuthMessage rather than this class's
                // override. As a result, no new restore is scheduled and the credential check is
                // not run again.
                restartAuthWithCredentials(extraData);
                break;
            case "check_result_error":
                // A generic error has no session id and uses -1 as its code, and the override logs
                // FailType error.
                onAuthError(account, null, -1);
                break;
            // Unknown results are ignored and leave the screen as it is.
            default:
                break;
        }
    }

    @Override
    protected void handleAuthResult(Bundle authResult) {
        // A result carrying a pick-account bundle goes to account picking. Any other result,
        // including null, goes to the base class.
        if (authResult != null && authResult.containsKey("com.my.auth.PICK_ACCOUNT")) {
            startPickAccount(authResult);
        } else {
            super.handleAuthResult(authResult);
        }
    }

    private void restartAuthWithCredentials(Bundle data) {
        // The bundle must hold type as the exact name of an Authenticator.Type constant.
        // Enum.valueOf throws IllegalArgumentException for any other name and NullPointerException
        // when the value is absent.
        super.sendAuthMessage(
                data.getString("authAccount"),
                data.getString("password"),
                Authenticator.Type.valueOf(data.getString("type")),
                data.getBundle("extra_bundle_data")
        );
    }

    private void startPickAccount(Bundle data) {
        Bundle pickAccountPayload = data.getBundle("com.my.auth.PICK_ACCOUNT");
        // Hands the nested bundle to the message handler as START_PICK_ACCOUNT.
        getMessageHandler().onMessageHandle(new Message(Message.Id.START_PICK_ACCOUNT, pickAccountPayload));
    }

    @Override
    protected void onAuthError(final String authAccount, final String sessionId, final int errorCode) {
        // Base handling runs first, then the event is logged. The error and toast paths share
        // sendAuthFailedAnalytics and differ only in FailType.
        super.onAuthError(authAccount, sessionId, errorCode);
        sendAuthFailedAnalytics(new MailboxProfile(authAccount), classifyAuthToken(authAccount), "error");
    }

    @Override
    protected void showToast(final String account) {
        super.showToast(account);
        sendAuthFailedAnalytics(new MailboxProfile(account), classifyAuthToken(account), "fail");
    }

    @Override
    protected void onAuthSuccess(final String authAccount, final Bundle bundleData) {
        super.onAuthSuccess(authAccount, bundleData);
        // A detached fragment has no activity, so success is still handled but no Auth_Done_Action
        // is logged.
        FragmentActivity context = getActivity();
        if (context != null) {
            // Restore details come from the ReturnParams in the activity's intent. The from value
            // is a plain intent extra and may be null.
            ReturnParams returnParams = ReturnParams.fromIntent(context.getIntent());
            String restoreName = ReturnParams.resolveName(returnParams);
            String isRestore = ReturnParams.resolveIsRestore(returnParams);
            String hasAccounts = ReturnParams.resolveHasAccounts(returnParams);
            String from = context.getIntent().getStringExtra("from");
            sendAuthDoneAnalytics(restoreName,
                    isRestore,
                    hasAccounts,
                    from,
                    new MailboxProfile(authAccount),
                    classifyAuthToken(authAccount)
            );
        }

    }

    private boolean isLoginExistingAccount() {
        // Defaults to false when the extra is missing. It feeds both the Retry parameter and the
        // pattern choice in classifyAuthToken.
        return getActivity().getIntent().getBooleanExtra("is_login_existing_account", false);
    }

    @Analytics
    private void sendAuthDoneAnalytics(@Analytics.Param String restoreType, @Analytics.Param String isRestore,
                                       @Analytics.Param String hasActiveAcc, @Analytics.Param String from, @Analytics.Param MailboxProfile profile,
                                       @Analytics.Param String authType) {
        FragmentActivity activity = getActivity();
        // LinkedHashMap keeps parameters in insertion order, and String.valueOf writes a null
        // value as the text null.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Retry", String.valueOf(isLoginExistingAccount()));
        params.put("RestoreType", String.valueOf(restoreType));
        params.put("IsRestore", String.valueOf(isRestore));
        params.put("HasActiveAcc", String.valueOf(hasActiveAcc));
        params.put("From", String.valueOf(from));
        UsedDomainsEvaluator domainsEvaluator = new UsedDomainsEvaluator(getUsedDomains());
        params.put("domain", String.valueOf(domainsEvaluator.evaluate(profile)));
        // The domain evaluator may veto sending the event
        boolean abortLogging = domainsEvaluator.isDomainUnknown();
        params.put("AuthType", String.valueOf(authType));
        // Casting to Object lets instanceof compile whatever the relation between DummyContext and
        // FragmentActivity. The event is dropped for a DummyContext activity or an unknown domain.
        if (!((Object) activity instanceof DummyContext) && !abortLogging) {
            AnalyticsLogger.getInstance(activity).logEvent("Auth_Done_Action", params);
        }

    }

    @Analytics
    private void sendAuthFailedAnalytics(@Analytics.Param MailboxProfile profile,
                                         @Analytics.Param String authType,
                                         @Analytics.Param String failType) {
        FragmentActivity activity = getActivity();
        // Carries the same Retry, domain and AuthType fields as the done event, plus FailType.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Retry", String.valueOf(isLoginExistingAccount()));
        UsedDomainsEvaluator domainsEvaluator = new UsedDomainsEvaluator(getUsedDomains());
        params.put("domain", String.valueOf(domainsEvaluator.evaluate(profile)));
        // The domain evaluator may veto sending the event
        boolean abortLogging = domainsEvaluator.isDomainUnknown();
        params.put("AuthType", String.valueOf(authType));
        params.put("FailType", String.valueOf(failType));
        if (!((Object) activity instanceof DummyContext) && !abortLogging) {
            AnalyticsLogger.getInstance(activity).logEvent("Auth_Failed_Action", params);
        }

    }

    /**
     * Retry logins use the OAuth suppress pattern and new logins use the new-login pattern. The
     * classifier's result becomes the AuthType parameter.
     */
    private String classifyAuthToken(String account) {
        Configuration configuration = ConfigurationRepository.getInstance(getContext()).getConfiguration();
        Pattern pattern;
        if (isLoginExistingAccount()) {
            pattern = configuration.getOAuthSuppressPattern();
        } else {
            pattern = configuration.getNewLoginSuppressedOauthPattern();
        }
        AuthTokenAnalyticsClassifier.PatternDependableClassifier classifier = new AuthTokenAnalyticsClassifier.PatternDependableClassifier(getContext(), pattern);
        return classifier.classify(account);
    }

    private Set<String> getUsedDomains() {
        // A fresh UsedDomainsEvaluator is built from these domains for every event.
        return CommonDataManager.getInstance(getContext()).getUsedDomains();
    }
}
