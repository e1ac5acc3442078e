/*
 * Hosts ConfirmationPhoneFragment as the whole content. When errors must go back to the
 * registration form, it ends itself with a cancelled result carrying the errors, the account data
 * and the action.
 */
package ru.pelraro.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.registration.ui.AbstractRegistrationFragment;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.BaseRegistrationConfirmActivity;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.registration.ui.RegChooserResultReceiver;

/**
 * The confirmation step after the registration form (its action confirmation_intent_action): shows
 * the phone confirmation on the form's account data; errors that belong to the form go back to it
 * as the form's result, with the account data and the confirmation action.
 */
public class RegistrationConfirmActivity extends BaseRegistrationConfirmActivity implements RegChooserResultReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself; replacing it again
        // would swap the restored instance for a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ConfirmationPhoneFragment()).commit();
        }
    }

    @Override
    public void onChooseQuestionError(List<ErrorValue> errors, AccountData data, String action) {
        // The list is copied into an ArrayList because Intent has no putExtra for a plain List,
        // while ArrayList is Serializable.
        setResult(Activity.RESULT_CANCELED, new Intent()
                .putExtra(AbstractRegistrationFragment.ACCOUNT_DATA, data)
                .putExtra(AbstractRegistrationFragment.ERRORS_LIST, new ArrayList<>(errors))
                .putExtra(AbstractRegistrationFragment.CONFIRMATION_ACTION, action));
        finish();
    }
}
