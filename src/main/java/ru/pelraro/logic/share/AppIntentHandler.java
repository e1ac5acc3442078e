package ru.pelraro.logic.share;

import android.content.Intent;

/**
 * One way of reading an incoming intent into the new mail; returns false for an intent it does not
 * take.
 */
public interface AppIntentHandler {

    boolean handleIntent(Intent intent);
}
