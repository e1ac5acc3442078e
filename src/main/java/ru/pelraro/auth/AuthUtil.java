/*
 * Static helpers for the login flow. They move selected entries from a bundle into another bundle
 * or into an intent, and check whether any account of a type exists.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Helpers of the login screens: copying single entries between bundles and intents, and checking
 * for accounts of a type.
 */
public class AuthUtil {

    private AuthUtil() {
    }

    /**
     * True when the account manager holds at least one valid account of the type.
     */
    public static boolean hasAccounts(Context context, String accountType) {
        Account[] accounts = Authenticator.getAccountManagerWrapper(context.getApplicationContext())
                .getAccountsByType(accountType);
        // A null array from the wrapper counts as no accounts.
        return accounts != null && accounts.length > 0;
    }

    /**
     * The copy helpers below do nothing when the source is null or lacks the key, so a missing
     * entry never overwrites one the target already has.
     */
    public static void copyString(Bundle to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            to.putString(key, from.getString(key));
        }
    }

    public static void copyBoolean(Bundle to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            to.putBoolean(key, from.getBoolean(key));
        }
    }

    public static void copyByteArray(Bundle to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            to.putByteArray(key, from.getByteArray(key));
        }
    }

    public static void copyByteArrayExtra(Intent to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            // getByteArray gives null for an entry that is null or of another type, so such an
            // entry becomes a null extra.
            to.putExtra(key, from.getByteArray(key));
        }
    }

    public static void copyParcelableExtra(Intent to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            // The cast selects the Parcelable overload of putExtra.
            to.putExtra(key, (Parcelable) from.getParcelable(key));
        }
    }

    /**
     * Copies the entry whatever its type, by moving it through a one-entry bundle.
     */
    public static void copyExtra(Intent to, Bundle from, String key) {
        if (from != null && from.containsKey(key)) {
            // The source is copied whole and every other key is removed, so the one entry keeps
            // its own type. For example, {a:1, b:"x"} with key b leaves {b:"x"}.
            Bundle single = new Bundle(from);
            // The key set is copied first so that removing keys does not change the set being
            // looped over.
            for (String other : new ArrayList<>(from.keySet())) {
                if (!other.equals(key)) {
                    single.remove(other);
                }
            }
            to.putExtras(single);
        }
    }
}
