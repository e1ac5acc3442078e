package ru.pelraro.logic.share;

import android.content.Intent;

/**
 * Turns an intent another application sent to the mail client into the parameters of a new mail.
 */
public interface IntentProcessor {

    NewMailParameters process(Intent intent);
}
