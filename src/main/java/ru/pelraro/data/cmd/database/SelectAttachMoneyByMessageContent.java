/*
 * Specialises SelectAttachMoney with an int params value, the message content id, which is matched
 * against the message_content column.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

/**
 * Selects the money attachments of one message content, by its database id.
 */
public class SelectAttachMoneyByMessageContent extends SelectAttachMoney<Integer> {

    public SelectAttachMoneyByMessageContent(Context context, int messageContentId) {
        super(context, messageContentId);
    }

    /**
     * Adds a single equality on message_content to the where it is given, so only that content's
     * attachments match.
     */
    @Override
    protected void applyFilter(Where<AttachMoney, ?> where) throws SQLException {
        where.eq("message_content", getParams());
    }
}
