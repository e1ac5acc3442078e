/*
 * Marks a message as replied in the local database by naming the columns that
 * UpdateMailMessageLocal sets: is_replied on the message row and is_reply on its thread rows.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.network.AccountAndIDParams;

public class SetReplyFlag extends UpdateMailMessageLocal {

    public SetReplyFlag(Context context, AccountAndIDParams<String> params) {
        super(context, params);
    }

    @Override
    String getMessageFlagColumn() {
        return "is_replied";
    }

    @Override
    String getThreadFlagColumn() {
        return "is_reply";
    }
}
