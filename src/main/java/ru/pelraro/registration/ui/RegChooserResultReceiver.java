/*
 * Lets a confirmation screen hand form-field errors back to the form, along with the data and
 * action needed to resume confirmation afterwards.
 */
package ru.pelraro.registration.ui;

import java.util.List;

/**
 * The activity hosting a confirmation screen: errors that belong to the registration form (names,
 * login, password) are handed back to it, together with the account data and the confirmation
 * action, so the form can show them.
 */
public interface RegChooserResultReceiver {

    void onChooseQuestionError(List<ErrorValue> errors, AccountData data, String action);
}
