/*
 * Thread-message query that adds has_content = false, so only mails in the thread without a stored
 * body are selected.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailMessage;

public class SelectBodylessMailsInThread extends SelectMessagesInThreadDbCmd {

    public SelectBodylessMailsInThread(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected void addThreadCondition(Where<MailMessage, String> where) throws SQLException {
        super.addThreadCondition(where);
        where.and().eq("has_content", false);
    }
}
