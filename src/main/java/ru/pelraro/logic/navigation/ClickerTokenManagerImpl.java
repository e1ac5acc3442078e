/*
 * Caches a clicker token per account in the account manager's user data under three keys: the
 * token, its ttl in seconds, and the millisecond time it was stored. getToken returns the cached
 * token only while it is fresh. Otherwise it starts an asynchronous server request and returns
 * null at once, so a caller sees the token only on a later call after the request completes.
 * requestToken checks freshness again, which keeps a fresh token from being fetched twice.
 */
package ru.pelraro.logic.navigation;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.RequestClickerTokenCommand;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.Locator;

public class ClickerTokenManagerImpl implements ClickerTokenManager {

    /**
     * These three user-data keys are written together by storeToken and read by isTokenFresh and
     * getToken.
     */
    private static final String KEY_CLICKER_TOKEN = "clicker_token";
    private static final String KEY_CLICKER_TOKEN_TTL = "clicker_token_ttl";
    private static final String KEY_CLICKER_TOKEN_UPDATED = "clicker_token_updated";

    private Context context;

    public ClickerTokenManagerImpl(Context context) {
        this.context = context;
    }

    public static ClickerTokenManager from(Context context) {
        return Locator.from(context).locate(ClickerTokenManager.class);
    }

    @Nullable
    @Override
    public String getToken(String login) {
        // The account is rebuilt from the login and the fixed account type. It must match the
        // account that already holds the user data.
        Account account = new Account(login, "com.my.mail");
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        if (isTokenFresh(account, accountManager)) {
            return accountManager.getUserData(account, KEY_CLICKER_TOKEN);
        } else {
            // A missing or expired token is never returned. The request runs in the background,
            // and this call yields null.
            requestToken(login);
            return null;
        }
    }

    /**
     * Checks whether a token is actual for a given {@code account}.
     *
     * @param account an account to check for
     * @return true if a token is fresh or false otherwise
     */
    private boolean isTokenFresh(Account account, AccountManagerWrapper accountManager) {
        String tokenUpdated = accountManager.getUserData(account, KEY_CLICKER_TOKEN_UPDATED);
        // A missing update time means no token was ever stored for this account, so it counts as
        // stale.
        if (TextUtils.isEmpty(tokenUpdated)) {
            return false;
        } else {
            // The stored time is in milliseconds and the ttl in seconds. For example, an update at
            // 1,000,000 ms with a ttl of 3600 gives 1,000,000 + 3,600,000 = 4,600,000. The token
            // stays fresh while the clock reads less than that.
            long expiresAt = Long.parseLong(tokenUpdated) +
                    TimeUnit.SECONDS.toMillis(Long.parseLong(accountManager.getUserData(account, KEY_CLICKER_TOKEN_TTL)));
            return expiresAt > System.currentTimeMillis();
        }
    }

    @Override
    public void requestToken(String login) {
        final Account account = new Account(login, "com.my.mail");
        final AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        // A direct call while the token is still fresh does nothing.
        if (!isTokenFresh(account, accountManager)) {
            FolderState state = MailboxContextUtil.asFolderState(BaseMailboxContext.createFromAccount(account, context));
            // The token command runs inside a DependentStatusCmd built for this login and the
            // account's mailbox folder state.
            DependentStatusCmd status = new DependentStatusCmd(context, RequestClickerTokenCommand.class, login, state);
            status.addCommand(new RequestClickerTokenCommand(context, new ServerCommandEmailParams(login, state)));
            // The request arbiter executes the command, and the result is observed on the default
            // scheduler.
            status.execute(Locator.locate(context, RequestArbiter.class))
                    .observe(Schedulers.defaultScheduler(), new ObservableFuture.Observer<Object>() {

                        @Override
                        public void onDone(Object value) {
                            // Only an OK status is stored. Any other status leaves the old values
                            // in place, so the token stays stale and the next getToken asks again.
                            if (ServerCommandBase.statusOK(value)) {
                                RequestClickerTokenCommand.Result result = (RequestClickerTokenCommand.Result) ((CommandStatus.OK) value).getData();
                                storeToken(account, accountManager, result);
                            }
                        }

                        private void storeToken(Account account, AccountManagerWrapper accountManager, RequestClickerTokenCommand.Result result) {
                            accountManager.setUserData(account, KEY_CLICKER_TOKEN, result.getToken());
                            accountManager.setUserData(account, KEY_CLICKER_TOKEN_TTL, String.valueOf(result.getTtl()));
                            // The update time is the local clock at the moment the response is
                            // handled, not the server's issue time. The ttl is counted from this
                            // point.
                            accountManager.setUserData(account, KEY_CLICKER_TOKEN_UPDATED, String.valueOf(System.currentTimeMillis()));
                        }

                        // Errors and cancellation store nothing. A later getToken or requestToken
                        // issues a new request.
                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
        }
    }

}
