/*
 * Thread-message query that adds has_attach = true to the parent's thread condition, so only mails
 * with attachments in the thread are selected.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailMessage;

public class SelectMailWithAttachmentInThread extends SelectMessagesInThreadDbCmd {

    public SelectMailWithAttachmentInThread(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected void addThreadCondition(Where<MailMessage, String> where) throws SQLException {
        super.addThreadCondition(where);
        where.and().eq("has_attach", Boolean.TRUE);
    }
}
