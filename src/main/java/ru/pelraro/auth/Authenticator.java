/*
 * Answers the account manager's requests for the "com.my.mail" account type, and is also called
 * directly by the login screens. To add an account or get a token, it takes the auth type from the
 * options, the stored "type" token or the login's domain. It then builds the matching strategy and
 * runs its login on the calling thread. Every strategy reports its finished request to
 * ResultCollector, which copies the tokens into the result. getAuthToken then saves them through
 * the shared wrapper with storeTokens. The static helpers hold the rules the rest of the app
 * shares: which wrapper is used, how a login maps to a type, and how accounts are marked.
 */
package ru.pelraro.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Pattern;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.auth.request.AuthPhoneToken;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.GoogleOauth2SendAgentRequest;
import ru.pelraro.auth.request.HttpsAuthorizeLoginRequest;
import ru.pelraro.auth.request.OAuthSendAgentCommand;
import ru.pelraro.auth.request.OutlookOauthSendAgentRequest;
import ru.pelraro.auth.request.YahooOauth2SendAgentRequest;
import ru.pelraro.auth.request.YandexOauth2SendAgentRequest;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.deviceinfo.Installation;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The account authenticator of the "com.my.mail" account type, handed out by the authenticator
 * service. It picks an auth strategy by the account's auth type, runs it and turns its outcome
 * into the bundles the account manager expects. The static part is the app's entry to the
 * account manager wrapper and the rules about account names, auth types and removal marks.
 */
@LogConfig(logLevel = Level.D, logTag = "Authenticator")
public class Authenticator extends AbstractAccountAuthenticator {

    private static final Log LOG = Log.getLog(Authenticator.class);

    /**
     * The type that addAccount uses when given none, and the type that the SDK provider lists.
     */
    public static final String ACCOUNT_TYPE = "com.my.mail";
    /**
     * The main token type. storeTokens saves a login's auth token under it both as a token and as
     * user data.
     */
    public static final String AUTH_TOKEN_TYPE = "ru.pelraro";
    /**
     * The key for the auth type's enum name in options and results. readType and readStoredType
     * turn the name back with Type.valueOf.
     */
    public static final String KEY_AUTH_TYPE = "mailru_accountType";
    /**
     * The token type under which storeTokens keeps the auth type name; readStoredType reads it
     * back.
     */
    static final String TOKEN_TYPE_ACCOUNT_AUTH = "type";
    /**
     * The token types of the OAuth access and refresh tokens. The same strings also serve as keys
     * in result bundles.
     */
    static final String TOKEN_OAUTH_ACCESS = "ru.pelraro.oauth2.access";
    static final String TOKEN_OAUTH_REFRESH = "ru.pelraro.oauth2.refresh";
    /**
     * The removal mark. markAsDeleting sets it and onRemoveCanceled clears it.
     */
    private static final String KEY_MARK_TO_REMOVE = "mark_to_remove";
    private static final String VALUE_MARK_TO_REMOVE = "remove_it";
    /**
     * Set when a stored password is rejected with ERROR_INVALID_CREDENTIALS and cleared by
     * storeTokens. AccountsForSdkAuthProvider skips accounts that carry it.
     */
    private static final String KEY_UNAUTHORIZED = "key_unauthorized";
    private static final String VALUE_UNAUTHORIZED = "value_unauthorized";
    /**
     * Error codes of the result bundles: wrong credentials, a failed request, and a request that
     * ran out of retries.
     */
    public static final int ERROR_INVALID_CREDENTIALS = 22;
    public static final int ERROR_CONNECTION_FAILED = 23;
    public static final int ERROR_RETRY_LIMIT_EXCEEDED = 55;

    /**
     * Read only when a wrapper is built. The fallback wrapper is made once, so configure changes
     * the fallback only if it is called before first use.
     */
    private static volatile boolean sBypassAccountManager;
    /**
     * Created at most once, by the double-checked lock in getAccountManagerWrapper. It is volatile
     * so that other threads see it only once fully built.
     */
    private static volatile AccountManagerWrapper sFallbackWrapper;

    /**
     * The application context, used for the package name of login intents, for the wrapper lookup
     * and for the strategies.
     */
    private final Context context;
    /**
     * One collector serves every strategy this authenticator builds. It has no fields, so calls
     * cannot affect each other through it.
     */
    private final AuthVisitor authVisitor = new ResultCollector();

