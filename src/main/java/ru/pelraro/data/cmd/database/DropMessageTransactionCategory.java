/*
 * Clears the transaction category of one stored mail message by writing
 * MailItemTransactionCategory.NO_CATEGORIES into its transaction_category column. The update
 * touches only rows whose account equals params.getId() and whose _id equals params.getValue().
 * The response carries the count of updated rows, which is 0 when the message is absent.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.network.AccountAndIDParams;

public class DropMessageTransactionCategory extends DatabaseCommandBase<AccountAndIDParams, MailMessage, String> {

    /**
     * Leaves the context, entity class and params null; only the public constructor supplies what
     * execute reads.
     */
    protected DropMessageTransactionCategory() {
        super(null, null, null);
    }

    public DropMessageTransactionCategory(Context context, AccountAndIDParams params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> dao) throws SQLException {
        UpdateBuilder<MailMessage, String> updateBuilder = dao.updateBuilder();
        // The new value is set before where() is taken from the same builder, so the single
        // update() call applies both together.
        Where<MailMessage, String> where = updateBuilder
                .updateColumnValue("transaction_category", MailItemTransactionCategory.NO_CATEGORIES).where();
        where
                .eq("account", getParams().getId())
                .and()
                .eq("_id", getParams().getValue());

        int result = updateBuilder.update();
        return new AsyncDbHandler.CommonResponse<MailMessage, String>(result);
    }
}
