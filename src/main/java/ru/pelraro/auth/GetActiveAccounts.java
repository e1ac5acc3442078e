/*
 * Command run on the "NETWORK" executor that checks the calling package, stored as the command's
 * params, against two certificate strategies and returns a Result. The Result carries the status
 * plus the accounts from AccountsForSdkAuthProvider, unless the status is UNKNOWN_CLIENT, in which
 * case the account list is empty.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.sdk.OAuthParams;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;

public class GetActiveAccounts extends Command {

    private final Log log = Log.getLog(GetActiveAccounts.class);

    private final Context context;
    private final OAuthParams oauthParams;

    @Override
    @Nullable
    protected Object onExecute(ExecutorSelector selector) {
        return fetchActiveAccounts(selector);
    }

    public GetActiveAccounts(Context context, String packageName, OAuthParams params) {
        super(packageName);
        this.context = context;
        this.oauthParams = params;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("NETWORK");
    }

    @Nullable
    protected Result fetchActiveAccounts(ExecutorSelector selector) {
        // getParams() holds the package name passed to the super constructor, hence the String
        // cast.
        final Result.Status packageStatus = validatePackage((String) getParams(), createCheckStrategies());
        // INTERNAL and NOT_INTERNAL both count as success and receive the account list.
        if (packageStatus != Result.Status.UNKNOWN_CLIENT) {
            log.i("MailRuAuthSDK", "package validation OK for " + getParams());
            return new Result(packageStatus, new AccountsForSdkAuthProvider(context).getMailAccounts());
        } else {
            log.i("MailRuAuthSDK", "package validation FAILED for " + getParams());
            return new Result(packageStatus, Collections.<Account>emptyList());
        }
    }

    /**
     * Order matters: the legacy config check runs first, and when neither check succeeds the last
     * strategy's failure sets the status.
     */
    private CertificateChecker.CheckStrategy[] createCheckStrategies() {
        return new CertificateChecker.CheckStrategy[]{
                new CertificateChecker.CheckRemoteFingerprintConfigLegacy(R.string.legacy_fingerprint_config, context),
                new CertificateChecker.CheckRemoteFingerprint(context, oauthParams.getClientId())
        };
    }

    /**
     * The first strategy that passes yields INTERNAL and stops the loop; otherwise each failure
     * overwrites the result. For example, legacy UnknownPackage then remote NotInternalClient
     * gives NOT_INTERNAL, while legacy NotInternalClient then remote InvalidCertificate gives
     * UNKNOWN_CLIENT. An empty array gives NOT_INTERNAL, and other exceptions propagate.
     */
    private Result.Status validatePackage(String packageName, CertificateChecker.CheckStrategy[] checkStrategies) {
        Result.Status result = Result.Status.NOT_INTERNAL;
        for (CertificateChecker.CheckStrategy checkStrategy : checkStrategies) {
            try {
                new CertificateChecker(checkStrategy).check(packageName);
                log.i("MailRuAuthSDK", "validation success");
                result = Result.Status.INTERNAL;
                break;
            } catch (CertificateChecker.NotInternalClient e) {
                log.i("MailRuAuthSDK", "validation fail: NotInternal Client");
                result = Result.Status.NOT_INTERNAL;
            } catch (CertificateChecker.InvalidCertificate | CertificateChecker.UnknownPackage e) {
                log.i("MailRuAuthSDK", "validation fail: Unknown client/package");
                result = Result.Status.UNKNOWN_CLIENT;
            }
        }
        return result;
    }

    public static class Result {
        private final Status status;
        private final List<Account> accounts;

        public Result(Status status, List<Account> accounts) {
            this.status = status;
            this.accounts = accounts;
        }

        public Status getStatus() {
            return status;
        }

        public List<Account> getAccounts() {
            return accounts;
        }

        public enum Status {
            INTERNAL, //success internal clients
            NOT_INTERNAL, //success external clients
            UNKNOWN_CLIENT  //failed
        }
    }
}
