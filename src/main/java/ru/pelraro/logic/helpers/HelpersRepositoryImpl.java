/*
 * Coordinates helper records among the in-memory holder, the local disk file and the server. The
 * constructor blocks for up to a second to read the disk file into the holder. An update is
 * applied locally first and listeners are told at once. Unless the update is marked skipServer, a
 * save command then runs, and its server reply replaces the local record, triggers a disk save and
 * calls the per-call callback. loadHelpers replaces a login's whole array with the server's list,
 * saves it and fires onHelperLoaded for each returned type.
 */
package ru.pelraro.logic.helpers;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "HelpersRepository")
public class HelpersRepositoryImpl implements HelpersRepository {

    private final ServerHelpersStorage serverStorage;
    private final ExecutorSelector executorSelector;
    private final SynchronizedLocalHelperStorage localStorage;
    /**
     * Listener lists keyed by helper type; a listener added twice is called twice.
     */
    private final SparseArray<List<HelperUpdateListener>> listeners = new SparseArray<>();
    private final HelpersHolder holder;

    public HelpersRepositoryImpl(ExecutorSelector executorSelector, LocalHelpersStorage localHelpersStorage, ServerHelpersStorage serverStorage) {
        this.serverStorage = serverStorage;
        this.localStorage = new SynchronizedLocalHelperStorage(executorSelector, localHelpersStorage);
        this.executorSelector = executorSelector;
        // The holder exists as soon as construction ends, holding an empty map if the disk read
        // failed or timed out.
        this.holder = localStorage.loadHelpersHolder();
    }

    public static HelpersRepository from(Context context) {
        return Locator.from(context).locate(HelpersRepository.class);
    }

    @Override
    public void addListener(int type, HelperUpdateListener listener) {
        List<HelperUpdateListener> existing = listeners.get(type);
        if (existing == null) {
            existing = new ArrayList<>();
            listeners.put(type, existing);
        }
        existing.add(listener);
    }

    @Override
    public Helper getHelper(MailboxContext context, int type) {
        // The profile login is the holder key; the result is null for a login that was never
        // loaded and has no record of this type.
        return holder.getHelper(context.getProfile().getLogin(), type);
    }

    @Override
    public void updateHelper(MailboxContext context, final HelperUpdateTransaction transaction) {
        updateHelperWithCallback(context, transaction, null);
    }

    @Override
    public void updateHelperWithCallback(MailboxContext context, final HelperUpdateTransaction transaction, UpdateOperationListener listener) {
        // Without the HELPERS feature nothing happens: no local change, no notification and no
        // callback on the listener.
        if (context.hasFeature(MailFeature.HELPERS)) {
            String login = context.getProfile().getLogin();
            // The local merge runs before the server request, so getHelper returns the new value
            // right away.
            Helper newState = holder.applyTransaction(login, transaction);
            if (!transaction.isSkipServer()) {
                Command<Void, Object> command = serverStorage.createSaveCommand(context, transaction);
                // The observer is delivered on the main thread scheduler; on success the server's
                // DTO later overwrites this locally merged record.
                command.execute(executorSelector).observe(Schedulers.mainThread(), new UpdateHelpersObserver(login, listener));
            }
            // Listeners get the locally merged state whether the server save is skipped or later
            // fails; a failure does not roll the holder back.
            notifyUpdated(context, transaction.getType(), newState);
        }

    }

    private class UpdateHelpersObserver implements ObservableFuture.Observer<Object> {

        private final String login;
        private final UpdateOperationListener listener;

        private UpdateHelpersObserver(String login, UpdateOperationListener listener) {
            this.login = login;
            this.listener = listener;
        }

        @Override
        public void onDone(Object object) {
            // Any result other than CommandStatus.OK counts as failure; OK data is cast to a
            // single DTOHelper.
            if (object instanceof CommandStatus.OK) {
                saveAndNotify((DTOHelper) ((CommandStatus.OK) object).getData());
            } else {
                notifyFailed();
            }
        }

        @Override
        public void onCancelled() {
            notifyFailed();
        }

        @Override
        public void onError(Exception e) {
            notifyFailed();
        }

        private void saveAndNotify(DTOHelper result) {
            // The type comes from the server DTO, not from the transaction.
            holder.putHelper(login, result.getType(), HelperSerializer.toHelper(result));
            // Within this class the disk is written only here and after a server load, so
            // skipServer updates reach the disk only with a later save.
            localStorage.saveHelpers(holder);
            if (listener != null) {
                listener.onUpdated();
            }
        }

        private void notifyFailed() {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    @Override
    public void loadHelpers(MailboxContext context) {
        if (context.hasFeature(MailFeature.HELPERS)) {
            // Unlike the save path, this observer uses the immediate scheduler rather than the
            // main thread scheduler.
            serverStorage.createLoadCommand(context).execute(executorSelector)
                    .observe(Schedulers.immediate(), new LoadHelpersObserver(context));
        }
    }

    private void notifyUpdated(MailboxContext context, int type, Helper item) {
        List<HelperUpdateListener> existing = listeners.get(type);
        if (existing != null) {
            for (HelperUpdateListener listener : existing) {
                listener.onHelperUpdated(context, item);
            }
        }
    }

    private void notifyLoaded(MailboxContext context, int type, Helper item) {
        List<HelperUpdateListener> existing = listeners.get(type);
        if (existing != null) {
            for (HelperUpdateListener listener : existing) {
                listener.onHelperLoaded(context, item);
            }
        }
    }

    private class LoadHelpersObserver extends SuccessObserver<Object> {

        private final MailboxContext context;

        private LoadHelpersObserver(MailboxContext context) {
            this.context = context;
        }

        @Override
        public void onDone(Object object) {
            if (object instanceof CommandStatus.OK) {
                // Non-OK results are ignored: the holder, the disk and listeners stay unchanged.
                applyLoaded((List<DTOHelper>) ((CommandStatus.OK) object).getData());
            }
        }

        private void applyLoaded(List<DTOHelper> helpers) {
            SparseArray<Helper> loadedHelpers = HelperSerializer.toSparseArray(helpers);
            // putHelpers marks the login as known, so getHelper then returns defaults for types
            // the server did not send.
            holder.putHelpers(context.getProfile().getLogin(), loadedHelpers);
            localStorage.saveHelpers(holder);
            // Only types present in the response are notified; listeners of other types hear
            // nothing.
            for (int i = 0; i < loadedHelpers.size(); i++) {
                int key = loadedHelpers.keyAt(i);
                notifyLoaded(context, key, loadedHelpers.get(key));
            }
        }
    }

}
