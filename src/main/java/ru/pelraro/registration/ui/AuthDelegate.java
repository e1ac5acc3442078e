package ru.pelraro.registration.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import ru.pelraro.auth.BaseAuthActivity;

/**
 * What an auth activity does with a successful login or registration: it adds the account and
 * gives the activity's result.
 */
public interface AuthDelegate {

    /**
     * The account type the delegate adds accounts of.
     */
    String getAccountType();

    /**
     * Adds the account of the login result, then tells the activity with onAccountAdded, or with
     * switchToAccount when the account was there already.
     */
    void onAuthSucceeded(BaseAuthActivity activity, Bundle loginResult);

    /**
     * The activity's result after the account was added; null before that.
     */
    @Nullable
    Intent getAuthorizationIntentData();
}