    public Authenticator(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Chooses which wrapper createAccountManagerWrapper builds: with bypass the calls go straight
     * to the account manager, otherwise through the caching and ordering wrapper.
     */
    public static void configure(boolean bypassAccountManager) {
        sBypassAccountManager = bypassAccountManager;
    }

    /**
     * Builds a new wrapper on every call; getAccountManagerWrapper is the way to get the shared
     * one.
     */
    public static AccountManagerWrapper createAccountManagerWrapper(Context context) {
        Context appContext = context.getApplicationContext();
        return sBypassAccountManager ? new BypassAccountManagerWrapper(appContext)
                : new SynchronizedAccountManagerWrapper(appContext);
    }

    /**
     * The wrapper the application keeps. Before the application has made it, or in a process
     * whose application does not keep one, a wrapper made on first use is shared instead.
     */
    public static AccountManagerWrapper getAccountManagerWrapper(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof AccountManagerWrapped) {
            AccountManagerWrapper wrapper = ((AccountManagerWrapped) appContext).getAccountManagerWrapper();
            if (wrapper != null) {
                return wrapper;
            }
        }
        // The volatile read skips the lock once the fallback exists. The second read inside the
        // lock stops two threads from each building a wrapper.
        AccountManagerWrapper fallback = sFallbackWrapper;
        if (fallback == null) {
            synchronized (Authenticator.class) {
                fallback = sFallbackWrapper;
                if (fallback == null) {
                    fallback = createAccountManagerWrapper(appContext);
                    sFallbackWrapper = fallback;
                }
            }
        }
        return fallback;
    }

    /**
     * The intent of the login screen; the login activity of the package answers its action.
     */
    public static Intent createLoginIntent(String packageName) {
        return LoginActivity.createLoginIntent(null, packageName);
    }

    /**
     * The login screen intent that goes on to registration instead of the first login screen.
     */
    public static Intent createLoginWithRegistrationIntent(String packageName) {
        return createLoginIntent(packageName).putExtra("move_to_reg_params", true);
    }

    /**
     * What the auth strategies send to the server: the password for password logins, the code or
     * token for the other ways in.
     */
    @Nullable
    public static String getRequestString(@Nullable Bundle options) {
        // Null options or a missing password key give null, and the password strategy then answers
        // with the login screen.
        return options == null ? null : options.getString(AccountManager.KEY_PASSWORD);
    }

    public static boolean isValidCredentials(String login, String password) {
        // Both checks must pass, so a valid address with an empty password is rejected, and so is
        // a phone number used as a login.
        return MailAddressValidator.isValid(login) && !TextUtils.isEmpty(password);
    }

    public static Type resolveType(String login, @Nullable Pattern oauthSuppressPattern) {
        // No domain list is given, so every OAuth domain keeps its OAuth type unless the suppress
        // pattern matches it.
        return resolveType(login, oauthSuppressPattern, null);
    }

    /**
     * The auth type a login gets by its domain: the OAuth providers' domains get their OAuth type,
     * my.com gets the SMS login and every other domain the password login. A domain matched by the
     * suppress pattern, or one outside oauthDomainsPattern when that is given, stays on the
     * password login.
     */
    public static Type resolveType(String login, @Nullable Pattern oauthSuppressPattern, @Nullable Pattern oauthDomainsPattern) {
        // An empty or null login gets the password type.
        if (TextUtils.isEmpty(login)) {
            return Type.getDefaultType();
        }
        // fromDomain compares exactly, so lower-casing here lets a domain in mixed case match the
        // lower-case lists of Type.
        String domain = DomainUtils.extractDomain(login).toLowerCase(Locale.ROOT);
        // The SMS check runs before the OAuth lookup, and it tests the whole lower-cased login,
        // not only the domain.
        if (DomainUtils.isMyComAccount(login.toLowerCase(Locale.ROOT))) {
            return Type.SMS;
        }
        // Unknown domains give null and stay on the password login. The patterns below can only
        // turn an OAuth type back to the default, never add one. Example: if the extracted domain
        // is "gmail.com" and no pattern is given, the result is OAUTH. A suppress pattern
        // gmail\.com would give DEFAULT instead.
        Type oauthType = Type.fromDomain(domain);
        if (oauthType == null) {
            return Type.getDefaultType();
        }
        // matches() requires the whole domain to match, so a pattern "gmail" does not suppress
        // "gmail.com".
        if (oauthSuppressPattern != null && oauthSuppressPattern.matcher(domain).matches()) {
            return Type.getDefaultType();
        }
        if (oauthDomainsPattern != null && !oauthDomainsPattern.matcher(domain).matches()) {
            return Type.getDefaultType();
        }
        return oauthType;
    }

