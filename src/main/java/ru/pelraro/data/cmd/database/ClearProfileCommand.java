/*
 * Removes a mail account completely. It runs the per-account data wipe inherited from the parent
 * command, then removes the system account, the profile row, contacts, push registration and
 * attachment files. The system account removal is requested once, in the constructor, and execute
 * only waits for its future, so the account manager may already be working before any database
 * rows are deleted. The response reports whether that removal succeeded, not a row count.
 */
package ru.pelraro.data.cmd.database;

import android.accounts.Account;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.push.SettingsUtil;

public class ClearProfileCommand extends ClearProfileDataCommand {
	private final AccountManagerWrapper mAccountManager;
	/**
	 * Holds the removal started in the constructor; removeAccount blocks on it when execute runs.
	 */
	private AccountManagerFuture<Boolean> mFuture;
	private static final Log log = Log.getLog(ClearProfileCommand.class);

    @SuppressWarnings("WeakerAccess")
	public ClearProfileCommand(Context context, MailboxProfile params, AccountManagerWrapper accountManager, ReferenceRepoFactory factory) {
        super(context, params, factory);
        mAccountManager = accountManager;
        mFuture = createRemoveAccountFuture();
        log.d("mFuture in clear profile command: " + mFuture);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.selectExecutor("DATABASE");
    }

    /**
     * Blocks until the account manager finishes. Cancellation, I/O or authenticator failure prints
     * the stack trace and yields false, so execute still goes on to clear local data.
     */
    private boolean removeAccount() {
		log.v("remove account from AccountFromManager:" + getParams().getLogin());
		try {
			return mFuture.getResult();
		} catch (OperationCanceledException | IOException | AuthenticatorException e) {
			e.printStackTrace();
		}
		return false;
	}

	private AccountManagerFuture<Boolean> createRemoveAccountFuture() {
		// An Account is identified by name and type, so the type string must match the one the
		// account was added under or there is nothing to remove.
		final Account account = new Account(getParams().getLogin(), "com.my.mail");
		// Null callback and handler, so the outcome is only read by blocking on the future.
		return mAccountManager.removeAccount(account, null, null);
	}

	private void deleteContacts() {
		// Matches contacts whose account column equals the login; the number deleted is only
		// logged.
		int count = getContext().getContentResolver().delete(Contact.CONTENT_URI, "account= ?", new String[]{getParams().getLogin()});
		log.v("deleteLocalContacts count="+ count);
	}

	private void deleteProfile() throws SQLException {
		getDao(MailboxProfile.class).delete(getParams());
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> template) throws SQLException {
		// Awaited before any local deletes. Its result becomes the response in place of the
		// parent's row count.
		final boolean removeAccount = removeAccount();
		// The parent's response is discarded; only its deletions matter here.
		super.execute(template);
		// The profile row is removed after the parent has deleted the tables it finds by this
		// profile's login.
		deleteProfile();
		deleteContacts();
		SettingsUtil.unregisterAccount(getContext(), getParams());
		AttachmentHelper.deleteTempFile(getContext(), getParams().getLogin());
		AttachmentHelper.deleteAttachDir(getContext(), getParams().getLogin());
		return new AsyncDbHandler.CommonResponse<>(removeAccount);
	}
}
