/*
 * An abstract factory for the sync commands that load folders, threads, searches and smart views,
 * all sharing one Android context and request initiator. Callers get the located instance through
 * obtain. Subclasses supply validation, the plain message command, the on-push message command and
 * withInitiator. Each params-based factory validates before constructing, while the on-push
 * factories and prefetchCheckNewCommandGroup skip validation.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import java.util.List;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.PrefetchCheckNewSmartCommandGroup;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.cmd.SyncMessagesOnPush;
import ru.pelraro.logic.cmd.SyncSearchCommand;
import ru.pelraro.logic.cmd.SyncSmartCommand;
import ru.pelraro.logic.cmd.SyncSmartOnPush;
import ru.pelraro.logic.cmd.SyncThreadMessagesCommand;
import ru.pelraro.logic.cmd.SyncThreadsCommand;
import ru.pelraro.logic.cmd.SyncThreadsOnPush;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SyncCommandBuilder")
public abstract class SyncCommandBuilder {

    protected static final Log log = Log.getLog(SyncCommandBuilder.class);
    private final RequestInitiator requestInitiator;
    private final Context context;
    /**
     * Defaults to false and is read only by smartCommand, so setSmartEnabled must be called before
     * smartCommand for it to take effect.
     */
    private boolean smartEnabled;

    public static SyncCommandBuilder obtain(Context context) {
        // Returns whatever instance the Locator holds. PushFolderSyncJob calls withInitiator on it
        // to get commands for a different initiator.
        return Locator.from(context).locate(SyncCommandBuilder.class);
    }

    public SyncCommandBuilder(Context context, RequestInitiator requestInitiator) {
        this.requestInitiator = requestInitiator;
        this.context = context;
    }

    public RequestInitiator getRequestInitiator() {
        return requestInitiator;
    }

    protected Context getContext() {
        return context;
    }

    public abstract void validateParams(final LoadMailsParams params);

    public abstract SyncMessagesCommand messagesCommand(LoadMailsParams<Long> params);

    public abstract SyncMessagesOnPush messagesOnPush(MailboxContext context);

    public SyncThreadMessagesCommand threadMessagesCommand(LoadMailsParams<String> params) {
        validateParams(params);
        return new SyncThreadMessagesCommand(getContext(), params, getRequestInitiator());
    }

    public SyncSearchCommand searchCommand(LoadMailsParams<MailboxSearch> params) {
        validateParams(params);
        return new SyncSearchCommand(getContext(), params, getRequestInitiator());
    }

    public SyncThreadsCommand threadsCommand(LoadMailsParams<Long> params) {
        validateParams(params);
        return new SyncThreadsCommand(getContext(), params, getRequestInitiator());
    }

    public SyncThreadsOnPush threadsOnPush(MailboxContext context) {
        return new SyncThreadsOnPush(getContext(), context);
    }

    public SyncSmartCommand smartCommand(LoadMailsParams<Long> params) {
        validateParams(params);
        return new SyncSmartCommand(getContext(), params, getRequestInitiator(), smartEnabled);
    }

    public SyncSmartOnPush smartOnPush(MailboxContext context) {
        return new SyncSmartOnPush(getContext(), context);
    }

    public PrefetchCheckNewSmartCommandGroup prefetchCheckNewCommandGroup(MailboxContext context, List<Long> folderIds) {
        // this.context is required because the mailbox context parameter shadows the builder's
        // Android context.
        return new PrefetchCheckNewSmartCommandGroup(this.context, context, folderIds, getRequestInitiator());
    }

    public abstract SyncCommandBuilder withInitiator(final RequestInitiator initiator);

    /**
     * Empty by default; subclasses may override it as a hook.
     */
    public void prepare() {

    }

    /**
     * Returns this so the call can be chained with a factory call.
     */
    public SyncCommandBuilder setSmartEnabled(boolean smartEnabled) {
        this.smartEnabled = smartEnabled;
        return this;
    }
}