    /**
     * Marks the account before the app removes it, so that an unfinished logout can be found and
     * finished on the next start.
     */
    public static void markAsDeleting(AccountManagerWrapper accountManager, Account account) {
        accountManager.setUserData(account, KEY_MARK_TO_REMOVE, VALUE_MARK_TO_REMOVE);
    }

    public static boolean isMarkedAsDeleting(AccountManagerWrapper accountManager, Account account) {
        // Only the exact mark value counts. Null or any other stored value means the account is
        // not marked.
        return VALUE_MARK_TO_REMOVE.equals(accountManager.getUserData(account, KEY_MARK_TO_REMOVE));
    }

    /**
     * Undoes the mark of a removal that was cancelled, so the account is used again.
     */
    public static void onRemoveCanceled(AccountManager accountManager, Account account) {
        // Writing null user data clears the mark. A null account is ignored.
        if (account != null) {
            accountManager.setUserData(account, KEY_MARK_TO_REMOVE, null);
        }
    }

    /**
     * True when the account is gone from the account manager or is on its way out.
     */
    public static boolean isAccountDeleted(AccountManagerWrapper accountManager, Account account) {
        // Names match exactly and case-sensitively. A present account counts as deleted only if it
        // carries the removal mark; an absent one always counts as deleted.
        for (Account existing : accountManager.getAccountsByType(account.type)) {
            if (existing.name.equals(account.name)) {
                return isMarkedAsDeleting(accountManager, account);
            }
        }
        return true;
    }

    /**
     * An account can not be used when it is marked for removal or is not named by a mail address.
     */
    public static boolean isAccountInvalid(AccountManagerWrapper accountManager, Account account) {
        // The name is checked first, so an account with an invalid name is reported invalid
        // without reading its user data.
        return !MailAddressValidator.isValid(account.name) || isMarkedAsDeleting(accountManager, account);
    }

    /**
     * Checked for every account of the type before a new one is added: invalid accounts and those
     * left marked by a removal that did not finish are removed first.
     */
    public static boolean shouldRemoveAccount(AccountManagerWrapper accountManager, Account account) {
        return isAccountInvalid(accountManager, account);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing authenticator properties is not supported; every call throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Without credentials in the options the result is the intent of the login screen; with them
     * the strategy of the auth type logs in and the result carries the tokens or the error.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        LOG.d("addAccount type=" + accountType);
        // The options are copied, so the type and password keys added later do not change the
        // caller's bundle.
        Bundle requestData = options == null ? new Bundle() : new Bundle(options);
        String login = requestData.getString(AccountManager.KEY_ACCOUNT_NAME);
        // An auth type named in the options wins over the one derived from the login's domain.
        Type type = readType(requestData, login);
        // The login screen is returned only when there is no login and no SMS phone. An empty
        // login resolves to DEFAULT, so an SMS request with "sms_phone" must name its type in the
        // options to reach its strategy, and it does so with a null account name.
        if (TextUtils.isEmpty(login) && !hasAuthData(type, requestData)) {
            // The caller's options and the response travel with the intent, so the login screen
            // can answer the request it came from.
            Intent intent = createLoginIntent(context.getPackageName())
                    .putExtras(requestData)
                    .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }
        // A null accountType falls back to ACCOUNT_TYPE.
        return authenticate(new MailAccount(login, accountType == null ? ACCOUNT_TYPE : accountType), type, requestData);
    }

    /**
     * Logs the account in inside this process, as addAccount does, without going through the
     * account manager. The login screens call it from a background thread.
     */
    @NonNull
    public Bundle authenticate(@NonNull Bundle options) throws NetworkErrorException {
        // Unlike addAccount, this never short-cuts to the login screen, and it uses the options as
        // given. The keys added on the way therefore appear in the caller's bundle.
        String login = options.getString(AccountManager.KEY_ACCOUNT_NAME);
        return authenticate(new MailAccount(login, ACCOUNT_TYPE), readType(options, login), options);
    }

