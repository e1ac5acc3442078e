/*
 * Selects headers of messages in one folder, for the current profile's login, whose has_content
 * flag is false. It plugs that condition into SelectMailHeadersCmd through applyFilter.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

class SelectMailsWithoutContentInFolderFromDb extends SelectMailHeadersCmd {

    /**
     * Folder id matched against the mFolder column; fixed for the lifetime of the command.
     */
    private final long folderId;

    SelectMailsWithoutContentInFolderFromDb(Context context, MailboxContext mailboxContext, long folderId) {
        // Passes the profile login and 20L to the base Params, just like the attachment selector
        // in this package.
        super(context, new Params(mailboxContext.getProfile().getLogin(), 20L));
        this.folderId = folderId;
    }

    @Override
    protected void applyFilter(Where<MailMessage, Integer> where) throws SQLException {
        where.eq("has_content", false)
                .and().eq("mFolder", folderId);
    }
}
