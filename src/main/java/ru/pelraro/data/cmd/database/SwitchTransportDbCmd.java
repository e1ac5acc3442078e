/*
 * Clears profile data through ClearProfileDataCommand, then writes the profile held in params back
 * with an update. The two row counts are added into one response. If the clear step returns null
 * or an exception, that response is returned as is and the update never runs.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.ReferenceRepoFactory;

public class SwitchTransportDbCmd extends ClearProfileDataCommand {
    public SwitchTransportDbCmd(Context context, MailboxProfile params, ReferenceRepoFactory referenceRepoFactory) {
        super(context, params, referenceRepoFactory);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        AsyncDbHandler.CommonResponse<MailboxProfile, String> response = super.execute(dao);
        if (response == null || response.hasException()) {
            return response;
        }
        return new AsyncDbHandler.CommonResponse<>(response.getCount() + dao.update(getParams()));
    }
}
