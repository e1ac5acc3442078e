/*
 * Waits for the end of an undoable edit's undo window and then asks the data manager to sync the
 * account's offline changes. onUndoPrepared and onUndoRun only log. Only onUndoCancelled acts,
 * passing two flags taken from the constructor.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The listener the managers put on every undoable edit. An edit is applied to the local data at
 * once and kept undoable for a while; once the undo can no longer happen the change is final, so
 * the account is synced to send it to the server. A run undo restores the local data and leaves
 * nothing to send.
 */
@LogConfig(logLevel = Level.D, logTag = "JustUndoPreparedListener")
public class JustUndoPreparedListener implements UndoPreparedListener {

    /**
     * A fixed id keeps serialized listeners readable when the class changes compatibly.
     */
    private static final long serialVersionUID = -5264160842372307413L;
    private static final Log LOG = Log.getLog(JustUndoPreparedListener.class);

    /**
     * Not kept across serialization; a restored listener has no manager to sync through.
     */
    private final transient CommonDataManager dataManager;
    private final String login;
    private final boolean checkFoldersTimestamp;
    private final boolean silent;

    /**
     * @param checkFoldersTimestamp whether the edit changed the content of folders (a move), so the
     *                              sync must not rely on the folders' server timestamps
     * @param silent                whether the edit was made without the user asking for it (for
     *                              example marking a mail read when it is opened); such a change is
     *                              not sent urgently
     */
    public JustUndoPreparedListener(CommonDataManager dataManager, String login, boolean checkFoldersTimestamp, boolean silent) {
        this.dataManager = dataManager;
        this.login = login;
        this.checkFoldersTimestamp = checkFoldersTimestamp;
        this.silent = silent;
    }

    @Override
    public void onUndoPrepared() {
        LOG.d("Undo prepared for " + login);
    }

    @Override
    public void onUndoCancelled() {
        // After deserialization the transient manager is null, so the change is not synced from
        // here and only a warning is logged.
        if (dataManager == null) {
            LOG.w("No data manager to sync the change of " + login);
            return;
        }
        Bundle args = new Bundle();
        // The force extra equals checkFoldersTimestamp, and the urgent extra is the inverse of
        // silent. For example, marking a mail read on opening is silent and sends urgent false,
        // while an edit the user asked for sends true.
        args.putBoolean("sync_force_extra", checkFoldersTimestamp);
        args.putBoolean("sync_urgent_extra", !silent);
        dataManager.requestSyncOfflineData(login, args);
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
        LOG.d("Undo run for " + login);
    }
}
