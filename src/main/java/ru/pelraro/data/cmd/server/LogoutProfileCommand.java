/*
 * Logs out one mailbox profile by handing the parent logout command the auth token that the
 * account manager wrapper holds for that profile's login.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Log;

public class LogoutProfileCommand extends LogoutRequestCommand {
    private static final Log LOG = Log.getLog(LogoutProfileCommand.class);

    public LogoutProfileCommand(Context context, MailboxProfile profile) {
        // The token is peeked for an account built from the profile login and a fixed account
        // type.
        super(context, new Params(Authenticator.getAccountManagerWrapper(context.getApplicationContext()).peekAuthToken(new Account(profile.getLogin(), "com.my.mail"), "ru.pelraro")));
    }

}
