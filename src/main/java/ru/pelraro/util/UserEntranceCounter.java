/*
 * Counts user entrances per login by keeping a serialized SlidingValue in the
 * "user_entrance_counter" auth-token slot of that login's account. The value is read and written
 * through AccountManagerWrapper.
 */
package ru.pelraro.util;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.utils.datastructures.SlidingValue;

public class UserEntranceCounter {

    private final Context context;

    public UserEntranceCounter(Context context) {
        this.context = context;
    }

    public static UserEntranceCounter create(Context context) {
        return new UserEntranceCounter(context);
    }

    /**
     * The read, the increment and the write-back all happen under this instance's lock. create
     * returns a new instance on each call, so the lock only covers calls made on one instance.
     */
    public synchronized void increment(String login) {
        AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context);
        final Account account = new Account(login, "com.my.mail");
        String value = accountManagerWrapper.peekAuthToken(account, "user_entrance_counter");
        final SlidingValue sv = new SlidingValue(value);
        sv.increment();
        accountManagerWrapper.setAuthTokenAndUserData(account, "user_entrance_counter", sv.serialize());
    }

    public synchronized int getCount(String login) {
        AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context);
        final Account account = new Account(login, "com.my.mail");
        // SlidingValue parses the stored string, and its total is the count returned.
        String value = accountManagerWrapper.peekAuthToken(account, "user_entrance_counter");
        final SlidingValue sv = new SlidingValue(value);
        return sv.total();
    }
}
