/*
 * Adapts an Android MediaPlayer to the MediaResource interface that the sound service drives.
 */
package ru.pelraro.util.sound;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

public class MediaPlayerImpl implements MediaResource {
    private final MediaPlayer player;

    public MediaPlayerImpl(@NonNull MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void play() {
        // Rewinding first makes every play() start from the beginning, also when a paused or
        // finished player is reused.
        player.seekTo(0);
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stopAndRelease() {
        player.stop();
        // After release the wrapped player cannot be used again, so this wrapper is finished as
        // well.
        player.release();
    }

    @Override
    public boolean isCompleted() {
        return player.getCurrentPosition() == player.getDuration();
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }
}
