/*
 * Sends events to Flurry and keeps the Flurry user id in step with the logged-in mail account. The
 * id is first applied from the saved login at construction. It is applied again from the data
 * manager's current login once that manager is initialized, right away if it already is, otherwise
 * from an init listener. Each account added afterwards applies it once more.
 */
package ru.pelraro.util.analytics.logger;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import ru.pelraro.analytics.StubRadarEventLoggerWithLimitation;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.InitializedDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FlurryEventLoggerImpl", logLevel = Level.D)
public class FlurryEventLoggerImpl extends StubRadarEventLoggerWithLimitation {

    private final static Log log = Log.getLog(FlurryEventLoggerImpl.class);

    private final Context context;
    /**
     * Only additions change the id; removing an account leaves the last applied id in place.
     */
    private final DataManager.AccountsChangeListener accountsListener = new DataManager.AccountsChangeListener() {
        @Override
        public void onAccountAdded(@NonNull MailboxProfile profile) {
            applyUserId(profile.getLogin());
        }

        @Override
        public void onAccountRemoved(@NonNull MailboxProfile profile) {
        }
    };

    private final InitializedDataManager.InitDataManagerListener initListener = new InitializedDataManager.InitDataManagerListener() {

        @Override
        public void onInit() {
            initWithManager(CommonDataManager.getInstance(context));
        }
    };


    public FlurryEventLoggerImpl(Context context) {
        // 10 is the value handed to the limiting base class.
        super(10);
        this.context = context;
        applyUserId(CommonDataManager.getSavedLogin(context));
        // Exception capture and the agent's own log are switched off where the agent is built
        // (SetUpApplicationEventAnalytics): Flurry 12 takes them only from FlurryAgent.Builder.
        CommonDataManager dataManager = CommonDataManager.getInstance(this.context);
        if (dataManager.isInitializationFinished()) {
            initWithManager(dataManager);
        } else {
            InitializedDataManager.getInstance(context).addInitListener(initListener);
        }
    }

    /**
     * Synchronized on this logger, so its calls into FlurryAgent.logEvent never run at the same
     * time.
     */
    @Override
    public synchronized void logLimitedEvent(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    @Override
    public void startSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    @Override
    public void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * Registers the accounts listener and then applies the current login, which may replace the id
     * set from the saved login in the constructor.
     */
    public void initWithManager(CommonDataManager dataManager) {
        String login = dataManager.getCurrentLogin();
        dataManager.addAccountsChangeListener(accountsListener);
        applyUserId(login);
    }

    /**
     * Empty or null logins are skipped, keeping the previous id. The id sent to Flurry is not the
     * login itself but the value stored under the user-id key on the matching mail account.
     */
    private void applyUserId(String login) {
        if (!TextUtils.isEmpty(login)) {
            log.i("Set UserId for login : " + login);
            Account account = new Account(login, "com.my.mail");
            AccountManagerWrapper wrapper = Authenticator.getAccountManagerWrapper(context);
            String userId = wrapper.peekAuthToken(account, "account_key_user_id");
            FlurryAgent.setUserId(userId);
        }
    }
}
