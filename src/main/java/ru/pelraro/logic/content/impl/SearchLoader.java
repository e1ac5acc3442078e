/*
 * Handles completion of search loads, owning the result handlers that both search loaders call
 * once their local or server commands finish. The static deliver methods give the loader classes
 * in this package access to the private handlers. On success each handler updates a count on the
 * MailboxSearch in the load params. In all cases it stops the matching performance trace and
 * notifies observers of the account's message content URI. SearchGetMoreLoader runs the local and
 * server commands together and dispatches their completions.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.server.AuthorizedSimultaneousCommandGroup;
import ru.pelraro.data.cmd.server.SimpleDependentStatusCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.CheckNewBase;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchLoader")
class SearchLoader extends BaseEntityManager<MailMessage, MailboxSearch> {

    private static final Log log = Log.getLog(SearchLoader.class);
    /**
     * Application context taken from the data manager, used by the loaders to build commands and
     * by the handlers for analytics and tracing.
     */
    final Context context;

    // Package-level access to the private result handlers for the search loaders
    static void deliverLocalResult(SearchLoader loader, LoadMailsParams params, AsyncDbHandler.CommonResponse response) {
        loader.handleLocalResult(params, response);
    }

    static void deliverCommandResult(SearchLoader loader, LoadMailsParams params, Command command) {
        loader.handleCommandResult(params, command);
    }

    SearchLoader(final CommonDataManager manager) {
        super(manager);
        context = manager.getApplication();
    }

    @SuppressWarnings("unchecked")
    private void handleCommandResult(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
        // On success the first container of the check-new result is taken as the MailboxSearch.
        // The holder must hold at least one container and that element must be a MailboxSearch, or
        // the get or the cast throws.
        if (command.getResult() instanceof CommandStatus.OK) {
            final CheckNewBase.ResultCheckNewHolder holder = ((CommandStatus.OK<CheckNewBase.ResultCheckNewHolder>) command.getResult()).getData();
            final MailboxSearch mailboxSearch = (MailboxSearch) holder.getContainers().get(0);
            // Copies the server's total hit count onto the search carried by the params before the
            // analytics event is built from the returned search.
            params.getContainerId().setServerItemsCount(mailboxSearch.getServerItemsCount());
            new SearchResultAnalytic(mailboxSearch).sendAnalytics(context);
        } else {
            log.d("cmd : " + command + " reuslt : " + command.getResult());
        }

        // Runs on success and failure alike, so the server trace is stopped and observers are
        // notified even when the command failed.
        PerformanceMonitor.fromContext(context).getSearchServerTrace().stop();
        getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    private void handleLocalResult(LoadMailsParams<MailboxSearch> params, AsyncDbHandler.CommonResponse<MailMessage, Integer> response) {
        // A failed local query leaves the loaded count unchanged but still stops the local trace
        // and sends the change notification.
        if (!response.hasException()) {
            params.getContainerId().setLoadedItemsCount(response.getCount());
        }

        PerformanceMonitor.fromContext(context).getSearchLocalTrace().stop();
        getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    /**
     * Runs the local search and the server status command in one authorized simultaneous group and
     * splits their completions in a single callback.
     */
    static abstract class SearchGetMoreLoader extends AsyncLoader<MailboxSearch, MailMessage, SearchGetMoreLoader> {
        private int limit2;

        protected Void loadMore(){
            final MailboxProfile profile = getMailboxContext().getProfile();
            // limit2 is passed before limit as the two numeric arguments of LoadMailsParams; the
            // same params object is shared by both commands and by the callback.
            final LoadMailsParams<MailboxSearch> params = new LoadMailsParams<MailboxSearch>(getMailboxContext(), entityId, limit2, limit);

            // The sync command is wrapped in a SimpleDependentStatusCmd, and the callback
            // recognises this wrapper by reference.
            final SimpleDependentStatusCmd<?, ?> statusCommand = new SimpleDependentStatusCmd<>(getContext(), getMailboxContext(), createSyncCommand(params, initiator));

            final AuthorizedSimultaneousCommandGroup groupCmd = new AuthorizedSimultaneousCommandGroup(createCommand(params), statusCommand);
            dataManager.executeCommandGroup(groupCmd, createAuthCallback(profile), new SingleCommandCallback() {
                @Override
                public <T> void onCommandComplete(Command<?, T> cmd, T result) {
                    // Cancelled commands are ignored entirely. The status command is matched by
                    // reference first. Any other database command's result is cast to
                    // CommonResponse and delivered only when it carries no exception, so a failed
                    // local query is dropped here.
                    if (!cmd.isCancelled()) {
                        if (cmd == statusCommand) {
                            handleCommand(params, statusCommand);
                        } else if (cmd instanceof DatabaseCommandBase) {
                            if (!((AsyncDbHandler.CommonResponse) result).hasException()) {
                                deliverResult(params, result);
                            }
                        }
                    }
                }
            });

            // Results arrive later through the callback, so the load itself returns nothing.
            return null;
        }

        abstract <V> void deliverResult(LoadMailsParams<MailboxSearch> params, V result);

        @Override
        protected Void doLoad() throws AccessibilityException {
            return loadMore();
        }
    }
}
