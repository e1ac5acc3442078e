/*
 * Abstraction over a playable sound that SoundService starts, pauses, checks for completion and
 * finally releases.
 */
package ru.pelraro.util.sound;

public interface MediaResource {

    void play();

    void pause();

    void stopAndRelease();

    boolean isCompleted();

    void setOnCompletionListener(OnCompletionListener listener);

    interface OnCompletionListener {
        void onCompletion();
    }
}
