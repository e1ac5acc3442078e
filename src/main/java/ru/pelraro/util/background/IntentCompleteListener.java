/*
 * One-method callback, without arguments, that signals the end of the work for an intent.
 */
package ru.pelraro.util.background;

/**
 * Told when the background service is done with an intent it was started with.
 */
public interface IntentCompleteListener {

    void onComplete();
}
