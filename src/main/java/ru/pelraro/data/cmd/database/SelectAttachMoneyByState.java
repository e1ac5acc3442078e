/*
 * Specialises SelectAttachMoney with a State params value, which is compared with the int_state
 * column and has no account condition.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

/**
 * Selects the money attachments of every account that are in the given internal state.
 */
public class SelectAttachMoneyByState extends SelectAttachMoney<AttachMoney.State> {

    public SelectAttachMoneyByState(Context context, AttachMoney.State state) {
        super(context, state);
    }

    /**
     * Adds a single equality on int_state, so rows in any other state are excluded, whatever their
     * account.
     */
    @Override
    protected void applyFilter(Where<AttachMoney, ?> where) throws SQLException {
        where.eq("int_state", getParams());
    }
}
