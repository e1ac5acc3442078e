/*
 * Writes a string value into the tr_state column of the AttachMoney rows matching the transaction
 * id; the base class supplies the tr_id filter and runs the update.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public class UpdateAttachMoneyTransactionState extends UpdateAttachMoney<String> {

    public UpdateAttachMoneyTransactionState(Context context, Params<String> params) {
        super(context, params);
    }

    @Override
    protected void applyUpdate(UpdateBuilder<AttachMoney, String> builder) throws SQLException {
        builder.updateColumnValue("tr_state", getParams().getValue());
    }
}
