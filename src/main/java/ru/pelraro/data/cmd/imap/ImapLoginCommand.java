/*
 * Opens or reconnects an IMAP store with the stored credentials. It retries transient messaging
 * errors up to five times, 500 ms apart. A successful connect resets the platform account for the
 * login and returns the connected store. An authentication failure, or an empty password, removes
 * nothing more than needed and becomes a NO_AUTH status, which carries the login, the password and
 * a creator for a new auth command.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.text.TextUtils;

import com.sun.mail.imap.IMAPStore;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ImapLoginCommand")
class ImapLoginCommand extends ImapCommand {

    private static final Log log = Log.getLog(ImapCommand.class);

    private final CredentialsResolveDelegate credentialsResolveDelegate;

    public ImapLoginCommand(ImapCredentials credentials, CredentialsResolveDelegate credentialsResolveDelegate) {
        super(credentials, null);
        this.credentialsResolveDelegate = credentialsResolveDelegate;
        log.v("Creating new login without store");
    }

    public ImapLoginCommand(ImapCredentials credentials, CredentialsResolveDelegate credentialsResolveDelegate, IMAPStore store) {
        super(credentials, store);
        this.credentialsResolveDelegate = credentialsResolveDelegate;
        log.v("Creating new login with store " + store);
    }

    @Override
    protected IMAPStore executeOnStore(IMAPStore store) throws MessagingException, CancelledException {
        // An empty password fails right away, before any network connection is made.
        if (TextUtils.isEmpty(((ImapCredentials) getParams()).getPassword())) {
            throw new LoginFailedException();
        }

        // Without a store, a new one is created from a session built for these credentials.
        if (store == null) {
            log.v("Creating new store");
            store = (IMAPStore) SessionFactory.IMAP.create((ImapCredentials) getParams())
                    .getStore(SessionFactory.IMAP.getTransportName((ImapCredentials) getParams()));
        } else {
            log.v("Trying to reconnect existing store");
        }
        final String userName = ((ImapCredentials) getParams()).getLogin();
        int attempt = 0;
        // For example, five failures in a row take attempt from 0 to 5 with a 500 ms pause after
        // each, and then the loop ends and the final exception is thrown.
        while (!store.isConnected() && attempt < 5) {
            try {
                log.i("Trying to connect. Attempt #" + attempt);
                store.connect(((ImapCredentials) getParams()).getPrimaryEndpoint().getHost(), userName,
                        ((ImapCredentials) getParams()).getPassword());
                Account account = new Account(userName, "com.my.mail");
                credentialsResolveDelegate.resetAccount(account);
                return store;
            } catch (AuthenticationFailedException e) {
                log.e("Connection failed with auth error");
                credentialsResolveDelegate.removeAccount(new Account(userName, "com.my.mail"));
                throw new LoginFailedException(e);
            } catch (MessagingException e) {
                log.w("Connection failed with messaging error. Suppressing error and waiting.");
                sleepBeforeRetry(500);
                attempt++;
            }
        }

        throw new MessagingException("Could not login to " + ((ImapCredentials) getParams()).getPrimaryEndpoint().getHost());
    }

    /**
     * An interrupt during the pause is turned into a cancellation, so the command stops instead of
     * retrying.
     */
    private void sleepBeforeRetry(int time) throws CancelledException {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            throw new CancelledException();
        }
    }

    @Override
    protected CommandStatus<? extends IMAPStore> onExecute(ExecutorSelector executorSelector) {
        try {
            // LoginFailedException is unchecked, so it can leave executeOnStore without being
            // declared and is caught here.
            return (CommandStatus<? extends IMAPStore>) super.onExecute(executorSelector);
        } catch (LoginFailedException e) {
            NoAuthInfo noAuthInfo = new NoAuthInfo(((ImapCredentials) getParams()).getLogin(), new ImapAuthCommandCreator(),
                    ((ImapCredentials) getParams()).getPassword());
            return new NetworkCommandStatus.NO_AUTH<>(noAuthInfo);
        }
    }

    protected boolean requiresAuth() {
        return true;
    }

    private static class LoginFailedException extends RuntimeException {

        private static final long serialVersionUID = 2480605357299778145L;

        public LoginFailedException() {
            super();
        }

        public LoginFailedException(Exception e) {
            super(e.getMessage(), e);
        }
    }
}
