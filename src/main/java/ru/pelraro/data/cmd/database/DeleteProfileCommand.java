/*
 * Removes a mailbox profile in order: its local contacts through the content resolver, its push
 * registration, its aliases and finally its own row.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.Alias;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.push.SettingsUtil;

public class DeleteProfileCommand extends DatabaseCommandBase<MailboxProfile, MailboxProfile, String> {

    private static final Log log = Log.getLog(DeleteProfileCommand.class);

    public DeleteProfileCommand(Context applicationContext, MailboxProfile user) {
        super(applicationContext, MailboxProfile.class, user);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) {
        // These two steps run before and outside the try, so they take effect even when the
        // database deletes fail.
        deleteLocalContacts();
        SettingsUtil.unregisterAccount(getContext(), getParams());
        try {
            deleteAliases();
            dao.delete(getParams());
        } catch (SQLException e) {
            // An SQL failure is reported as a response built with 1, and success with 0, rather
            // than as a response carrying the exception.
            return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(1);
        }

        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(0);
    }

    private void deleteLocalContacts() {
        // Contacts here, and aliases below, are matched by the profile's login in the account
        // column.
        int count = getContext().getContentResolver().delete(Contact.CONTENT_URI, "account= ?", new String[]{getParams().getLogin()});
        log.v("deleteLocalContacs count=" + count);
    }

    private void deleteAliases() throws SQLException {
        Dao<Alias, String> dao = getDao3(Alias.class);
        DeleteBuilder<Alias, String> builder = dao.deleteBuilder();
        builder.where().eq("account", getParams().getLogin());
        int count = builder.delete();
        log.v("deleteAliases count=" + count);

    }

}
