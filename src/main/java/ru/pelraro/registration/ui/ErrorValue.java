/*
 * An immutable pair of an ErrorStatus and the server's field key; the key tells the form which
 * field the error goes on.
 */
package ru.pelraro.registration.ui;

import java.io.Serializable;

/**
 * One registration error: what is wrong, and the key of the field it belongs to as the server
 * names it ("login", "name.first", "password" ...; empty for errors of the whole request). Lists of
 * them go back to the form as an intent extra, so it is serializable.
 */
public class ErrorValue implements Serializable {

    private static final long serialVersionUID = 6526319270410935452L;

    private final ErrorStatus mErr;
    private final String mKey;

    public ErrorValue(ErrorStatus err, String key) {
        mErr = err;
        mKey = key;
    }

    public ErrorStatus getErr() {
        return mErr;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Sent as the error of the registration analytics events, e.g. "INVALID:name.first".
     */
    @Override
    public String toString() {
        // Uses the enum's name, so WEAK with key "password" gives "WEAK:password"; a null key
        // prints as "null".
        return mErr + ":" + mKey;
    }
}
