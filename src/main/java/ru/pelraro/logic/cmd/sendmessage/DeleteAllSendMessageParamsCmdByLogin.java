/*
 * Passes the login as the filter value to BaseDeleteAllSendMessageParamsCmd and supplies the
 * account column as the one it is matched against; everything else is inherited.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * Deletes every message of the account from the outbox, for example when the account is logged
 * out.
 */
public class DeleteAllSendMessageParamsCmdByLogin extends BaseDeleteAllSendMessageParamsCmd<String> {

    public DeleteAllSendMessageParamsCmdByLogin(Context context, String login) {
        super(context, login);
    }

    @Override
    protected String getFilterColumn() {
        return SendMessagePersistParamsImpl.COL_NAME_ACCOUNT;
    }
}
