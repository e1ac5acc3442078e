/*
 * Writes an AttachMoney.State value into the int_state column of the rows matching the transaction
 * id in Params; the base class adds the tr_id filter and runs the update.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public class UpdateAttachMoneyInternalState extends UpdateAttachMoney<AttachMoney.State> {

    public UpdateAttachMoneyInternalState(Context context, Params<AttachMoney.State> params) {
        super(context, params);
    }

    @Override
    protected void applyUpdate(UpdateBuilder<AttachMoney, String> builder) throws SQLException {
        builder.updateColumnValue("int_state", getParams().getValue());
    }
}
