/*
 * Tracks the process's activities as entries in per-task stacks, keyed by the task id Android
 * reports, and derives from them which activity is on top and resumed and whether the whole app is
 * in the background. Each callback updates the phase of the activity's entry. Creation pushes an
 * entry at the head of its task, and destruction removes it unless the activity is being recreated
 * for a configuration change. A token saved into instance state lets the recreated instance take
 * over its old entry. After resume, pause and destroy, updateTopState compares the top task's head
 * with the remembered visible activity and tells OnTopStateListener activities when they gain or
 * lose that place. Start and stop compare the background state before and after the call to notify
 * AppVisibilityListeners.
 */
package ru.pelraro.utils.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LifecycleHandler")
public class StackedActivityLifecycleHandler implements ActivityLifecycleHandler {

    /**
     * Bundle key under which saveState stores an entry's token and Task.onCreated reads it back.
     */
    private static final String ACTIVITY_LIFECYCLE_TOKEN = "extra_lifecycle_token";

    private static final Log log = Log.getLog(StackedActivityLifecycleHandler.class);

    /**
     * Creation time of this handler. It seeds the token sequence and is subtracted in
     * StackEntry.toString, so logs show 0, 1, 2 and so on for entries in creation order.
     */
    private final long startMillis = System.currentTimeMillis();
    /**
     * Copy-on-write list: the dispatch loops iterate a snapshot, so a listener that adds or
     * removes listeners inside its callback does not disturb the loop that is running.
     */
    private final CopyOnWriteArrayList<AppVisibilityListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Next token to hand out. It starts at startMillis and grows by one for each new entry, so
     * tokens never repeat within one handler.
     */
    private long sequence = startMillis;
    /**
     * Tasks keyed by Android task id; a Task leaves the map only when its last entry is destroyed.
     */
    private Map<Integer, Task> tasks = new HashMap<>();
    @Nullable
    private Task topTask = null;
    @Nullable
    private WeakReference<Activity> visibleActivityRef;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycleEvent(activity, "created");
        // topTask is only filled here if it is empty; only a resume moves it to a different task.
        final Task task = obtainTask(activity.getTaskId());
        if (topTask == null) {
            topTask = task;
        }
        task.onCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logLifecycleEvent(activity, "started");
        // Captured before the entry moves to STARTED, so foreground is reported only when this
        // start ends the all-CREATED state. Example: with one CREATED entry isInBackground is
        // true, onStarted sets STARTED, it turns false, and listeners get onForeground.
        final boolean wasInBackground = isInBackground();
        final Task task = obtainTask(activity.getTaskId());
        if (topTask == null) {
            topTask = task;
        }
        task.onStarted(activity);
        if (wasInBackground && !isInBackground()) {
            dispatchForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycleEvent(activity, "resumed");
        // A resumed activity's task becomes the top task, replacing any earlier one.
        topTask = obtainTask(activity.getTaskId());
        topTask.onResumed(activity);
        // Runs after the phase change so the resumed head is seen as RESUMED and can enter the top
        // state.
        updateTopState();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycleEvent(activity, "paused");
        // Sets STARTED; updateTopState then drops the visible activity because its entry is no
        // longer RESUMED.
        obtainTask(activity.getTaskId()).onPaused(activity);
        updateTopState();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logLifecycleEvent(activity, "stopped");
        // findTask searches entries by activity identity instead of creating a task, so a stop for
        // an untracked activity changes nothing.
        final Task task = findTask(activity);
        if (task != null) {
            final boolean wasAllTaskStopped = isInBackground();
            // A configuration-change stop leaves the entry RECREATING, which isInBackground does
            // not treat as CREATED, so a rotation does not report background.
            task.onStopped(activity);
            if (!wasAllTaskStopped && isInBackground()) {
                // The activity whose stop made every entry CREATED is passed to listeners as the
                // last activity.
                dispatchBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logLifecycleEvent(activity, "saved state");
        obtainTask(activity.getTaskId()).saveState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycleEvent(activity, "destroyed");
        final Task task = findTask(activity);
        if (task != null) {
            task.onDestroyed(activity);
            updateTopState();
            // An emptied task leaves the map, and clearing topTask lets the next created or
            // started activity claim that place.
            if (task.isEmpty()) {
                removeTask(task);
                if (topTask == task) {
                    topTask = null;
                }
            }
        }
    }

    @Override
    public boolean isInBackground() {
        // No tasks, or only empty tasks, count as background. Any entry that is STARTED, RESUMED
        // or RECREATING makes this false.
        for (Task task : tasks.values()) {
            if (!task.allEntriesCreated()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T> T withVisibleActivity(ActivityAction<T> action) {
        // Passes the field as it is: the action gets null when nothing is top and resumed, and the
        // referenced activity may already be collected.
        return action.apply(visibleActivityRef);
    }

    @Override
    public boolean isResumed(Activity activity) {
        // obtainTask registers an empty Task for an id not seen before. An empty task still
        // satisfies allEntriesCreated.
        final Task task = obtainTask(activity.getTaskId());
        final StackEntry entry = task.findEntry(activity);
        return entry != null && entry.getPhase() == LifecyclePhase.RESUMED;
    }

    /**
     * Works in two passes. First, the remembered activity is dropped with onTopStateExited if it
     * is gone or no longer head-and-resumed in topTask. Then topTask's head is entered if it is
     * resumed and differs from the remembered one. Example: A is visible and B starts in the same
     * task. B is pushed on the head; A's pause makes A exit, and nothing enters because B is not
     * yet RESUMED. B's resume makes B enter.
     */
    private void updateTopState() {
        if (visibleActivityRef != null) {
            Activity activity = visibleActivityRef.get();
            if (activity == null || topTask == null || !topTask.isTopResumed(activity)) {
                // activity is null if it was collected; notifyTopStateExited then does nothing,
                // since null is no instance of the listener.
                notifyTopStateExited(activity);
                visibleActivityRef = null;
            }
        }
        if (topTask != null) {
            Activity topActivity = topTask.getTopActivity();
            // The identity check keeps a still-visible activity from getting onTopStateEntered a
            // second time.
            if (visibleActivityRef == null || visibleActivityRef.get() != topActivity) {
                if (topActivity != null && topTask.isTopResumed(topActivity)) {
                    notifyTopStateEntered(topActivity);
                    visibleActivityRef = new WeakReference<>(topActivity);
                }
            }
        }
    }

    @Override
    public boolean isTopActivity(Activity activity) {
        // Only the head of topTask qualifies; a resumed activity in another task gives false.
        return topTask != null
                && topTask.isTopResumed(activity);
    }

    private Task obtainTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            task = new Task(taskId);
            tasks.put(taskId, task);
        }
        return task;
    }

    @Nullable
    private Task findTask(Activity activity) {
        for (Task task : tasks.values()) {
            if (task.findEntry(activity) != null) {
                return task;
            }
        }
        return null;
    }

    private void removeTask(Task task) {
        tasks.remove(task.getTaskId());
    }

    private void logLifecycleEvent(Activity activity, String event) {
        // Right-aligns the class name in 30 columns and left-aligns the event in 11 so log lines
        // line up. The identity hash tells apart instances of the same class.
        log.d(String.format("%30s %-11s taskId:%d, identity: @%d",
                activity.getClass().getSimpleName(), event, activity.getTaskId(), System.identityHashCode(activity)));
    }

    private long nextSequence() {
        // Post-increment: returns the current value, then advances the counter.
        return sequence++;
    }

    private void notifyTopStateExited(Activity activity) {
        // Only activities implementing OnTopStateListener hear about it; other activities and null
        // are skipped.
        if (activity instanceof OnTopStateListener) {
            ((OnTopStateListener) activity).onTopStateExited();
        }
    }

    private void notifyTopStateEntered(Activity activity) {
        if (activity instanceof OnTopStateListener) {
            ((OnTopStateListener) activity).onTopStateEntered();
        }
    }

    private void dispatchBackground(Activity activity) {
        // Listeners are called in the order they were added.
        for (AppVisibilityListener listener : listeners) {
            listener.onBackground(activity);
        }
    }

    private void dispatchForeground(Activity activity) {
        for (AppVisibilityListener listener : listeners) {
            listener.onForeground(activity);
        }
    }

    @Override
    public void addAppVisibilityListener(AppVisibilityListener listener) {
        // The list accepts duplicates, so a listener added twice is called twice; remove drops one
        // occurrence.
        listeners.add(listener);
    }

    @Override
    public void removeAppVisibilityListener(AppVisibilityListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stack of entries for one Android task, with the most recently created entry at the head of
     * the list. It is an inner class so it can draw tokens and startMillis from the enclosing
     * handler.
     */
    protected class Task {

        private final LinkedList<StackEntry> entries = new LinkedList<>();
        private final int taskId;

        private Task(int taskId) {
            this.taskId = taskId;
        }

        public void onCreated(Activity activity, Bundle savedInstanceState) {
            StackEntry entry = null;
            // Only a token matching one of this task's own entries is reused; any other token
            // leads to a new entry.
            if (savedInstanceState != null && savedInstanceState.containsKey(ACTIVITY_LIFECYCLE_TOKEN)) {
                final long token = savedInstanceState.getLong(ACTIVITY_LIFECYCLE_TOKEN);
                entry = findEntryByToken(token);
            }

            if (entry == null) {
                // A new entry starts in CREATED and goes on top of the stack.
                entry = new StackEntry(nextSequence(), startMillis);
                pushEntry(entry);
            }

            // A reused entry keeps its place and its RECREATING phase until onStarted sets
            // STARTED; only the weak reference moves to the new instance.
            entry.setActivity(activity);
        }

        public void onStarted(Activity activity) {
            setEntryPhase(activity, LifecyclePhase.STARTED);
        }

        public void onResumed(Activity activity) {
            setEntryPhase(activity, LifecyclePhase.RESUMED);
        }

        public void onPaused(Activity activity) {
            setEntryPhase(activity, LifecyclePhase.STARTED);
        }

        public void onStopped(Activity activity) {
            setEntryPhase(activity,
                    activity.isChangingConfigurations() ? LifecyclePhase.RECREATING : LifecyclePhase.CREATED);
        }

        public void saveState(Activity activity, Bundle outState) {
            final StackEntry entry = findEntry(activity);
            if (entry != null) {
                // Written so that the recreated instance can find this entry again in onCreated.
                outState.putLong(ACTIVITY_LIFECYCLE_TOKEN, entry.getToken());
            }
        }

        public void onDestroyed(Activity activity) {
            // An entry being recreated stays in place so the new instance can claim it by token.
            if (!activity.isChangingConfigurations()) {
                removeEntry(activity);
            }
        }

        /**
         * Also true for an empty task.
         */
        public boolean allEntriesCreated() {
            for (StackEntry entry : entries) {
                if (entry.getPhase() != LifecyclePhase.CREATED) {
                    return false;
                }
            }
            return true;
        }

        public boolean isTopResumed(Activity activity) {
            // peek returns the head, which is the newest pushed entry, or null for an empty list.
            final StackEntry entry = entries.peek();
            return entry != null
                    && entry.getActivity() == activity
                    && entry.getPhase() == LifecyclePhase.RESUMED;
        }

        private void setEntryPhase(Activity activity, LifecyclePhase phase) {
            StackEntry entry = findEntry(activity);
            if (entry != null) {
                entry.setPhase(phase);
            }
        }

        private @Nullable StackEntry findEntry(Activity activity) {
            for (StackEntry entry : entries) {
                if (entry.getActivity() == activity) {
                    return entry;
                }
            }
            return null;
        }

        private @Nullable StackEntry findEntryByToken(long token) {
            for (StackEntry entry : entries) {
                if (entry.getToken() == token) {
                    return entry;
                }
            }
            return null;
        }

        private void pushEntry(StackEntry entry) {
            // LinkedList.push inserts at the head, which is where peek reads in isTopResumed and
            // getTopActivity.
            entries.push(entry);
        }

        private void removeEntry(Activity activity) {
            final Iterator<StackEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                StackEntry current = iterator.next();
                // Identity comparison that removes only the first match. An entry whose activity
                // was collected yields null and never matches a live activity.
                if (current.getActivity() == activity) {
                    iterator.remove();
                    break;
                }
            }
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public int getTaskId() {
            return taskId;
        }

        /**
         * Null when the task is empty or the head's activity was collected.
         */
        public @Nullable Activity getTopActivity() {
            StackEntry topEntry = entries.peek();
            return topEntry != null ? topEntry.getActivity() : null;
        }
    }

    /**
     * One activity slot in a task: a unique token, a phase, and a weak reference that is replaced
     * when a recreated instance takes over the slot.
     */
    private static class StackEntry {

        private final long token;
        private final long startMillis;

        /**
         * Set only by setActivity. getActivity and toString dereference it, so setActivity must
         * run first, as Task.onCreated does right after creating an entry.
         */
        private WeakReference<Activity> activityRef;
        private LifecyclePhase phase;

        public StackEntry(long token, long startMillis) {
            this.token = token;
            this.startMillis = startMillis;
            this.phase = LifecyclePhase.CREATED;
        }

        public void setActivity(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void setPhase(LifecyclePhase phase) {
            this.phase = phase;
        }

        public Activity getActivity() {
            return activityRef.get();
        }

        public long getToken() {
            return token;
        }

        public LifecyclePhase getPhase() {
            return phase;
        }

        @Override
        public String toString() {
            final Activity activity = activityRef.get();
            final String activityName = activity != null ? activity.getClass().getSimpleName() : "null";
            final String taskId = activity != null ? String.valueOf(activity.getTaskId()) : "no task id";
            // token minus startMillis is the entry's creation index.
            return String.format("[%d] %10s %s taskId:%s", token - startMillis, phase, activityName, taskId);
        }
    }

    /**
     * RECREATING marks an activity stopped for a configuration change; it keeps isInBackground
     * false until the new instance starts.
     */
    private enum LifecyclePhase {
        CREATED,
        STARTED,
        RESUMED,
        RECREATING,
    }

    /**
     * Implemented by activities that want to know when they become, or stop being, the top resumed
     * activity.
     */
    public interface OnTopStateListener {

        void onTopStateExited();

        void onTopStateEntered();
    }

    /**
     * Told when the app as a whole moves between all entries CREATED and at least one started.
     */
    public interface AppVisibilityListener {

        void onBackground(Activity lastActivity);

        void onForeground(Activity firstActivity);
    }
}
