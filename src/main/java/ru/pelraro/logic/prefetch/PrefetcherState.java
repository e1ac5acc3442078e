/*
 * Base of the prefetch steps. It holds the container, the data manager and the step's mailbox, and
 * builds a GlideParamsProvider for that mailbox. Subclasses build their prefetch in
 * createOrdinaryPrefetch and react to the forwarded events. When their prefetch is done they move
 * the stack with replace or pop. Prefetcher.canRun asks isBatteryHigh, and isPrefetchAllowed
 * weighs the stored attachment setting against the container's network state.
 */
package ru.pelraro.logic.prefetch;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.utils.Locator;

/**
 * One step of the prefetch chain. The container runs the step's prefetch (createOrdinaryPrefetch)
 * when the step comes on top of its stack and calls onMailboxSelected once the prefetch is done; the
 * step then replaces itself with the next one or pops itself. The other hooks are the events the
 * prefetcher forwards to the step on top, with the list mode (threads or single mails) of the
 * moment.
 */
public abstract class PrefetcherState {

    private final StateContainer container;
    private final CommonDataManager dataManager;
    /**
     * The mailbox the step was made for. Prefetcher uses it only as a fallback when it has no
     * mailbox recorded.
     */
    private final MailboxContext mailboxContext;
    /**
     * Built once per step for the step's mailbox and handed on to PushMailBodyState, so the body
     * step uses the same provider.
     */
    protected final GlideParamsProvider paramsProvider;

    public PrefetcherState(StateContainer container, CommonDataManager dataManager, MailboxContext mailboxContext) {
        this.container = container;
        this.dataManager = dataManager;
        this.mailboxContext = mailboxContext;
        Application application = dataManager.getApplication();
        this.paramsProvider = new GlideParamsProvider(Locator.from(application).locate(AvatarUrlCreator.class),
                application.getResources(), mailboxContext);
    }

    public StateContainer getContainer() {
        return container;
    }

    public CommonDataManager getDataManager() {
        return dataManager;
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    /**
     * The prefetch of this step has finished.
     */
    abstract void onMailboxSelected(MailboxContext mailbox);

    abstract void onMailboxStarted(MailboxContext mailbox, StateContainer.Mode mode);

    abstract void onMessageSelected(MailboxContext mailboxContext, long id, StateContainer.Mode mode);

    abstract void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode);

    /**
     * The body of a pushed mail is prefetched on top of this step, which resumes afterwards.
     */
    void pushMailBody(MailboxContext mailboxContext, NewMailPush newMailPush) {
        // The body step shares this step's params provider but uses the mailbox passed with the
        // push.
        getContainer().pushState(new PushMailBodyState(getContainer(), getDataManager(), paramsProvider, mailboxContext, newMailPush));
    }

    /**
     * The prefetch this step runs, or null for a step that runs nothing.
     */
    @Nullable
    abstract OrdinaryPrefetch createOrdinaryPrefetch();

    /**
     * Whether the environment lets this step's prefetch run; steps that load much add their own
     * conditions. An unknown battery state does not hold a prefetch back.
     */
    boolean isBatteryHigh(PrefetcherEnvironment environment) {
        // Subclasses that override this may also read the connection quality from the environment.
        // Under this default, only LOW blocks a prefetch.
        return environment.getBatteryState() != BatteryState.LOW;
    }

    static boolean isGoodConnection(ConnectionQuality connectionQuality) {
        // Only GOOD and EXCELLENT count; every other value, null included, gives false.
        return connectionQuality == ConnectionQuality.GOOD || connectionQuality == ConnectionQuality.EXCELLENT;
    }

    /**
     * Whether attachments may be prefetched after bodies: the user's "prefetch attachments"
     * setting (never, over Wi-Fi only, or on any network) against the current network.
     */
    boolean isPrefetchAllowed() {
        // The setting is read from the default shared preferences at each call, so a change
        // applies at the next check. A missing key means NEVER. A stored string that is not a
        // constant name makes valueOf throw IllegalArgumentException.
        BaseSettingsActivity.PrefetchAttach prefetchAttach = BaseSettingsActivity.PrefetchAttach.valueOf(
                PreferenceManager.getDefaultSharedPreferences(getDataManager().getApplication())
                        .getString("prefs_key_prefetch_attach", "NEVER"));
        NetworkStateReceiver.NetworkState networkState = getContainer().getNetworkState();
        // Example: the WIFI setting on a mobile network gives false. The remaining setting allows
        // every network except NONE.
        if (prefetchAttach == BaseSettingsActivity.PrefetchAttach.NEVER) {
            return false;
        }
        if (prefetchAttach == BaseSettingsActivity.PrefetchAttach.WIFI) {
            return networkState == NetworkStateReceiver.NetworkState.WIFI;
        }
        return networkState != NetworkStateReceiver.NetworkState.NONE;
    }

    /**
     * Puts the given step in place of this one; the new step starts at once.
     */
    protected void replace(PrefetcherState state) {
        // Popping first stops this step's prefetch if it runs, and pushState then starts the new
        // step. The step below is not started in between, since popState alone runs nothing.
        getContainer().popState(this);
        getContainer().pushState(state);
    }

    /**
     * Ends this step; the step below it resumes with the given mailbox.
     */
    protected void pop(MailboxContext mailbox) {
        // switchMailbox starts the new top step. A null mailbox keeps the prefetcher's recorded
        // one.
        getContainer().popState(this);
        getContainer().switchMailbox(mailbox);
    }

    @Override
    public String toString() {
        // Used in the prefetcher's log lines.
        return getClass().getSimpleName();
    }
}
