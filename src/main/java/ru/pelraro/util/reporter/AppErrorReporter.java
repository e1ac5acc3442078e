/*
 * Error reporter whose builders count each shown error in the session tracker and play the error
 * sound before the common snackbar-or-toast display. createBuilder, newBuilder and report all end
 * in BuilderImpl.
 */
package ru.pelraro.util.reporter;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;
import ru.pelraro.utils.analytics.SessionTracker;
import ru.pelraro.utils.lifecycle.ActivityLifecycleHandler;

public class AppErrorReporter extends ErrorReporter {

    @NonNull
    private final SessionTracker sessionTracker;
    @NonNull
    private final SoundService soundService;

    @Override
    public Builder createBuilder() {
        return newBuilder();
    }

    public AppErrorReporter(@NonNull Context context, @NonNull SessionTracker sessionTracker, @NonNull SoundService soundService) {
        super(context);
        this.sessionTracker = sessionTracker;
        this.soundService = soundService;
    }

    /**
     * No message is set, so the base display shows nothing visible, yet the error is still tracked
     * and the sound is still played.
     */
    @Override
    public void report() {
        newBuilder().show();
    }

    /**
     * Builds BuilderImpl directly. It must not call createBuilder, which calls this method, or the
     * two would recurse forever.
     */
    public Builder newBuilder() {
        return new BuilderImpl(getContext(), getLifecycleHandler());
    }

    private class BuilderImpl extends BaseBuilder<Builder> implements Builder {

        private boolean soundEnabled = true;

        private BuilderImpl(Context context, ActivityLifecycleHandler lifecycleHandler) {
            super(context, lifecycleHandler);
        }

        /**
         * Tracking and sound happen before, and regardless of, whether super.show displays
         * anything, for example with a null message.
         */
        @Override
        public void show() {
            sessionTracker.trackError();
            if (soundEnabled) {
                soundService.play(Sounds.errorSound());
            }
            super.show();
        }

        @Override
        public Builder withoutSound() {
            soundEnabled = false;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
