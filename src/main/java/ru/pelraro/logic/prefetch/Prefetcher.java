/*
 * Keeps a stack of prefetch steps for one account and runs at most one prefetch at a time, always
 * for the step on top. Events arrive through the synchronized on… methods, which record the
 * mailbox and either forward to the top step or push a side step. The environment setters re-check
 * whether the running prefetch may go on. Steps move the stack back through pushState, popState
 * and switchMailbox. A finished prefetch returns on the main thread to onPrefetchFinished, which
 * hands control to the step that ran it. runningState and runningPrefetch are set and cleared
 * together and name the step that owns the prefetch in flight.
 */
package ru.pelraro.logic.prefetch;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.utils.Locator;

/**
 * Prefetches the mail of one account ahead of the user, step by step. The steps (PrefetcherState)
 * form a stack with an idle step at the bottom; the step on top is current. A step that comes on
 * top runs its prefetch when the environment lets it (network present, and the step's own battery
 * and connection conditions); when the prefetch is done the step chooses the next one. Events of
 * the sync adapter go to the current step, except those that start a side prefetch (a thread, the
 * bodies near an opened mail, snippets, a manual sync), which is pushed on top and returns to the
 * step below when done. Environment changes stop a prefetch that may no longer run and start one
 * that now may.
 */
@LogConfig(logLevel = Level.D, logTag = "Prefetcher")
public class Prefetcher implements StateContainer {

    private static final Log LOG = Log.getLog(Prefetcher.class);

    /**
     * The application context, so the prefetcher holds no activity however long it lives.
     */
    private final Context context;
    private final CommonDataManager dataManager;
    /**
     * The step stack, bottom first; the last element is the current step. The constructor,
     * popState and reset each add a fresh idle step whenever the list would be empty, so
     * getCurrentState always finds an element.
     */
    private final List<PrefetcherState> states = new ArrayList<>();

    /**
     * The mailbox of the latest event. It takes priority over a step's own mailbox when a finished
     * prefetch hands control back. It is null before the first event and after onMailboxClosed.
     */
    private MailboxContext mailboxContext;
    /**
     * The step whose prefetch is in flight, and that prefetch. Both are null when nothing runs.
     */
    private PrefetcherState runningState;
    private OrdinaryPrefetch runningPrefetch;

    /**
     * The environment as last reported. Network state and connection quality are read once in the
     * constructor. The battery state stays null until setBatteryState is called, and the default
     * step check treats null as not low.
     */
    private NetworkStateReceiver.NetworkState networkState;
    private BatteryState batteryState;
    private ConnectionQuality connectionQuality;

