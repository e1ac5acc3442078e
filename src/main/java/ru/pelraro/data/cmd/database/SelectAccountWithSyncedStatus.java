/*
 * Returns mailbox profiles whose settings_synced column equals the Boolean given at construction,
 * narrowed in two steps. Profiles whose login fails the httpOnlyFeatureI feature check in
 * CommonDataManager are dropped first, then MailboxProfile.filterUnauthorized is applied to what
 * remains.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SelectAccountWithSyncedStatus extends DatabaseCommandBase<Boolean, MailboxProfile, String> {
    public SelectAccountWithSyncedStatus(Context context, @NonNull Boolean settingsSynced) {
        super(context, MailboxProfile.class, settingsSynced);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        List<MailboxProfile> profiles = dao.queryBuilder().where().eq("settings_synced", getParams()).query();
        // The query result is copied into a LinkedList so both filters work on a list this command
        // owns.
        LinkedList<MailboxProfile> filtered = new LinkedList<>(profiles);
        removeUnsyncedAccounts(filtered);
        MailboxProfile.filterUnauthorized(getContext(), filtered);
        return new AsyncDbHandler.CommonResponse<>(filtered);
    }

    private void removeUnsyncedAccounts(@NonNull List<MailboxProfile> filtered) {
        CommonDataManager commonDataManager = CommonDataManager.getInstance(getContext());
        // Iterating a snapshot lets the loop remove entries from filtered without a
        // ConcurrentModificationException.
        ArrayList<MailboxProfile> iterable = new ArrayList<>(filtered);
        for (MailboxProfile mailboxProfile : iterable) {
            if (!commonDataManager.checkFeatureForLogin(mailboxProfile.getLogin(), MailFeature.httpOnlyFeatureI, new Void[0])) {
                // remove(Object) drops the first element equal to this profile.
                filtered.remove(mailboxProfile);
            }
        }
    }
}
