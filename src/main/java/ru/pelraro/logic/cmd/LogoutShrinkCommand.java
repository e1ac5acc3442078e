/*
 * Wraps the helper and the transfer into ShrinkDbCmd params and passes them to ShrinkDatabase,
 * which does the work; the class adds no behavior of its own.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.ShrinkDbCmd;
import ru.pelraro.data.sqlitehelper.SqliteHelper;
import ru.pelraro.logic.shrink.Transfer;
import ru.pelraro.logic.shrink.TransferResult;

/**
 * The database shrink run after an account was logged out: the data older than the time frame
 * the transfer keeps is dropped, and the remaining accounts are refreshed from what is left.
 */
public class LogoutShrinkCommand extends ShrinkDatabase {

    public LogoutShrinkCommand(Context context, SqliteHelper helper, Transfer<TransferResult, SqliteHelper> transfer) {
        super(context, new ShrinkDbCmd.Params(helper, transfer));
    }
}
