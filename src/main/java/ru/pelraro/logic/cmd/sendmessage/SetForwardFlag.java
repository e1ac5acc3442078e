/*
 * Marks a message as forwarded in the local database by naming the columns that
 * UpdateMailMessageLocal sets: is_forwarded on the message row and is_forward on its thread rows.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.network.AccountAndIDParams;

public class SetForwardFlag extends UpdateMailMessageLocal {

    public SetForwardFlag(Context context, AccountAndIDParams<String> params) {
        super(context, params);
    }

    @Override
    String getMessageFlagColumn() {
        return "is_forwarded";
    }

    @Override
    String getThreadFlagColumn() {
        return "is_forward";
    }
}
