/*
 * Builds UserMailCloudInfo in two ways: by copying each field from a GetCloudInfoCommand result,
 * or by reading values stored as auth tokens on an Android account and parsing them. In the
 * account path, each missing or empty value falls back to a default: AccountType.UNKNOWN, false,
 * or 0.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.text.TextUtils;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.data.cmd.server.GetCloudInfoCommand;

public class CloudInfoCreator {
    /**
     * Maps each result getter one to one onto the builder, with no defaults or parsing.
     */
    public UserMailCloudInfo createFromResult(GetCloudInfoCommand.Result result) {
        return UserMailCloudInfo.builder()
                .setLogin(result.getAccountName())
                .setAccountType(result.getAccountType())
                .setBlocked(result.isCloudBlocked())
                .setExists(result.isCloudExists())
                .setFrozen(result.isCloudFrozen())
                .setTotalBytes(result.getTotalBytes())
                .setUsedBytes(result.getUsedBytes())
                .setOverQuota(result.isOverquota())
                .build();
    }

    public UserMailCloudInfo createFromAccount(Account account, AccountManagerWrapper accountManager) {

        UserMailCloudInfo.AccountType accountType = UserMailCloudInfo.AccountType.UNKNOWN;
        // A stored value that does not exactly match an AccountType constant name, case included,
        // makes valueOf throw IllegalArgumentException.
        String accountTypeValue = accountManager.peekAuthToken(account, "account_key_cloud_account_type");
        if (!TextUtils.isEmpty(accountTypeValue)) {
            accountType = UserMailCloudInfo.AccountType.valueOf(accountTypeValue);
        }

        boolean cloudBlocked = false;
        String cloudBlockedValue = accountManager.peekAuthToken(account, "account_key_is_cloud_blocked");
        if (!TextUtils.isEmpty(cloudBlockedValue)) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE" gives
            // true and "yes" or "1" gives false.
            cloudBlocked = Boolean.parseBoolean(cloudBlockedValue);
        }

        boolean cloudExists = false;
        String cloudExistsValue = accountManager.peekAuthToken(account, "account_key_is_cloud_exists");
        if (!TextUtils.isEmpty(cloudExistsValue)) {
            cloudExists = Boolean.parseBoolean(cloudExistsValue);
        }

        boolean cloudFrozen = false;
        String cloudFrozenValue = accountManager.peekAuthToken(account, "account_key_is_cloud_frozen");
        if (!TextUtils.isEmpty(cloudFrozenValue)) {
            cloudFrozen = Boolean.parseBoolean(cloudFrozenValue);
        }

        long cloudTotalBytes = 0;
        String cloudTotalBytesValue = accountManager.peekAuthToken(account, "account_key_cloud_total_bytes");
        if (!TextUtils.isEmpty(cloudTotalBytesValue)) {
            // Long.parseLong throws NumberFormatException for non-numeric text such as "12 GB". No
            // range or sign check follows, so a stored "-1" passes through.
            cloudTotalBytes = Long.parseLong(cloudTotalBytesValue);
        }

        long cloudUsedBytes = 0;
        String cloudUsedBytesValue = accountManager.peekAuthToken(account, "account_key_cloud_used_bytes");
        if (!TextUtils.isEmpty(cloudUsedBytesValue)) {
            cloudUsedBytes = Long.parseLong(cloudUsedBytesValue);
        }

        boolean cloudOverquota = false;
        String cloudOverquotaValue = accountManager.peekAuthToken(account, "account_key_is_cloud_overquota");
        if (!TextUtils.isEmpty(cloudOverquotaValue)) {
            cloudOverquota = Boolean.parseBoolean(cloudOverquotaValue);
        }

        // The login comes from the account name itself, not from a stored token.
        return UserMailCloudInfo.builder()
                .setLogin(account.name)
                .setAccountType(accountType)
                .setBlocked(cloudBlocked)
                .setExists(cloudExists)
                .setFrozen(cloudFrozen)
                .setTotalBytes(cloudTotalBytes)
                .setUsedBytes(cloudUsedBytes)
                .setOverQuota(cloudOverquota)
                .build();
    }
}
