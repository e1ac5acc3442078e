/*
 * Rewrites push filter preferences stored as JSON array strings into string sets under the same
 * keys. For each profile, the folders key and reserved folders key that
 * AccountFoldersPushFiltersKeyStore builds from the login are converted, followed by four fixed
 * social and coupon keys. convertPrefToStringSet reads each string, parseJsonArrayToSet turns it
 * into a set, and the set replaces the string.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccountFoldersPushFiltersKeyStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From53To54")
public class From53To54 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From53To54.class);

    public From53To54(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        for (MailboxProfile profile : ((MailApplication) getContext().getApplicationContext()).getDataManager()
                .getProfiles()) {
            AccountFoldersPushFiltersKeyStore store = new AccountFoldersPushFiltersKeyStore(profile.getLogin());
            convertPrefToStringSet(preferences, store.getFoldersKey());
            convertPrefToStringSet(preferences, store.getReservedFoldersKey());
        }
        convertPrefToStringSet(preferences, "push_filtration_social_set");
        convertPrefToStringSet(preferences, "push_filtration_social_set_reserved");
        convertPrefToStringSet(preferences, "push_filtration_coupon_set");
        convertPrefToStringSet(preferences, "push_filtration_coupon_set_reserved");
    }

    /**
     * A missing or empty value leaves the key untouched. Otherwise putStringSet replaces the
     * stored string with the parsed set, so the key then holds a set instead of a string.
     */
    private void convertPrefToStringSet(final SharedPreferences sharedPreferences, final String key) {
        String jsonArray = sharedPreferences.getString(key, "");
        if (!TextUtils.isEmpty(jsonArray)) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(key, parseJsonArrayToSet(jsonArray));
            editor.apply();
        }
    }

    /**
     * Adds the string form of each element, so ["a","b","a",5] gives {"a","b","5"}: duplicates
     * merge and numbers become text.
     */
    private Set<String> parseJsonArrayToSet(final String jsonArr) {
        Set<String> array = new HashSet<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArr);
            for (int i = 0; i < jsonArray.length(); i++) {
                array.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            log.e(e.getMessage(), e);
        }
        return array;
    }
}
