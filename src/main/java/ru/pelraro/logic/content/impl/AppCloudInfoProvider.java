/*
 * Answers cloud-storage questions for a mailbox by reading values stored on the Android account
 * named by the profile login. getCloudInfo returns a built info object only when a total-bytes
 * value is present. shouldRequestCloudInfo compares a stored request time with the configured sync
 * period. getCloudStatus turns an info object, possibly null, into one of four status strings.
 * isCloudAppInstalled checks for the package named in resources.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.CloudInfoCreator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

/**
 * Reads cloud storage details and request timing for a mailbox from values kept on the Android
 * account; all keys are read with peekAuthToken, so nothing here fetches from the network.
 */
public class AppCloudInfoProvider {

    private final Context context;
    private final String cloudPackageName;

    public AppCloudInfoProvider(Context context) {
        this.context = context;
        // The package name is read from resources once, at construction, and reused by every
        // isCloudAppInstalled call.
        this.cloudPackageName = context.getString(R.string.cloud_package_name);
    }

    @Nullable
    public UserMailCloudInfo getCloudInfo(MailboxContext mailboxContext) {
        // The account is identified by the profile login plus the fixed type "com.my.mail", so
        // both lookups in this class address the same stored values.
        final Account account = new Account(mailboxContext.getProfile().getLogin(), "com.my.mail");
        final AccountManagerWrapper wrapper = Authenticator.getAccountManagerWrapper(context);
        final String totalSpaceString = wrapper.peekAuthToken(account, "account_key_cloud_total_bytes");
        // The total-bytes key acts as the presence marker: with no stored total, the method
        // returns null, which getCloudStatus maps to "noAccount".
        if (TextUtils.isEmpty(totalSpaceString)) {
            return null;
        }
        return new CloudInfoCreator().createFromAccount(account, wrapper);
    }

    public boolean shouldRequestCloudInfo(MailboxContext mailboxContext) {
        final Account account = new Account(mailboxContext.getProfile().getLogin(), "com.my.mail");
        final AccountManagerWrapper wrapper = Authenticator.getAccountManagerWrapper(context);
        final long timeoutInSeconds = ConfigurationRepository.getInstance(context).getConfiguration().getCloudSpaceSyncPeriodInSeconds();
        final long requestCloudInfoTimeoutMs = TimeUnit.SECONDS.toMillis(timeoutInSeconds);
        final String requestCloudInfoTimeString = wrapper.peekAuthToken(account, "account_key_request_cloud_info_time_ms");
        boolean shouldRequestInfo;
        if (TextUtils.isEmpty(requestCloudInfoTimeString)) {
            shouldRequestInfo = true;
        } else {
            // The stored value must be a decimal millisecond count; Long.parseLong throws
            // NumberFormatException for anything else.
            final long requestCloudInfoTimeMs = Long.parseLong(requestCloudInfoTimeString);
            // Example: stored time 1000000 ms and a period of 60 s (60000 ms) means a new request
            // is due once the clock reaches 1060000 ms.
            shouldRequestInfo = System.currentTimeMillis() >= (requestCloudInfoTimeMs + requestCloudInfoTimeoutMs);
        }
        return shouldRequestInfo;
    }

    /**
     * The checks run in priority order: a missing or nonexistent account wins over a failed
     * refresh, which wins over blocked, over-quota, frozen or unknown-type states.
     */
    public String getCloudStatus(@Nullable UserMailCloudInfo ui) {
        if (ui == null || !ui.isExists()) {
            return "noAccount";
        } else if (ui.isLastInfoRefreshFailed()) {
            return "unknown";
        } else if (ui.isBlocked() 
                || ui.isOverQuota() 
                || ui.isFrozen() 
                || ui.getAccountType() == UserMailCloudInfo.AccountType.UNKNOWN) {
            return "badAccount";
        }
        return "ok";
    }

    public boolean isCloudAppInstalled() {
        // The app counts as installed when the package-info lookup yields a non-null result.
        return PackageManagerUtil.createRequestInitiator(context)
                .getPackageInfo(cloudPackageName)
                .execute(null)
                .getResult() != null;
    }
}
