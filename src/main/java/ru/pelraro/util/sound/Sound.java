package ru.pelraro.util.sound;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * A sound the SoundService can play. It travels with undo events, so it is Serializable.
 */
public interface Sound extends Serializable {

    /**
     * Prepares the sound for playing.
     *
     * @return the resource to play, or null when the sound is off or cannot be prepared
     */
    @Nullable
    MediaResource setUp(Context context);

    /**
     * A skippable sound is dropped when another sound is playing.
     */
    boolean isSkippable();

    /**
     * An interruptable sound is stopped when another sound is to be played.
     */
    boolean isInterruptable();
}
