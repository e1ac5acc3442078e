/*
 * Stores the app's PIN protection as AccountManager user data on every account of
 * Authenticator.ACCOUNT_TYPE. Writes go to all accounts and reads take the first non-empty value,
 * so the accounts act as one shared record. The PIN is kept as a random 16-byte salt plus a
 * SHA-256 hash of salt followed by PIN, both in hex and joined by ':'. checkPin splits that string
 * and compares the hashes with MessageDigest.isEqual. All public methods are synchronized on the
 * instance, so on one instance a save and a check cannot interleave.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Keeps the app's PIN protection in the user data of the app's accounts: a salted hash of the PIN
 * (never the PIN itself), the lock timeout and whether fingerprint unlocks. Every account gets the
 * same values, so the protection goes away together with the last account.
 */
@LogConfig(logLevel = Level.D, logTag = "AccountManagerPinStorage")
public class AccountManagerPinStorage implements PinStorage {

    private static final Log LOG = Log.getLog(AccountManagerPinStorage.class);

    private static final String KEY_PIN_HASH = "app_protection_pin_hash";
    private static final String KEY_PIN_TIMEOUT = "app_protection_pin_timeout";
    private static final String KEY_FINGERPRINT_ENABLED = "app_protection_fingerprint_enabled";

    private final Context context;

    public AccountManagerPinStorage(Context context) {
        // The application context is kept, so holding this object does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Stores the PIN in place of any earlier one.
     */
    public synchronized void savePin(PinCode pinCode) {
        String salt = createSalt();
        // The value is stored as "salt:hash"; a fresh salt on each save makes the same PIN store a
        // different string.
        putValue(KEY_PIN_HASH, salt + ":" + hash(salt, pinCode.getPin()));
    }

    /**
     * Removes the PIN, and with it the lock timeout and the fingerprint setting.
     */
    public synchronized void clearPin() {
        // A null is written for each key on every account, and getValue treats it as no value,
        // just as it treats an empty one.
        putValue(KEY_PIN_HASH, null);
        putValue(KEY_PIN_TIMEOUT, null);
        putValue(KEY_FINGERPRINT_ENABLED, null);
    }

    public synchronized boolean hasPin() {
        return !TextUtils.isEmpty(getValue(KEY_PIN_HASH));
    }

    public synchronized CheckPinStatus checkPin(PinCode pinCode) {
        try {
            String stored = getValue(KEY_PIN_HASH);
            // A missing value, or one without ':', cannot be split, so the result is ERROR and not
            // INVALID.
            int separator = stored == null ? -1 : stored.indexOf(':');
            if (separator < 0 || pinCode == null || pinCode.getPin() == null) {
                return CheckPinStatus.ERROR;
            }
            // The value is split at the first ':'; a hex salt never contains one.
            String salt = stored.substring(0, separator);
            String expectedHash = stored.substring(separator + 1);
            // Both hashes are compared as the UTF-8 bytes of their hex strings, and
            // MessageDigest.isEqual returns false when the lengths differ.
            return MessageDigest.isEqual(expectedHash.getBytes(StandardCharsets.UTF_8),
                    hash(salt, pinCode.getPin()).getBytes(StandardCharsets.UTF_8))
                    ? CheckPinStatus.VALID : CheckPinStatus.INVALID;
        } catch (RuntimeException e) {
            // Any runtime failure, whether from the account manager or from hashing, is reported
            // as ERROR, the same as having no PIN.
            LOG.e("Cannot check pin", e);
            return CheckPinStatus.ERROR;
        }
    }

    public synchronized void setFingerprintEnabled(boolean enabled) {
        putValue(KEY_FINGERPRINT_ENABLED, String.valueOf(enabled));
    }

    public synchronized boolean isFingerprintEnabled() {
        // parseBoolean gives false for null, so with nothing stored the fingerprint setting counts
        // as off.
        return Boolean.parseBoolean(getValue(KEY_FINGERPRINT_ENABLED));
    }

    /**
     * @param timeout name of a PinValidationService.PinExpiredTimeout constant
     */
    public synchronized void setPinTimeout(String timeout) {
        putValue(KEY_PIN_TIMEOUT, timeout);
    }

    /**
     * Name of the PinValidationService.PinExpiredTimeout constant set, or null when none is.
     */
    public synchronized String getPinTimeout() {
        return getValue(KEY_PIN_TIMEOUT);
    }

    private AccountManagerWrapper getAccountManager() {
        return Authenticator.getAccountManagerWrapper(context);
    }

    private Account[] getAccounts() {
        return getAccountManager().getAccountsByType(Authenticator.ACCOUNT_TYPE);
    }

    /**
     * The value of the first account that has one, so an account added after the PIN was set
     * does not hide it.
     */
    private String getValue(String key) {
        AccountManagerWrapper accountManager = getAccountManager();
        // With no accounts the loop never runs and null is returned, so hasPin is false.
        for (Account account : getAccounts()) {
            String value = accountManager.getUserData(account, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private void putValue(String key, String value) {
        AccountManagerWrapper accountManager = getAccountManager();
        for (Account account : getAccounts()) {
            // With no accounts nothing is written, so a value is kept only while at least one
            // account exists.
            accountManager.setUserData(account, key, value);
        }
    }

    private static String createSalt() {
        byte[] salt = new byte[16];
        // 16 random bytes, which hex-encode to 32 characters.
        new SecureRandom().nextBytes(salt);
        return toHex(salt);
    }

    private static String hash(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Salt and then PIN go into one digest, giving SHA-256 over their concatenation as 64
            // hex characters.
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return toHex(digest.digest(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this path is not expected to
            // run.
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, high nibble first; 0x3A becomes "3a".
            // The masks drop the sign extension of negative bytes.
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
