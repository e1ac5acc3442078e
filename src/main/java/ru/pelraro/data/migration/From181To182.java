/*
 * Converts the old boolean tutorial flag in the default SharedPreferences into a status string,
 * then removes the old key; the database is not touched. A missing flag reads as true and becomes
 * NEVER_SHOWN, while false becomes SHOWN_ONCE. apply() writes the edits asynchronously.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.ui.fragments.tutorial.TutorialManager;

public class From181To182 extends MigrationWithContext implements Migration {

    protected From181To182(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        final SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getBoolean("tutorial_edit_menu_key", true)) {
            editor.putString("tutorial_edit_menu_status_key", TutorialManager.EditModeTutorialStatus.NEVER_SHOWN.name());
        } else {
            editor.putString("tutorial_edit_menu_status_key", TutorialManager.EditModeTutorialStatus.SHOWN_ONCE.name());
        }
        editor.remove("tutorial_edit_menu_key");
        editor.apply();
    }
}
