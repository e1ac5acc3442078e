/*
 * Stores the meta-threads flag for one account in the default SharedPreferences. Only when the
 * stored value actually changes does it also update that account's folder row in the MailBoxFolder
 * table. The response carries the number of rows updated, 0 when the value is unchanged.
 */
package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class SyncLocalMetaThreadOptionCommand
        extends DatabaseCommandBase<SyncLocalMetaThreadOptionCommand.Params, MailBoxFolder, Integer> {

    public SyncLocalMetaThreadOptionCommand(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String key = ThreadPreferenceActivity.buildMetaThreadPrefKey(getParams().getAccount());
        // A missing key counts as false. On a first run, enabled=false is therefore no change and
        // updates nothing, while enabled=true counts as a change and updates the folder row.
        boolean enabledChanged = preferences.getBoolean(key, false) != getParams().getEnabled();
        // The value is written even when unchanged; apply() commits asynchronously, so the
        // comparison above must read before this line.
        preferences.edit().putBoolean(key, getParams().getEnabled()).apply();

        int updatesCount = 0;
        if (enabledChanged) {
            updatesCount = markFoldersModified(dao);
        }

        return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(updatesCount);
    }

    // Resets the last-modified markers of folder 0 of the account
    private int markFoldersModified(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        UpdateBuilder<MailBoxFolder, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("_id", 0L).and()
                .eq("account", getParams().getAccount());
        updateBuilder.updateColumnValue("messages_last_modified", 1);
        updateBuilder.updateColumnValue("threads_last_modified", 1);
        // The row count becomes the command's result; it is 0 when the account has no row with _id
        // 0.
        return updateBuilder.update();
    }

    /**
     * account must be non-null because equals and hashCode dereference it without a check;
     * equality covers both the account and the flag.
     */
    public static class Params {

        private final String account;
        private final boolean enabled;

        public Params(@NonNull String account, boolean enabled) {
            this.account = account;
            this.enabled = enabled;
        }

        String getAccount() {
            return account;
        }

        boolean getEnabled() {
            return enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (enabled != params.enabled) return false;
            return account.equals(params.account);
        }

        @Override
        public int hashCode() {
            int result = account.hashCode();
            result = 31 * result + (enabled ? 1 : 0);
            return result;
        }
    }
}