    public Prefetcher(Context context, CommonDataManager dataManager) {
        this.context = context.getApplicationContext();
        this.dataManager = dataManager;
        // getSystemService may return null, in which case null network info is passed to
        // resolveState.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkState = NetworkStateReceiver.resolveState(this.context,
                connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null);
        this.connectionQuality = Locator.from(this.context).locate(ConnectionClassManager.class).getQuality();
        states.add(new IdlePrefectherState(this, dataManager));
    }

    public CommonDataManager getDataManager() {
        return dataManager;
    }

    /**
     * Each event records its mailbox first, so a later onPrefetchFinished resumes with it. The
     * mode is read from the threads setting at each call, so a change of that setting applies from
     * the next event.
     */
    public synchronized void onMailboxStarted(MailboxContext mailbox) {
        this.mailboxContext = mailbox;
        getCurrentState().onMailboxStarted(mailbox, getMode());
    }

    public synchronized void onMailboxResumed(MailboxContext mailbox) {
        this.mailboxContext = mailbox;
        getCurrentState().onMailboxResumed(mailbox, getMode());
    }

    public synchronized void onMessageSelected(MailboxContext mailbox, long id) {
        this.mailboxContext = mailbox;
        getCurrentState().onMessageSelected(mailbox, id, getMode());
    }

    /**
     * A new-mail push goes to the current step, whose default pushMailBody puts a body step on top
     * of it.
     */
    public synchronized void onNewMailPush(MailboxContext mailbox, NewMailPush newMailPush) {
        this.mailboxContext = mailbox;
        getCurrentState().pushMailBody(mailbox, newMailPush);
    }

    /**
     * Side events push their own step. pushState stops whatever prefetch ran below and starts the
     * new step if the environment lets it.
     */
    public synchronized void onBodiesNearby(MailboxContext mailbox, String mailId) {
        this.mailboxContext = mailbox;
        pushState(new NearbyBodiesState(this, dataManager, mailbox, mailId));
    }

    public synchronized void onThreadListOpened(MailboxContext mailbox, String threadId) {
        this.mailboxContext = mailbox;
        pushState(new MailListInThreadState(this, dataManager, mailbox, threadId));
    }

    public synchronized void onSnippetsPrefetch(MailboxContext mailbox, List<String> messageIds) {
        this.mailboxContext = mailbox;
        pushState(new SnippetsPrefetchState(this, dataManager, mailbox, context, messageIds));
    }

    public synchronized void onManualPrefetch(MailboxContext mailbox) {
        this.mailboxContext = mailbox;
        pushState(new ManualPrefetchState(this, dataManager, context, mailbox));
    }

    /**
     * The user left the mailbox: the running prefetch stops and the prefetcher goes idle.
     */
    public synchronized void onMailboxExited(MailboxContext mailbox) {
        LOG.d("onMailboxExited");
        reset();
    }

    /**
     * The account logged out: as on exit, and the mailbox is forgotten.
     */
    public synchronized void onMailboxClosed(MailboxContext mailbox) {
        LOG.d("onMailboxClosed");
        reset();
        // With no mailbox recorded, onPrefetchFinished falls back to the step's own mailbox until
        // the next event sets one.
        this.mailboxContext = null;
    }

    /**
     * Each setter stores the value and lets onEnvironmentChanged stop or start a prefetch.
     * Connection quality enters canRun only through a step's own isBatteryHigh, so
     * setConnectionQuality changes nothing for steps that keep the default check.
     */
    public synchronized void setNetworkState(NetworkStateReceiver.NetworkState networkState) {
        this.networkState = networkState;
        onEnvironmentChanged();
    }

    public synchronized void setBatteryState(BatteryState batteryState) {
        this.batteryState = batteryState;
        onEnvironmentChanged();
    }

    public synchronized void setConnectionQuality(ConnectionQuality connectionQuality) {
        this.connectionQuality = connectionQuality;
        onEnvironmentChanged();
    }

    @Override
    public synchronized ConnectionQuality getConnectionQuality() {
        return connectionQuality;
    }

    @Override
    public synchronized BatteryState getBatteryState() {
        return batteryState;
    }

    @Override
    public synchronized NetworkStateReceiver.NetworkState getNetworkState() {
        return networkState;
    }

    /**
     * Puts the step on top and starts it.
     */
    @Override
    public synchronized void pushState(PrefetcherState state) {
        LOG.d("pushState " + state);
        // The pushed step becomes current at once. The step below loses its prefetch and gets a
        // newly created one when it is on top again.
        states.add(state);
        runCurrentState();
    }

    /**
     * Removes the step and stops its prefetch. The idle step at the bottom stays.
     */
    @Override
    public synchronized void popState(PrefetcherState state) {
        LOG.d("popState " + state);
        // Only the step that owns the running prefetch stops it; popping any other step leaves the
        // running prefetch alone.
        if (state == runningState) {
            stopRunningPrefetch();
        }
        // popState starts nothing by itself; replace and pop in PrefetcherState follow it with
        // pushState or switchMailbox to run the new top step.
        states.remove(state);
        // Popping the idle step at the bottom would empty the list, so a fresh idle step keeps the
        // stack non-empty.
        if (states.isEmpty()) {
            states.add(new IdlePrefectherState(this, dataManager));
        }
    }

    /**
     * Makes the mailbox current and resumes the step on top.
     */
    @Override
    public synchronized void switchMailbox(MailboxContext mailboxContext) {
        // A null argument keeps the mailbox already recorded.
        if (mailboxContext != null) {
            this.mailboxContext = mailboxContext;
        }
        // If the top step already owns the running prefetch, runCurrentState returns without
        // restarting it.
        runCurrentState();
    }

    private PrefetcherState getCurrentState() {
        return states.get(states.size() - 1);
    }

    private StateContainer.Mode getMode() {
        return BaseSettingsActivity.isThreadsEnabled(context) ? StateContainer.Mode.THREAD : StateContainer.Mode.MAIL;
    }

    private boolean canRun(PrefetcherState state) {
        // A step may run only with some network and when its isBatteryHigh agrees. Example:
        // network WIFI with a null battery state gives true under the default check; network NONE
        // gives false whatever the battery.
        return networkState != NetworkStateReceiver.NetworkState.NONE && state.isBatteryHigh(this);
    }

    private void onEnvironmentChanged() {
        // A prefetch the new environment forbids is stopped, but its step stays on the stack and
        // starts again on a later change that lets it run. When nothing runs, the top step gets
        // another chance. A prefetch that may still run is left alone.
        if (runningState != null && !canRun(runningState)) {
            LOG.d("environment does not let " + runningState + " run any longer");
            stopRunningPrefetch();
        } else if (runningState == null) {
            runCurrentState();
        }
    }

    /**
     * Starts the prefetch of the step on top unless it already runs or may not run now.
     */
    private void runCurrentState() {
        PrefetcherState state = getCurrentState();
        // The top step already owns the running prefetch, so it is not restarted.
        if (state == runningState) {
            return;
        }
        // The prefetch of any other step stops before the top step is checked. Even a top step
        // that may not run leaves nothing running below it.
        stopRunningPrefetch();
        if (!canRun(state)) {
            LOG.d(state + " waits for a better environment");
            return;
        }
        // A step with no prefetch stays current with runningState null, so every later environment
        // change asks it again through this method.
        OrdinaryPrefetch prefetch = state.createOrdinaryPrefetch();
        if (prefetch == null) {
            return;
        }
        LOG.d("run " + state);
        // Both fields are set before execute, so any completion can be matched against
        // runningPrefetch in onPrefetchFinished.
        runningState = state;
        runningPrefetch = prefetch;
        observe(prefetch.execute(Locator.locate(context, RequestArbiter.class)), state, prefetch);
    }

    private <R> void observe(ObservableFuture<R> future, final PrefetcherState state, final OrdinaryPrefetch prefetch) {
        // Results are delivered on the main thread. Both done and error finish the step, so a
        // failed prefetch still moves the chain on. A cancel does not finish the step, because
        // stopRunningPrefetch has already cleared the running fields, and the caller decides what
        // runs next.
        future.observe(Schedulers.mainThread(), new ObservableFuture.Observer<R>() {
            @Override
            public void onDone(R result) {
                onPrefetchFinished(state, prefetch);
            }

            @Override
            public void onError(Exception exception) {
                LOG.e("prefetch of " + state + " failed", exception);
                onPrefetchFinished(state, prefetch);
            }

            @Override
            public void onCancelled() {
                LOG.d("prefetch of " + state + " cancelled");
            }
        });
    }

    /**
     * A prefetch that was stopped or belongs to a step no longer current is ignored.
     */
    private synchronized void onPrefetchFinished(PrefetcherState state, OrdinaryPrefetch prefetch) {
        // Example: a side step pushed while an earlier prefetch ran replaced runningPrefetch, so a
        // late onDone of the earlier prefetch fails this check and changes nothing.
        if (prefetch != runningPrefetch || state != getCurrentState()) {
            return;
        }
        // The fields are cleared before the hook, because the step usually calls replace or pop.
        // Those start the next step through runCurrentState, which must not see the finished
        // prefetch as still running.
        runningState = null;
        runningPrefetch = null;
        // The latest event's mailbox wins; the step's own mailbox is used only when none is
        // recorded.
        state.onMailboxSelected(mailboxContext != null ? mailboxContext : state.getMailboxContext());
    }

    private void stopRunningPrefetch() {
        if (runningPrefetch != null) {
            // Both the commands and the future are stopped. The fields below are cleared even when
            // nothing ran.
            runningPrefetch.stopAllCommands();
            runningPrefetch.cancel();
        }
        runningState = null;
        runningPrefetch = null;
    }

    private void reset() {
        stopRunningPrefetch();
        // Every step, side steps included, is dropped without any hook being called, and a fresh
        // idle step becomes the only one.
        states.clear();
        states.add(new IdlePrefectherState(this, dataManager));
    }
}
