/*
 * A one-method callback; MailLoginFragment implements it to finish the tasks it runs.
 */
package ru.pelraro.auth;

import android.os.Bundle;

/**
 * Receives the result bundle of a finished authorization task.
 */
public interface OnAuthorizeComplete {

    void onAuthorizeComplete(Bundle result);
}
