/*
 * Plays sounds one at a time from a queue, and only tasks on one single-thread executor touch the
 * queue, the cache and the current sound. play() submits a task that queues, skips or interrupts
 * according to the sound's flags. playNext starts the head of the queue. A completion callback
 * submits a release task that frees the player and starts the next sound. Prepared MediaResources
 * are cached per Sound, so a sound queued again can reuse its player.
 */
package ru.pelraro.util.sound;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.V, logTag = "SoundService")
public class SoundService {

    private static final Log log = Log.getLog(SoundService.class);

    private final Map<Sound, MediaResource> resources = new HashMap<Sound, MediaResource>();
    private final List<Sound> queue = new ArrayList<Sound>();
    private final ExecutorService executor;
    private final Context context;

    /**
     * The sound currently started, or null when idle; releasePlayable compares against it by
     * identity.
     */
    private PlayableSound playing;

    public SoundService(Context context) {
        log.i("SoundService created");
        // One worker thread serialises every change to resources, queue and playing, so none of
        // them is locked.
        executor = Executors.newSingleThreadExecutor();
        this.context = context;
    }

    private void playNext() {
        // Does nothing while a sound is playing; the release task calls it again once that sound
        // is freed.
        if (playing == null && queue.size() != 0) {
            Sound sound = queue.remove(0);
            MediaResource resource = getResource(sound);
            if (resource != null) {
                playing = new PlayableSound(sound, resource);
                resource.setOnCompletionListener(new OnMusicPlayedListener(playing));
                resource.play();
            } else {
                // Setup returned null, for example when the sound is switched off, so a new task
                // tries the next queued sound.
                executor.submit(new PlayNextRunnable());
            }
        }
    }

    @Nullable
    private MediaResource setUpResource(Sound sound) {
        MediaResource resource = sound.setUp(context);
        if (resource != null) {
            resources.put(sound, resource);
        }
        return resource;
    }

    private MediaResource getResource(Sound sound) {
        MediaResource resource = resources.get(sound);
        return resource == null ? setUpResource(sound) : resource;
    }

    private void releasePlayable(PlayableSound playable) {
        // A late completion for a sound that was already interrupted and replaced is ignored here.
        if (playing == playable) {
            playing = null;
            MediaResource resource = playable.getResource();
            resource.pause();
            // A player stopped early stays cached when the same sound waits in the queue;
            // selecting twice during a select sound reuses the paused player, which play()
            // rewinds.
            if (resource.isCompleted() || !queue.contains(playable.getSound())) {
                resources.remove(playable.getSound());
                resource.stopAndRelease();
            }
        }
    }

    public void play(Sound sound) {
        executor.submit(new PlayMusicRunnable(sound));
    }

    public static SoundService from(Context context) {
        return Locator.from(context).locate(SoundService.class);
    }

    private static class PlayableSound {

        private final Sound sound;
        private final MediaResource resource;

        public PlayableSound(Sound sound, MediaResource resource) {
            this.sound = sound;
            this.resource = resource;
        }

        public Sound getSound() {
            return sound;
        }

        public MediaResource getResource() {
            return resource;
        }
    }

    private class OnMusicPlayedListener implements MediaResource.OnCompletionListener {

        private final PlayableSound playable;

        public OnMusicPlayedListener(PlayableSound sound) {
            this.playable = sound;
        }

        @Override
        public void onCompletion() {
            // The release goes through the executor so the shared state is changed only on that
            // thread.
            executor.submit(new ReleaseRunnable(playable));
        }
    }

    private class ReleaseRunnable implements Runnable {

        private final PlayableSound mPlayable;

        public ReleaseRunnable(PlayableSound playable) {
            mPlayable = playable;
        }

        @Override
        public void run() {
            releasePlayable(mPlayable);
            playNext();
        }
    }

    private class PlayMusicRunnable implements Runnable {

        private final Sound mSound;

        PlayMusicRunnable(Sound sound) {
            mSound = sound;
        }

        @Override
        public void run() {
            if (playing != null) {
                if (playing.getSound().isInterruptable()) {
                    log.i("Sound " + playing.getSound() + " is interrupted");
                    queue.add(mSound);
                    // The new sound is queued before the release, so releasePlayable sees it and
                    // keeps the cached player when it is the same sound.
                    releasePlayable(playing);
                    playNext();
                } else {
                    // A non-interruptable sound is playing: the new one waits its turn unless it
                    // is skippable, in which case it is dropped.
                    if (!mSound.isSkippable()) {
                        queue.add(mSound);
                    } else {
                        log.i("Sound " + mSound + " is skipped");
                    }
                }
            } else {
                queue.add(mSound);
                playNext();
            }
        }
    }

    private class PlayNextRunnable implements Runnable {

        @Override
        public void run() {
            playNext();
        }
    }
}
