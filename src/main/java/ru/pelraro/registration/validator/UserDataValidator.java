/*
 * Validators return a Result rather than text, and the text is looked up only when shown, through
 * a ResourceProvider. OkResult and ResStrResult are the two outcomes. Callers test isError before
 * asking for a message.
 */
package ru.pelraro.registration.validator;

import androidx.annotation.StringRes;

import java.io.Serializable;

import ru.pelraro.utils.ResourceProvider;

/**
 * Checks one value a user typed and tells what is wrong with it. Validators travel in arguments
 * bundles (the change-name dialog keeps its validator there), so they are serializable.
 */
public abstract class UserDataValidator<V> implements Serializable {

    private static final long serialVersionUID = 2451397206125404213L;

    public abstract Result getValidationResult(V value);

    /**
     * Outcome of a check: either fine, or an error whose message is resolved through the given
     * provider, so it follows the provider's locale.
     */
    public interface Result {

        boolean isError();

        /**
         * The message to show; null for a result without an error.
         */
        String getErrorMessage(ResourceProvider provider);
    }

    /**
     * The value passed.
     */
    public static class OkResult implements Result {

        @Override
        public boolean isError() {
            return false;
        }

        @Override
        public String getErrorMessage(ResourceProvider provider) {
            // Returns null rather than "", so callers must check isError or null before showing
            // anything.
            return null;
        }
    }

    /**
     * The value failed; the message is the string resource given.
     */
    public static class ResStrResult implements Result {

        @StringRes
        private final int mResId;

        public ResStrResult(@StringRes int resId) {
            mResId = resId;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public String getErrorMessage(ResourceProvider provider) {
            // The message is resolved on each call, so the same result gives another locale's text
            // when read through another provider; resId must be a string resource.
            return provider.getString(mResId);
        }
    }
}
