/*
 * Bound service that answers three binder calls from other apps about the mail accounts on this
 * device: a summary for drawing a login button, a bundle describing each recognized mail account,
 * and a silent login that returns an authorization code. Every call first verifies the caller by
 * resolving its package from the binder calling uid and checking it against the certificate string
 * the caller passes. It then reads accounts from the provider created in onCreate and data from
 * CommonDataManager, the account manager and the local database. Failures come back as status
 * results instead of exceptions thrown across the binder, and each call ends by logging an
 * analytics event.
 */
package ru.pelraro.mailapp.service.oauth;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountsForSdkAuthProvider;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.GetUserProfileDataCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.auth.GetAuthCodeByAccessTokenCommand;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.UserEntranceCounter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NameUtils;

public class OAuthInfoService extends Service {
    /**
     * Upper bound in bytes for an avatar bitmap returned over binder: 1024*1024 - 5*1024 =
     * 1,043,456. It is kept 5 KB under one mebibyte so the bitmap and the other reply fields fit
     * in one binder transaction.
     */
    private static final int MAX_BITMAP_SIZE = 1024 * 1024 - 5 * 1024;
    /**
     * Size estimates assume four bytes per pixel, whatever config the bitmap actually has.
     */
    private static final int BYTES_PER_PIXEL = 4;
    /**
     * Created in onCreate, so it is set before onBind hands out the stub; all three remote calls
     * read it.
     */
    private AccountsForSdkAuthProvider mAccountsProvider;
    /**
     * Stub returned from onBind; for remote callers its methods run on this process's binder
     * threads, so they can block on database and server commands.
     */
    private final IOAuthInfoService.Stub mInfoService = new IOAuthInfoService.Stub() {

        @Analytics
        @Override
        public OAuthInfo getOAuthInfoForLogin(final String callerCertificate) throws RemoteException {
            OAuthInfo oAuthInfo;
            try {
                // Throws one of the certificate exceptions when the caller fails verification; the
                // generic catch below turns that into a validation-failed result.
                checkCallerApp(callerCertificate);
                CommonDataManager dataManager = CommonDataManager.getInstance(getApplicationContext());
                Configuration.OAuthButtonAppearance oAuthButtonAppearance = ConfigurationRepository.getInstance(getApplication()).getConfiguration().getOAuthButtonAppearance();
                List<Account> mailAccounts = mAccountsProvider.getMailAccounts();
                // An account is offered only if at least one exists, and with several accounts
                // only when the configured button style is shadowed; for example, two accounts
                // with a non-shadowed style give a no-accounts result.
                if (!mailAccounts.isEmpty() && (mailAccounts.size() <= 1 || oAuthButtonAppearance.isShadowed())) {
                    String activeLogin = getActiveLogin(dataManager, mailAccounts);
                    // The avatar comes from cache only and may be null; getUserInfo decides
                    // whether a display name or the plain login is shown.
                    oAuthInfo = activeLogin != null ?
                            OAuthInfo.onSuccess(getUserInfo(oAuthButtonAppearance, activeLogin), loadAvatarForUser(activeLogin)) : OAuthInfo.onNoAccounts();
                } else {
                    oAuthInfo = OAuthInfo.onNoAccounts();
                }
            } catch (Exception e) {
                // Unlike the other two calls, any exception here is reported as validation failed,
                // not only a certificate failure.
                oAuthInfo = OAuthInfo.onValidationFailed();
            }
            // Placed after the try, so the view event is logged for every outcome.
            logShowHomeScreen();
            return oAuthInfo;
        }

        @Analytics
        @Override
        public Bundle getOAuthAccounts(final String callerCertificate) throws RemoteException {
            Bundle bundle;
            try {
                checkCallerApp(callerCertificate);
                CommonDataManager dataManager = CommonDataManager.getInstance(getApplicationContext());
                List<MailboxProfile> accounts = dataManager.getProfiles();
                // Keeps only profiles whose login the accounts provider recognizes as a mail
                // account; the filter removes the others from this list in place.
                CollectionUtils.filter(accounts, new Predicate<MailboxProfile>() {
                    @Override
                    public boolean evaluate(MailboxProfile mailboxProfile) {
                        return mAccountsProvider.isMailAccountName(mailboxProfile.getLogin());
                    }
                });

                // When nothing is left after filtering, the call returns no-accounts without
                // loading profile data.
                if (accounts.isEmpty()) {
                    bundle = OAuthAccountInfo.onNoAccounts();
                } else {
                    ArrayList<OAuthAccountInfo> result = new ArrayList<>();

                    // Loaded once for all accounts; on any database failure it throws a
                    // RuntimeException, which the generic catch maps to a remote error.
                    List<UserProfileData> profiles = getUserProfiles();

                    for (MailboxProfile account : accounts) {
                        String login = account.getLogin();
                        // First and last name come from the system account's user data and may be
                        // null.
                        String firstName = getUserDataString("account_key_first_name", login);
                        String lastName = getUserDataString("account_key_last_name", login);
                        String fullName = NameUtils.getFullName(lastName, firstName);
                        // Avatar URL for size 180, built from the login and the combined full
                        // name.
                        String avatarUrl = Locator.from(getApplicationContext()).locate(AvatarUrlCreator.class).createUrl(login, fullName, 180);
                        int loginCount = UserEntranceCounter.create(getApplicationContext()).getCount(login);
                        int messageCount = dataManager.getCounter(login);
                        Date birthday = null;
                        String phone = null;
                        // Matches the account to profile data by email; the first match wins, and
                        // with no match birthday and phone stay null.
                        for (UserProfileData data : profiles) {
                            if (login.equals(data.getEmail())) {
                                // The stored birthdate value is read as milliseconds since the
                                // epoch.
                                birthday = new Date(data.getBirthdate());
                                phone = data.getPhone();
                                break;
                            }
                        }
                        String accountButtonTitle = getString(R.string.action_open_inbox_folder);
                        result.add(new OAuthAccountInfo(login, firstName, lastName, avatarUrl, loginCount, messageCount, birthday, phone, accountButtonTitle));
                    }
                    bundle = OAuthAccountInfo.onSuccess(result);
                }
            } catch (CertificateChecker.InvalidCertificate | CertificateChecker.UnknownPackage | CertificateChecker.NotInternalClient e) {
                bundle = OAuthAccountInfo.onAccessDenied();
            } catch (Exception ex) {
                bundle = OAuthAccountInfo.onRemoteError();
            }
            logGetAccounts();
            return bundle;
        }

        @Override
        @Analytics
        public OAuthLoginResult loginQuiet(final String callerCertificate, final String userName) throws RemoteException {
            OAuthLoginResult oAuthLoginResult;
            try {
                checkCallerApp(callerCertificate);
                // Silent login goes ahead only for a login the provider knows as a mail account,
                // and only while the authenticator config is active; otherwise the result is no
                // accounts.
                if (mAccountsProvider.isMailAccountName(userName) && AuthenticatorConfig.getInstance().isActive()) {
                    GetAuthCodeByAccessTokenCommand.Params params = new GetAuthCodeByAccessTokenCommand.Params(callerCertificate, userName);
                    RequestArbiter arbiter = Locator.locate(getApplicationContext(), RequestArbiter.class);
                    try {
                        // Runs the auth-code command, wrapped as an authorized command for this
                        // login, and blocks on get() until it finishes, so this binder thread
                        // waits for the server reply.
                        Object authCodeResult = AuthorizedCommandImpl.create(getApplicationContext(), userName, null, new GetAuthCodeByAccessTokenCommand(getApplicationContext(), params)).execute(arbiter).get();
                        if (ServerCommandBase.statusOK(authCodeResult)) {
                            // On OK status the command's data is cast to the auth code string.
                            String authCode = (String) ((CommandStatus) authCodeResult).getData();
                            logLoginStatus(OperationStatus.RESULT_OK.name());
                            oAuthLoginResult = OAuthLoginResult.onSuccess(authCode);
                        } else {
                            logLoginStatus(OperationStatus.REMOTE_ERROR.name());
                            oAuthLoginResult = OAuthLoginResult.onRemoteError();
                        }
                    } catch (Exception e) {
                        logLoginStatus(OperationStatus.REMOTE_ERROR.name());
                        oAuthLoginResult = OAuthLoginResult.onRemoteError();
                    }
                } else {
                    logLoginStatus(OperationStatus.NO_ACCOUNTS.name());
                    oAuthLoginResult = OAuthLoginResult.onNoAccounts();
                }
            } catch (CertificateChecker.InvalidCertificate | CertificateChecker.UnknownPackage | CertificateChecker.NotInternalClient e) {
                logLoginStatus(OperationStatus.ACCESS_DENIED.name());
                oAuthLoginResult = OAuthLoginResult.onValidationFailed();
            } catch (Exception e) {
                logLoginStatus(OperationStatus.REMOTE_ERROR.name());
                oAuthLoginResult = OAuthLoginResult.onRemoteError();
            }
            logLoginQuiet();
            return oAuthLoginResult;
        }

        private void logLoginQuiet() {
            OAuthInfoService service = OAuthInfoService.this;
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Action", String.valueOf("loginQuiet"));
            // Logging is skipped when the service instance is a DummyContext.
            if (!((Object) service instanceof DummyContext)) {
                AnalyticsLogger.getInstance(service).logEvent("MRSDKAuth_Event", map);
            }
        }

        private void logGetAccounts() {
            OAuthInfoService service = OAuthInfoService.this;
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Action", String.valueOf("getAccounts"));
            if (!((Object) service instanceof DummyContext)) {
                AnalyticsLogger.getInstance(service).logEvent("MRSDKAuth_Event", map);
            }
        }

        private void logShowHomeScreen() {
            OAuthInfoService service = OAuthInfoService.this;
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            // Sends the view event with an empty parameter map.
            if (!((Object) service instanceof DummyContext)) {
                AnalyticsLogger.getInstance(service).logEvent("MRSDKAuth_View", map);
            }
        }

        @Analytics
        private void logLoginStatus(@Analytics.Param String status) {
            OAuthInfoService service = OAuthInfoService.this;
            Map<String, String> map = new LinkedHashMap<>();
            map.put("LoginQuietStatus", String.valueOf(status));
            if (!((Object) service instanceof DummyContext)) {
                AnalyticsLogger.getInstance(service).logEvent("MRSDKAuth_Event", map);
            }
        }

        @Nullable
        private String getUserDataString(String key, String name) {
            // Reads one user-data key from the system account with this login and the fixed
            // account type used here; the result may be null.
            return mAccountsProvider.getAccountManager().getUserData(new Account(name, "com.my.mail"), key);
        }

        // Must run during the incoming binder call, because Binder.getCallingUid identifies the
        // remote app only then. Its package name is then checked together with the certificate
        // string the caller supplied, and the check throws one of the three checker exceptions on
        // failure.
        private void checkCallerApp(String callerCertificate) throws CertificateChecker.InvalidCertificate, CertificateChecker.UnknownPackage, CertificateChecker.NotInternalClient {
            CertificateChecker.CheckRemoteFingerprint checkFingerprint = new CertificateChecker.CheckRemoteFingerprint(getApplicationContext(), callerCertificate);
            String callerName = getApplicationContext().getPackageManager().getNameForUid(Binder.getCallingUid());
            new CertificateChecker(checkFingerprint).check(callerName);
        }

        @NonNull
        private String getUserInfo(Configuration.OAuthButtonAppearance oAuthButtonAppearance, @NonNull String account) {
            // For a button that is not filled, a non-empty display name is preferred; otherwise,
            // and for filled buttons, the raw login is returned.
            if (!oAuthButtonAppearance.isFilled()) {
                String displayName = CommonDataManager.getInstance(getApplicationContext()).getDisplayName(account);
                if (!TextUtils.isEmpty(displayName)) {
                    return displayName;
                }
            }
            return account;
        }

        @Nullable
        private String getActiveLogin(CommonDataManager dataManager, List<Account> mailAccounts) {
            // Keeps the current login only if it is a recognized mail account, else returns the
            // first system mail account; the caller guarantees the list is not empty.
            String activeAccountName = dataManager.getCurrentLogin();
            if (!mAccountsProvider.isMailAccountName(activeAccountName)) {
                return mailAccounts.get(0).name;
            }
            return activeAccountName;
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must happen before any binding is served, because every stub method uses this provider.
        mAccountsProvider = new AccountsForSdkAuthProvider(getApplicationContext());
    }

    @Nullable
    private Bitmap loadAvatarForUser(String account) {
        Context applicationContext = getApplicationContext();
        // Reads only from the avatar cache, so no download happens here; returns null when nothing
        // is cached.
        BitmapDrawable bitmapDrawable = Locator.from(applicationContext).locate(ImageLoaderRepository.class).getSafeAvatarLoader(account)
                .loadFromCache(account, applicationContext);
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            return scaleBitmapToFitInTransaction(bitmap);
        }
        return null;
    }

