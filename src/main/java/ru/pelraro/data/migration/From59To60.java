/*
 * Maps the raw mail_message.priority values onto MailPriority and logs how many rows each of the
 * three updates changed. Raw 1 becomes HIGH, raw 5 becomes LOW, and any other non-null value
 * becomes NORMAL.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From58To59")
public class From59To60 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From59To60.class);

    protected From59To60(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            // priorities other than 1 and 5 become normal
            ContentValues normalValues = new ContentValues();
            normalValues.put("priority", String.valueOf(MailPriority.NORMAL));
            // This pass runs first so that rows later rewritten to HIGH or LOW are not caught by
            // its not-1-and-not-5 filter. A NULL priority fails both != tests, so those rows keep
            // NULL.
            int unknownCount = db.update("mail_message",
                    normalValues,
                    "priority" + " != ? AND " + "priority" + " != ?",
                    new String[]{"1", "5"});
            log.d("update UNKNOWN count = " + unknownCount);

            ContentValues highValues = new ContentValues();
            highValues.put("priority", String.valueOf(MailPriority.HIGH));
            // Only rows still holding the raw value 1 match, since the pass above left 1 and 5
            // alone.
            int highCount = db.update("mail_message",
                    highValues,
                    "priority" + " = ? ",
                    new String[]{"1"});
            log.d("update HIGH count = " + highCount);

            ContentValues lowValues = new ContentValues();
            lowValues.put("priority", String.valueOf(MailPriority.LOW));
            int lowCount = db.update("mail_message",
                    lowValues,
                    "priority" + " = ? ",
                    new String[]{"5"});
            log.d("update LOW count = " + lowCount);
        } finally {
            log.d("finish migration");
        }
    }
}
