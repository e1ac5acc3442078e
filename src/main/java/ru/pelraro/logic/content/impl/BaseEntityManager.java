/*
 * Holds the shared data manager for entity managers and defines the loader builders they hand out.
 * BaseLoader.load runs the access check and then the subclass's doLoad. RefreshLoader and
 * GetMoreLoader build load parameters, ask subclasses for a sync command and a database command,
 * and pass them to the data manager with an authorization callback. A refresh runs the database
 * command and a dependent status command side by side. A get-more wraps both commands in one
 * GetMoreCmd.
 */
package ru.pelraro.logic.content.impl;

import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.server.AuthorizedSimultaneousCommandGroup;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SimpleDependentStatusCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.GetMoreCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EntityManager;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.SimultaneousCommandGroup;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseEntityManager", logLevel = Level.D)
public abstract class BaseEntityManager<T extends MailListItem<?>, ID> implements EntityManager<T, ID> {

    private static final Log log = Log.getLog(BaseEntityManager.class);

    private final CommonDataManager dataManager;

    BaseEntityManager(CommonDataManager dataManager) {
        this.dataManager = dataManager;
    }

    CommonDataManager getDataManager() {
        return dataManager;
    }

    /**
     * The loader fields are package-visible and are filled in directly before load is called, so
     * callers must set them first.
     */
    public abstract static class BaseLoader<ID, R, T extends BaseLoader<ID, R, ?>> extends ActionBuilderImpl<T>
            implements BaseEntityLoader<R, T> {

        CommonDataManager dataManager;
        int limit;
        @Nullable
        DataManager.Callback<DataManager.HeaderEventListener> headerCallback;
        ID entityId;
        RequestInitiator initiator;
        boolean forceNetwork;

        protected BaseLoader() {
            // Passes a null context and a null data manager to ActionBuilderImpl; the loaders here
            // use their own dataManager field for execution.
            super(null, null);
        }

        public RequestInitiator getInitiator() {
            return initiator;
        }

        @Override
        public final R load() throws AccessibilityException {
            // Subclasses can override configureAccessChecker to add requirements; the default
            // returns the checker unchanged, and a failed check stops the load before doLoad runs.
            configureAccessChecker(getAccessChecker()).verifyAccess();
            return doLoad();
        }

        protected PendingAccessChecker configureAccessChecker(PendingAccessChecker accessChecker) {
            return accessChecker;
        }

        @Nullable
        protected DataManager.Callback<DataManager.HeaderEventListener> getHeaderCallback() {
            return headerCallback;
        }

        protected abstract R doLoad() throws AccessibilityException;

    }

    /**
     * Async loaders return null from load and deliver results through command callbacks, not
     * through the return value.
     */
    abstract static class AsyncLoader<ID, T, B extends AsyncLoader<ID, T, ?>> extends BaseLoader<ID, Void, B> {

        abstract SyncMailItemsCommand<?, ?, ?> createSyncCommand(LoadMailsParams<ID> params, RequestInitiator initiator);

        abstract Command<?, ?> createCommand(LoadMailsParams<ID> params);

        abstract void handleCommand(LoadMailsParams<ID> params, Command<?, ?> command);

        DefaultDataManagerImpl.OnAuthCommandCompletedWithListener createAuthCallback(MailboxProfile profile) {
            // The header callback is wrapped so that the loaded entities and the header events
            // reach the listener through the same completion path.
            final CompositeLoadEntitiesCallback loadEntitiesCallback = new CompositeLoadEntitiesCallback(dataManager, getHeaderCallback());
            return new DefaultDataManagerImpl.OnAuthCommandCompletedWithListener(getAccessCallBackHolder(), profile, dataManager, loadEntitiesCallback);
        }
    }

    abstract static class RefreshLoader<ID, T> extends AsyncLoader<ID, T, RefreshLoader<ID, T>>
            implements EntityManager.EntityLoader<Void, RefreshLoader<ID, T>> {


        @Override
        @SuppressWarnings("unchecked")
        protected Void doLoad() throws AccessibilityException {
            return refresh();
        }

        protected Void refresh() {
            final MailboxProfile profile = getMailboxContext().getProfile();
            // A refresh always starts at offset 0 with the configured limit; it also passes
            // whether the initiator is standard or manual and the forceNetwork flag.
            final LoadMailsParams params = new LoadMailsParams<>(getMailboxContext(), entityId, 0, limit, isStandardOrManual(), forceNetwork);
            final SyncMailItemsCommand<?, ?, ?> syncCommand = createSyncCommand(params, initiator);
            final Command<?, ?> command = createCommand(params);
            // The status command depends on the sync command, so the server sync is driven through
            // it rather than run on its own.
            final Command statusCmd = new SimpleDependentStatusCmd(getContext(), getMailboxContext(), syncCommand);
            final SimultaneousCommandGroup group = new AuthorizedSimultaneousCommandGroup(command, statusCmd);
            log.d("getMore, cmd = " + group + " context = " + profile);
            dataManager.executeCommandGroup(group, createAuthCallback(profile), new SingleCommandCallback() {
                @Override
                public <T> void onCommandComplete(Command<?, T> command, T response) {
                    // Results are dropped if either the single command or the whole group was
                    // cancelled.
                    if (!command.isCancelled() && !group.isCancelled()) {
                        if (command == statusCmd) {
                            handleCommand(params, statusCmd);
                        } else if (command instanceof DatabaseCommandBase) {
                            // Only database responses without an exception reach onResult; failed
                            // responses are ignored here.
                            if (response instanceof AsyncDbHandler.CommonResponse && !((AsyncDbHandler.CommonResponse) response).hasException()) {
                                onResult(params, response);
                            }
                        }

                    }
                }
            });
            return null;
        }

        private boolean isStandardOrManual() {
            // A null or any other initiator gives false.
            return getInitiator() == RequestInitiator.STANDARD || getInitiator() == RequestInitiator.MANUAL;
        }

        <V> void onResult(LoadMailsParams<ID> params, V result) {
        }
    }

    abstract static class GetMoreLoader<ID, T> extends AsyncLoader<ID, T, GetMoreLoader<ID, T>> {

        private int offset;

        @Override
        protected Void doLoad() throws AccessibilityException {
            return loadMore();
        }

        protected Void loadMore() {
            final MailboxProfile profile = getMailboxContext().getProfile();
            // Unlike a refresh, these parameters carry the current offset and limit but no
            // initiator or forceNetwork flags.
            final LoadMailsParams params = new LoadMailsParams<>(getMailboxContext(), entityId, offset, limit);
            final SyncMailItemsCommand<?, ?, ?> syncCommand = createSyncCommand(params, initiator);
            final Command<?, ?> command = createCommand(params);
            // GetMoreCmd combines the database command and the sync command, so one executeCommand
            // call runs the whole page load.
            final GetMoreCmd getMoreCmd = new GetMoreCmd(dataManager.getApplication(), getMailboxContext(), command, syncCommand);

            dataManager.executeCommand(getMoreCmd, createAuthCallback(profile));
            return null;
        }


    }

    /**
     * Loaders of this kind return a future list of items instead of starting an async refresh.
     */
    abstract static class FromCacheLoader<ID, R, T extends FromCacheLoader<ID, R, ?>>
            extends BaseLoader<ID, ObservableFuture<List<R>>, T>
            implements EntityManager.BaseEntityLoader<ObservableFuture<List<R>>, T> {

    }
}
