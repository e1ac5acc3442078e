/*
 * Sends events to MyTracker and fills its tracker params from the device's mail accounts. The
 * constructor creates and initializes the tracker with those params. It then registers an accounts
 * listener, either at once or after data-manager initialization, and each account added afterwards
 * rebuilds the params from all accounts. Events also get extra parameters from a provider that
 * starts empty and that callers reach through getParamsProvider.
 */
package ru.pelraro.util.analytics.logger;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.my.mail.R;
import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerParams;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.analytics.StubRadarEventLogger;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.InitializedDataManager;
import ru.pelraro.utils.PhoneUtils;

public class MyTrackerEventLogger extends StubRadarEventLogger {

    private final Context context;
    private final DataManager.AccountsChangeListener accountsListener = new DataManager.AccountsChangeListener() {
        @Override
        public void onAccountAdded(@NonNull MailboxProfile profile) {
            // Rebuilds params from every account of the mail type, not only the added profile.
            configureTrackerParams(context);
        }

        @Override
        public void onAccountRemoved(@NonNull MailboxProfile profile) {
        }
    };

    private final InitializedDataManager.InitDataManagerListener initListener = new InitializedDataManager.InitDataManagerListener() {
        @Override
        public void onInit() {
            registerAccountsListener(CommonDataManager.getInstance(context));
        }
    };

    /**
     * Starts empty, so events carry no extra keys until something is added through
     * getParamsProvider.
     */
    private final AdditionalAnalyticsParamsProvider paramsProvider = AdditionalAnalyticsParamsProvider.createEmpty();


    public MyTrackerEventLogger(Application application) {
        context = application.getApplicationContext();
        MyTracker.createTracker(context.getResources().getString(R.string.adman_install_tracker_app_id), application);
        configureTrackerParams(context);
        MyTracker.setDebugMode(false);
        MyTracker.initTracker();

        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        if (dataManager.isInitializationFinished()) {
            registerAccountsListener(dataManager);
        } else {
            InitializedDataManager.getInstance(application).addInitListener(initListener);
        }
    }

    public AdditionalAnalyticsParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        MyTracker.trackEvent(eventName, addAdditionalParams(params));
    }

    /**
     * Copies the caller's map before merging, so unlike EventLoggerImpl the caller's map stays
     * unchanged. Provider values overwrite caller keys of the same name.
     */
    private Map<String, String> addAdditionalParams(Map<String, String> params) {
        Map<String, String> result = new HashMap<String, String>(params);
        paramsProvider.appendTo(result);
        return result;
    }

    @Override
    public void startSession(Context context) {
        // The context must be an Activity; any other Context fails the cast with
        // ClassCastException.
        MyTracker.onStartActivity((Activity) context);
    }

    @Override
    public void endSession(Context context) {
        MyTracker.onStopActivity((Activity) context);
    }

    public void registerAccountsListener(CommonDataManager dataManager) {
        dataManager.addAccountsChangeListener(accountsListener);
    }

    /**
     * The vendor package and launch tracking are set on every call, even with no accounts, in
     * which case the email, phone and id lists are left as they were. Otherwise three arrays are
     * filled by the same index, so entry i of each belongs to account i. With two accounts, for
     * example, the tracker gets two emails, two phones and two ids.
     */
    private void configureTrackerParams(Context context) {
        final AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        final Account[] accountsByType = accountManagerWrapper.getAccountsByType("com.my.mail");
        final MyTrackerParams params = MyTracker.getTrackerParams();
        params.setDefaultVendorAppPackage();
        params.setTrackingLaunchEnabled(true);
        if (accountsByType.length == 0) {
            return;
        }
        final String[] emails = new String[accountsByType.length];
        final String[] phones = new String[accountsByType.length];
        final String[] ids = new String[accountsByType.length];

        for (int i = 0; i < accountsByType.length; ++i) {
            emails[i] = accountsByType[i].name;
            phones[i] = getPhone(accountManagerWrapper, accountsByType[i]);
            ids[i] = getUserId(accountManagerWrapper, accountsByType[i]);
        }
        params.setEmails(emails);
        params.setPhones(phones);
        params.setCustomUserIds(ids);
    }

    private static String getPhone(AccountManagerWrapper accountManagerWrapper, Account account) {
        final String phone = accountManagerWrapper.peekAuthToken(account, "phone_number");
        return PhoneUtils.addPlusPrefix(phone);
    }

    private static String getUserId(AccountManagerWrapper accountManagerWrapper, Account account) {
        return accountManagerWrapper.peekAuthToken(account, "account_key_user_id");
    }
}