    @NonNull
    private Bundle authenticate(MailAccount account, Type type, Bundle requestData) throws NetworkErrorException {
        // The type name goes into the request data that the strategy receives.
        requestData.putString(KEY_AUTH_TYPE, type.toString());
        // The SMS login takes the code as its password.
        if (type == Type.SMS && !requestData.containsKey("BUNDLE_PARAM_PASSWORD")
                && requestData.containsKey(AccountManager.KEY_PASSWORD)) {
            requestData.putString("BUNDLE_PARAM_PASSWORD", requestData.getString(AccountManager.KEY_PASSWORD));
        }
        Bundle result = createStrategy(type).authenticate(context, account, requestData);
        // Only results that hold a token get the type and the account type. Intents and error
        // results pass through as the strategy made them, and an account type the result already
        // names is kept.
        if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
            result.putString(KEY_AUTH_TYPE, type.toString());
            if (!result.containsKey(AccountManager.KEY_ACCOUNT_TYPE)) {
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            }
        }
        return result;
    }

    /**
     * A stored token is returned as it is. Without one, the stored password is used for a new
     * login, and its tokens are stored; an account without a password gets the login screen.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        AccountManagerWrapper accountManager = getAccountManagerWrapper(context);
        // A stored token of the requested type is returned with no server call and no validity
        // check.
        String token = accountManager.peekAuthToken(account, authTokenType);
        if (!TextUtils.isEmpty(token)) {
            return createTokenResult(account, token);
        }
        Bundle requestData = options == null ? new Bundle() : new Bundle(options);
        // The type is read before the refresh branch, which does not depend on it. A domain
        // covered by the suppress pattern therefore still refreshes, through MailO2AuthStrategy,
        // because its type becomes DEFAULT.
        Type type = readStoredType(accountManager, account, requestData);
        String refreshToken = accountManager.peekAuthToken(account, TOKEN_OAUTH_REFRESH);
        // Only a request for the OAuth access token with a stored refresh token takes the refresh
        // path. Other token types always log in again.
        if (TOKEN_OAUTH_ACCESS.equals(authTokenType) && !TextUtils.isEmpty(refreshToken)) {
            return refreshAccessToken(accountManager, account, type, refreshToken, requestData);
        }
        String password = accountManager.getPassword(account);
        // OAuth types go on without a password. Password and SMS types without one get the login
        // screen.
        if (TextUtils.isEmpty(password) && !type.isOAuth()) {
            return createUpdateCredentialsResult(response, account, type, requestData);
        }
        requestData.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        // The stored password is put under the key where getRequestString looks for it.
        requestData.putString(AccountManager.KEY_PASSWORD, password);
        Bundle result = authenticate(new MailAccount(account.name, account.type), type, requestData);
        String newToken = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (TextUtils.isEmpty(newToken)) {
            // getInt gives 0 for a missing code, so only an explicit invalid-credentials error
            // flags the account as unauthorized.
            if (result.getInt(AccountManager.KEY_ERROR_CODE) == ERROR_INVALID_CREDENTIALS) {
                accountManager.setUserData(account, KEY_UNAUTHORIZED, VALUE_UNAUTHORIZED);
            }
            // A login screen intent from the strategy gets the response, so the screen can answer
            // this request.
            if (result.containsKey(AccountManager.KEY_INTENT)) {
                ((Intent) result.getParcelable(AccountManager.KEY_INTENT))
                        .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            }
            return result;
        }
        // Tokens are stored first and the requested type is then read back. A request for the
        // access token therefore gets the token stored for that type rather than the main one. If
        // nothing was stored for the type, the new auth token is returned.
        storeTokens(accountManager, account, result);
        String requested = accountManager.peekAuthToken(account, authTokenType);
        return createTokenResult(account, requested == null ? newToken : requested);
    }

    /**
     * An expired access token is made again from the refresh token, by the OAuth client of the
     * account's provider.
     */
    private Bundle refreshAccessToken(AccountManagerWrapper accountManager, Account account, Type type,
                                      String refreshToken, Bundle requestData) throws NetworkErrorException {
        // The refresh token goes into the request data under its own token type key, and the O2
        // strategy receives it there.
        requestData.putString(TOKEN_OAUTH_REFRESH, refreshToken);
        Bundle result = createO2Strategy(type).authenticate(context, new MailAccount(account.name, account.type), requestData);
        String accessToken = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (TextUtils.isEmpty(accessToken)) {
            return result;
        }
        // The new access token is stored as both a token and user data, as storeTokens does. A
        // failed refresh returns the strategy's result and leaves the stored tokens untouched.
        accountManager.setAuthTokenAndUserData(account, TOKEN_OAUTH_ACCESS, accessToken);
        accountManager.setUserData(account, TOKEN_OAUTH_ACCESS, accessToken);
        return createTokenResult(account, accessToken);
    }

    /**
     * Always leads to the login screen, filled in with the account, so the user enters the
     * credentials again. OAuth accounts go to their provider unless OAuth is suppressed for them.
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        AccountManagerWrapper accountManager = getAccountManagerWrapper(context);
        Bundle requestData = options == null ? new Bundle() : new Bundle(options);
        return createUpdateCredentialsResult(response, account, readStoredType(accountManager, account, requestData),
                requestData);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        // Confirming credentials works exactly like updating them, with the main token type.
        return updateCredentials(response, account, AUTH_TOKEN_TYPE, options);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type itself serves as the label.
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        Bundle result = new Bundle();
        // Every feature is reported as absent.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Removal is always allowed. A removal the user started in the system settings, without the
     * app's mark, is logged, since the app learns about it only from the missing account.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException {
        if (!isMarkedAsDeleting(getAccountManagerWrapper(context), account)) {
            LOG.i("Account is removed outside of the app");
        }
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    private AuthStrategy createStrategy(Type type) {
        // A new strategy is built for each request, using the OAuth provider params from the
        // configuration. DEFAULT and any type not listed get the password login.
        OAuthParamsCreator paramsCreator = AuthenticatorConfig.getInstance().getParamsCreator();
        switch (type) {
            case SMS:
                return new SmsAuthStrategy(authVisitor);
            case OAUTH:
                return new GoogleAuthStrategy(authVisitor, paramsCreator.getGoogleProvider());
            case OUTLOOK_OAUTH:
                return new MicrosoftAuthStrategy(authVisitor, paramsCreator.getOutlookProvider());
            case YAHOO_OAUTH:
                return new YahooAuthStrategy(authVisitor, paramsCreator.getYahooProvider());
            case YANDEX_OAUTH:
                return new YandexAuthStrategy(authVisitor, paramsCreator.getYandexProvider());
            case DEFAULT:
            default:
                return new PasswordAuthStrategy(authVisitor);
        }
    }

    private static AuthStrategy createO2Strategy(Type type) {
        // Refresh strategies take no visitor. Any type without its own refresh strategy, DEFAULT
        // and SMS included, gets MailO2AuthStrategy.
        OAuthParamsCreator paramsCreator = AuthenticatorConfig.getInstance().getParamsCreator();
        switch (type) {
            case OAUTH:
                return new GoogleO2AuthStrategy(paramsCreator.getGoogleProvider());
            case OUTLOOK_OAUTH:
                return new MicrosoftO2AuthStrategy(paramsCreator.getOutlookProvider());
            case YAHOO_OAUTH:
                return new YahooO2AuthStrategy(paramsCreator.getYahooProvider());
            case YANDEX_OAUTH:
                return new YandexO2AuthStrategy(paramsCreator.getYandexProvider());
            default:
                return new MailO2AuthStrategy();
        }
    }

    private Type readType(Bundle requestData, String login) {
        String typeName = requestData.getString(KEY_AUTH_TYPE);
        if (!TextUtils.isEmpty(typeName)) {
            // valueOf needs the exact enum name that Type.toString wrote; any other name throws
            // IllegalArgumentException.
            return Type.valueOf(typeName);
        }
        // Without a type in the options, the login's domain decides. The suppress pattern from the
        // options applies, but no domain list.
        return resolveType(login, new OAuthSuppressSetterGetter(requestData).get());
    }

    /**
     * The type stored with the account, unless the options name one; an OAuth type falls back to
     * the password login when the options' suppress pattern covers the account's domain.
     */
    private Type readStoredType(AccountManagerWrapper accountManager, Account account, Bundle requestData) {
        String typeName = requestData.getString(KEY_AUTH_TYPE);
        if (TextUtils.isEmpty(typeName)) {
            // The stored type is the token kept under "type", which storeTokens writes after a
            // login.
            typeName = accountManager.peekAuthToken(account, TOKEN_TYPE_ACCOUNT_AUTH);
        }
        // No type anywhere means the password login.
        Type type = TextUtils.isEmpty(typeName) ? Type.getDefaultType() : Type.valueOf(typeName);
        Pattern suppress = new OAuthSuppressSetterGetter(requestData).get();
        if (type.isOAuth() && suppress != null
                && suppress.matcher(DomainUtils.extractDomain(account.name).toLowerCase(Locale.ROOT)).matches()) {
            return Type.getDefaultType();
        }
        return type;
    }

    private static boolean hasAuthData(Type type, Bundle requestData) {
        // Only an SMS request that already carries the phone counts as having credentials without
        // a login.
        return type == Type.SMS && requestData.containsKey("sms_phone");
    }

    private Bundle createUpdateCredentialsResult(AccountAuthenticatorResponse response, Account account, Type type,
                                                 Bundle requestData) throws NetworkErrorException {
        Bundle result;
        if (type.isOAuth()) {
            // The OAuth login runs for the named account without any password the options held.
            requestData.remove(AccountManager.KEY_PASSWORD);
            requestData.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result = authenticate(new MailAccount(account.name, account.type), type, requestData);
        } else {
            result = new Bundle();
            // Non-OAuth types never reach the server here; they always get the plain login screen.
            result.putParcelable(AccountManager.KEY_INTENT, createLoginIntent(context.getPackageName()));
        }
        // An intent from either branch gets the account, the type and the existing-account flag. A
        // result without an intent, such as the tokens of an OAuth login, is returned unchanged.
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        if (intent != null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    .putExtra("add_account_login", account.name)
                    .putExtra(KEY_AUTH_TYPE, type.toString())
                    .putExtra("is_login_existing_account", true)
                    .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        }
        return result;
    }

    private static Bundle createTokenResult(Account account, String token) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    /**
     * Stores the tokens of a successful login with the account, under the token types they are
     * read with.
     */
    public static void storeTokens(AccountManagerWrapper accountManager, Account account, Bundle result) {
        // Each block depends on what the result holds. Example: a cookie result {authtoken: c}
        // stores c under AUTH_TOKEN_TYPE, "ru.pelraro.mpop.token" and TOKEN_OAUTH_ACCESS. An OAuth
        // result {authtoken: a, access: a, refresh: r} stores a under AUTH_TOKEN_TYPE and
        // TOKEN_OAUTH_ACCESS, and r under TOKEN_OAUTH_REFRESH. The last line always clears the
        // unauthorized flag, even when the result holds no token.
        if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
            accountManager.setAuthTokenAndUserData(account, AUTH_TOKEN_TYPE, result.getString(AccountManager.KEY_AUTHTOKEN));
            accountManager.setUserData(account, AUTH_TOKEN_TYPE, result.getString(AccountManager.KEY_AUTHTOKEN));
        }
        if (result.containsKey(AccountManager.KEY_AUTHTOKEN) && result.getString(TOKEN_OAUTH_ACCESS) == null) {
            // Only the session cookie: it is the session of the api/v1 requests too, as getAuthToken answers for them
            accountManager.setAuthTokenAndUserData(account, "ru.pelraro.mpop.token", result.getString(AccountManager.KEY_AUTHTOKEN));
            accountManager.setAuthTokenAndUserData(account, TOKEN_OAUTH_ACCESS, result.getString(AccountManager.KEY_AUTHTOKEN));
        }
        if (result.getString(TOKEN_OAUTH_ACCESS) != null) {
            accountManager.setAuthTokenAndUserData(account, TOKEN_OAUTH_ACCESS, result.getString(TOKEN_OAUTH_ACCESS));
            accountManager.setUserData(account, TOKEN_OAUTH_ACCESS, result.getString(TOKEN_OAUTH_ACCESS));
        }
        if (result.getString(TOKEN_OAUTH_REFRESH) != null) {
            accountManager.setAuthTokenAndUserData(account, TOKEN_OAUTH_REFRESH, result.getString(TOKEN_OAUTH_REFRESH));
        }
        // The type name is kept as a token under "type", so readStoredType chooses the same
        // strategy next time.
        if (result.containsKey(KEY_AUTH_TYPE)) {
            accountManager.setAuthTokenAndUserData(account, TOKEN_TYPE_ACCOUNT_AUTH, result.getString(KEY_AUTH_TYPE));
        }
        accountManager.setUserData(account, KEY_UNAUTHORIZED, null);
    }

    /**
     * Takes the tokens of each finished login request into the result of the login, with the
     * auth type of the request.
     */
    private static class ResultCollector implements AuthVisitor {

        /**
         * Each overload only fixes the auth type; all the work is done in putAuthorizeResult.
         */
        @Override
        public void visit(HttpsAuthorizeLoginRequest request, Bundle result) {
            putAuthorizeResult(request, result, Type.DEFAULT);
        }

        @Override
        public void visit(AuthPhoneToken request, Bundle result) {
            putAuthorizeResult(request, result, Type.SMS);
        }

        @Override
        public void visit(GoogleOauth2SendAgentRequest request, Bundle result) {
            putAuthorizeResult(request, result, Type.OAUTH);
        }

        @Override
        public void visit(OutlookOauthSendAgentRequest request, Bundle result) {
            putAuthorizeResult(request, result, Type.OUTLOOK_OAUTH);
        }

        @Override
        public void visit(YahooOauth2SendAgentRequest request, Bundle result) {
            putAuthorizeResult(request, result, Type.YAHOO_OAUTH);
        }

        @Override
        public void visit(YandexOauth2SendAgentRequest request, Bundle result) {
            putAuthorizeResult(request, result, Type.YANDEX_OAUTH);
        }

        /**
         * Copies what a successful login request got into the result: the session cookie as the auth
         * token, or the OAuth tokens with the access token as the auth token; a provider's mailbox is named
         * by the address the server gave.
         */
        private static void putAuthorizeResult(Command<?, ?> request, final Bundle result, Type type) {
            Object status = request.getResult();
            // A failed request, or one whose data is not an AuthorizeResult, leaves the result
            // untouched. The strategy's token check then reports a connection failure.
            if (!(status instanceof CommandStatus.OK) || !(((CommandStatus.OK<?>) status).getData() instanceof AuthorizeResult)) {
                return;
            }
            AuthorizeResult authorizeResult = (AuthorizeResult) ((CommandStatus.OK<?>) status).getData();
            // The result holds either OAuth tokens or a cookie, and the visitor chooses the branch
            // by its class.
            authorizeResult.accept(new AuthorizeResult.AuthorizeResultVisitor<Void>() {
                @Override
                public Void visit(AuthorizeRequestCommand.OAuthTokensResult tokens) {
                    result.putString(AccountManager.KEY_AUTHTOKEN, tokens.getAccessToken());
                    // The access token also serves as the auth token, which is the key the token
                    // check and storeTokens look for.
                    result.putString(TOKEN_OAUTH_ACCESS, tokens.getAccessToken());
                    result.putString(TOKEN_OAUTH_REFRESH, tokens.getRefreshToken());
                    return null;
                }

                @Override
                public Void visit(AuthorizeRequestCommand.MpopCookieResult cookie) {
                    result.putString(AccountManager.KEY_AUTHTOKEN, cookie.getCookie());
                    return null;
                }
            });
            if (authorizeResult instanceof OAuthSendAgentCommand.ProviderAccountResult) {
                result.putString(AccountManager.KEY_ACCOUNT_NAME,
                        ((OAuthSendAgentCommand.ProviderAccountResult) authorizeResult).getEmail());
            }
            // The type is written here as well as by the authenticator, so the strategy's own
            // result already carries it.
            result.putString(KEY_AUTH_TYPE, type.toString());
        }
    }

    /**
     * The login with a password at the own server. Without a login name or a password there is
     * nothing to send, and the login screen is the result.
     */
    private static class PasswordAuthStrategy extends AuthStrategy {

        PasswordAuthStrategy(AuthVisitor visitor) {
            super(visitor);
        }

        @NonNull
        @Override
        public Bundle authenticate(Context context, MailAccount account, Bundle options) throws NetworkErrorException {
            // For this strategy the request string is the password.
            String password = getRequestString(options);
            if (TextUtils.isEmpty(account.name) || TextUtils.isEmpty(password)) {
                Bundle result = new Bundle();
                result.putParcelable(AccountManager.KEY_INTENT, createLoginIntent(context.getPackageName())
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
                return result;
            }
            HttpsAuthorizeLoginRequest request = new HttpsAuthorizeLoginRequest(context,
                    createHostProvider(context, options), account.name, password, Installation.getInstallationId(context));
            return executeAuthCommand(context, account, password, request);
        }

        @Override
        public void handleResult(Command<?, ?> command, Bundle result) {
            // The cast holds because this strategy only ever runs HttpsAuthorizeLoginRequest
            // commands.
            visitor.visit((HttpsAuthorizeLoginRequest) command, result);
        }
    }

    /**
     * How an account logs in. The OAuth types log in at their provider; the rest send their
     * credentials to the own server.
     */
    public enum Type {
        /**
         * DEFAULT and SMS list no domains, so fromDomain never returns them.
         */
        DEFAULT(false),
        SMS(false),
        OAUTH(true, "gmail.com", "googlemail.com"),
        OUTLOOK_OAUTH(true, "outlook.com", "hotmail.com", "live.com", "msn.com", "windowslive.com"),
        YAHOO_OAUTH(true, "yahoo.com", "yahoo.co.uk", "yahoo.co.jp", "yahoo.com.br", "yahoo.ca", "yahoo.com.mx",
                "yahoo.com.id", "ymail.com"),
        YANDEX_OAUTH(true, "yandex.ru", "yandex.com", "ya.ru");

        private final boolean oauth;
        /**
         * Lower-case domains that fromDomain compares exactly.
         */
        private final String[] domains;

        Type(boolean oauth, String... domains) {
            this.oauth = oauth;
            this.domains = domains;
        }

        public boolean isOAuth() {
            return oauth;
        }

        public static Type getDefaultType() {
            return DEFAULT;
        }

        @Nullable
        static Type fromDomain(String domain) {
            for (Type type : values()) {
                for (String typeDomain : type.domains) {
                    if (typeDomain.equals(domain)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The account types of the builds, with the domain their session cookie is set for.
     */
    public enum ValidAccountTypes {
        /**
         * The cookie domains start with a dot, which covers the domain and its subdomains.
         */
        MAIL_RU("com.my.mail", ".pelraro.ru"),
        MY_COM("com.my.mycom", ".my.com");

        private final String value;
        private final String cookieDomain;

        ValidAccountTypes(String value, String cookieDomain) {
            this.value = value;
            this.cookieDomain = cookieDomain;
        }

        public String getValue() {
            return value;
        }

        public String getCookieDomain() {
            return cookieDomain;
        }

        /**
         * An unknown value throws instead of returning null, so callers need no null check.
         */
        public static ValidAccountTypes getEnumByValue(String value) {
            for (ValidAccountTypes type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown account type " + value);
        }
    }

    /**
     * Checks that a string is one mail address: a local part, "@" and a domain with a dot.
     */
    public static class MailAddressValidator {

        /**
         * The local part allows letters, digits and +._%- up to 256 characters. The domain needs
         * at least one dot, and each label starts with a letter or digit. The first label can be
         * up to 65 characters, later ones up to 26.
         */
        private static final Pattern ADDRESS_PATTERN = Pattern.compile(
                "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

        private MailAddressValidator() {
        }

        public static boolean isValid(@Nullable String address) {
            // The address is trimmed first, so surrounding spaces do not matter; null is invalid.
            return address != null && ADDRESS_PATTERN.matcher(address.trim()).matches();
        }
    }

    /**
     * Which ids can be used as a login: mail addresses, or phone numbers for the SMS login.
     */
    public static class CredentialsValidator {

        public static final Pattern LOGIN_PATTERN = Pattern.compile(
                "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+|\\+?[0-9]{5,15}");

        private CredentialsValidator() {
        }
    }

    /**
     * Reads and writes, in the options of a token request, the pattern of the domains whose
     * accounts must not use their OAuth login.
     */
    public static class OAuthSuppressSetterGetter {

        private static final String KEY_OAUTH_SUPPRESS_PATTERN = "oauth_suppress_pattern";

        private final Bundle options;

        public OAuthSuppressSetterGetter(Bundle options) {
            // The bundle is used directly, so set changes the caller's options.
            this.options = options;
        }

        /**
         * A null pattern removes one set before.
         */
        public void set(@Nullable Pattern pattern) {
            if (pattern == null) {
                options.remove(KEY_OAUTH_SUPPRESS_PATTERN);
            } else {
                // Only the regex text is kept; any flags of the Pattern are lost.
                options.putString(KEY_OAUTH_SUPPRESS_PATTERN, pattern.pattern());
            }
        }

        @Nullable
        public Pattern get() {
            String pattern = options == null ? null : options.getString(KEY_OAUTH_SUPPRESS_PATTERN);
            // The pattern is compiled again on every call. Null options, a missing key or an empty
            // string give null.
            return TextUtils.isEmpty(pattern) ? null : Pattern.compile(pattern);
        }
    }

    /**
     * Reports the domain of an account in analytics events. An id without a domain, such as a
     * phone number, gives nothing to report, and the event is dropped.
     */
    public static class DomainLogEvaluator implements LogEvaluator<String> {

        /**
         * Set by the last evaluate call and read by abort, so each evaluate must be followed by
         * its own abort check.
         */
        private boolean abort;

        @Override
        public String evaluate(String account) {
            // A null account gives an empty domain, so the event is aborted.
            String domain = account == null ? "" : DomainUtils.extractDomain(account);
            abort = domain.isEmpty();
            return domain;
        }

        @Override
        public boolean abort() {
            return abort;
        }
    }

    /**
     * Told by the auth strategies about each login request that finished, so the authenticator
     * can take the request's tokens into the result of the login.
     */
    public interface AuthVisitor {

        /**
         * There is one overload per login request class, so each strategy's handleResult picks the
         * right one by casting its command.
         */
        void visit(HttpsAuthorizeLoginRequest request, Bundle result);

        void visit(AuthPhoneToken request, Bundle result);

        void visit(GoogleOauth2SendAgentRequest request, Bundle result);

        void visit(OutlookOauthSendAgentRequest request, Bundle result);

        void visit(YahooOauth2SendAgentRequest request, Bundle result);

        void visit(YandexOauth2SendAgentRequest request, Bundle result);
    }
}
