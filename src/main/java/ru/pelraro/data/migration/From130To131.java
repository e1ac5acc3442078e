/*
 * Finds each push_filter_group row whose state is 0 and sets state true on every push_filter_item
 * of that item_type. For example, a FOLDER group with state 0 enables the FOLDER items of every
 * account.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From130To131 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        final String where = "state == 0";
        final String[] columns = new String[] {"item_type"};
        final Cursor cursor = database.query("push_filter_group", columns, where, null, null, null, null);
        while (cursor.moveToNext()) {
            String itemType = cursor.getString(0);
            setItemsEnabledForType(database, itemType);
        }
        cursor.close();
    }

    /**
     * Matches only on the type string, so the items of all accounts and titles are updated.
     */
    public void setItemsEnabledForType(SQLiteDatabase database, String itemType) {
        final ContentValues values = new ContentValues();
        values.put("state", true);
        database.update("push_filter_item", values, "`item_type` = ?", new String[] {itemType});
    }
}