    private Bitmap scaleBitmapToFitInTransaction(@Nullable Bitmap bitmap) {
        // Doubles the divisor until the predicted size drops below MAX_BITMAP_SIZE. For example,
        // 1000x1000 predicts 4,000,000 bytes at divisor 1 and 1,000,000 at divisor 2, so it is
        // resized to 500x500; a null bitmap or one already under the limit is returned as is.
        if (bitmap != null) {
            int i = 1;
            while (predictedSize(bitmap.getWidth(), bitmap.getHeight(), i) >= MAX_BITMAP_SIZE) {
                i *= 2;
            }
            if (i != 1) {
                float factor = 1F / i;
                // New dimensions are rounded, and filtering is on.
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                        Math.round(bitmap.getHeight() * factor), true);
                return newBitmap;
            }
        }
        return bitmap;
    }

    private long predictedSize(int width, int height, int scale) {
        // Pixel count divided by the squared divisor, times four bytes, all computed in int before
        // widening to long.
        return (width * height / (scale * scale)) * BYTES_PER_PIXEL;
    }

    private List<UserProfileData> getUserProfiles() {
        // Runs the profile database command on the request arbiter, blocks for its response, and
        // either returns the item list or throws RuntimeException.
        GetUserProfileDataCommand command = new GetUserProfileDataCommand(getApplicationContext());
        RequestArbiter arbiter = Locator.locate(getApplicationContext(), RequestArbiter.class);
        AsyncDbHandler.CommonResponse<UserProfileData, String> response = null;

        try {
            // An interrupt is swallowed and leaves response null, so the null check below throws
            // instead.
            response = (AsyncDbHandler.CommonResponse) command.execute(arbiter).get();
        } catch (InterruptedException ignore) {

        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        // Null, unsuccessful and item-less responses each raise their own RuntimeException, which
        // callers see as a remote error.
        if (response == null) {
            throw new RuntimeException("Database command result is null");
        } else if (!DatabaseCommandBase.isSuccessful(response)) {
            throw new RuntimeException("Database command is failed");
        } else if (response.getItems() == null) {
            throw new RuntimeException("List of profiles is null");
        }

        return response.getItems();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every binding receives the same stub instance.
        return mInfoService;
    }
}
