/*
 * Passes a SendMessageState as the filter value to BaseDeleteAllSendMessageParamsCmd and supplies
 * the state column to match it against; everything else is inherited.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * Deletes every message of the outbox that is in the given state.
 */
public class DeleteAllSendMessageParamsCmdByState extends BaseDeleteAllSendMessageParamsCmd<SendMessageState> {

    public DeleteAllSendMessageParamsCmdByState(Context context, SendMessageState state) {
        super(context, state);
    }

    @Override
    protected String getFilterColumn() {
        return SendMessagePersistParamsImpl.COL_NAME_STATE;
    }
}
