/*
 * Returns the stored mailbox profiles only when at least one push-filter action row exists;
 * otherwise it returns an empty list without running the profile query. When actions exist, it
 * reuses the parent's profile query and passes an error or a null item list back unchanged.
 * Otherwise it copies the items into a new list that MailboxProfile.filterUnauthorized works on
 * before it is returned.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;

public class GetProfileIfActionsUnsyncedCommand extends GetMailboxProfilesCommand {
    public GetProfileIfActionsUnsyncedCommand(Context context) {
        super(context);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        // Only the number of action rows is needed here, so no action rows are loaded.
        long count = getDao(PushFilterActionEntity.class).countOf();
        if (count == 0) {
            return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(Collections.<MailboxProfile>emptyList());
        }
        AsyncDbHandler.CommonResponse<MailboxProfile, String> response = super.execute(dao);
        if (response.hasException() || response.getItems() == null) {
            return response;
        }
        // The filter gets this LinkedList copy, not the list held by the parent's response.
        List<MailboxProfile> profiles = new LinkedList<MailboxProfile>(response.getItems());
        MailboxProfile.filterUnauthorized(getContext(), profiles);
        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(profiles);
    }
}
