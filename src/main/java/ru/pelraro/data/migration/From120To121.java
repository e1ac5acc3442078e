/*
 * Moves push-filter settings from the default SharedPreferences into three new tables. migrate
 * creates push_filter_item, push_filter_group and filter_action, then migratePushFilters writes
 * one group row per PushFilter.Type, adds social, service and folder items with state false, and
 * sets state true on the items whose ids appear in the old preference string sets. The old
 * preference keys are queued for removal on one Editor, and none of them is removed until apply
 * runs after all database writes. Folder items come from the folder table, and folder flags are
 * read per account from keys given by AccountFoldersPushFiltersKeyStore.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.AccountFoldersPushFiltersKeyStore;
import ru.pelraro.logic.pushfilters.PushFilter;

public class From120To121 extends MigrationWithContext implements Migration {

    /**
     * Turns each stored id string into a Long; a string that is not a number throws
     * NumberFormatException and stops the migration.
     */
    private static final Transformer<String, Long> longParser = new Transformer<String, Long>() {
        @Override
        public Long transform(String input) {
            return Long.parseLong(input);
        }
    };

    /**
     * Field initializers run after super(context) returns, so getContext() already holds the
     * context passed to the constructor.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    public From120To121(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        // The UNIQUE key over account, title, id and item_type stops a duplicate item row;
        // SQLiteDatabase.insert reports that conflict by returning -1 instead of throwing.
        database.execSQL("CREATE TABLE IF NOT EXISTS `push_filter_item` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `account` VARCHAR , `title` VARCHAR , `id` BIGINT , `state` SMALLINT , `item_type` VARCHAR , UNIQUE (`account`,`title`,`id`,`item_type`) ) ");
        // UNIQUE on item_type allows one group row per type, so a repeated insert for the same
        // type adds nothing.
        database.execSQL("CREATE TABLE IF NOT EXISTS `push_filter_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `item_type` VARCHAR , `state` SMALLINT ,  UNIQUE (`item_type`)) ");
        // filter_action is created empty; nothing in this class writes to it.
        database.execSQL("CREATE TABLE IF NOT EXISTS `filter_action` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `item_id` BIGINT , `previous_state` SMALLINT , `action_type` VARCHAR , UNIQUE (`_id`) ) ");
        // The tables must exist before this call, because every insert and update below targets
        // them.
        migratePushFilters(database);
    }

    /**
     * Items are inserted with state false before any update sets state true, because the updates
     * only change rows that already exist.
     */
    private void migratePushFilters(SQLiteDatabase database) {

        // One editor gathers every key removal so that they are all applied together at the end.
        final SharedPreferences.Editor editor = getPreferences().edit();

        /* Groups migration */
        insertTypeGroups(database);

        /* Social and service items migration */
        insertSocialAndServiceItems(database);

        // The JSON under this key was already read by insertSocialAndServiceItems above.
        editor.remove("push_social_networks_and_services_id");

        // Social and service handle setup
        for (Long socialId : getSocialFilterIds()) {
            // Social items are stored with a null account, so the update matches on id and type
            // alone.
            setTypeItemEnabled(database, socialId, PushFilter.Type.SOCIAL);
        }

        editor.remove("push_filtration_social_set");
        editor.remove("push_filtration_social_set_reserved");

        // Ids from the coupon set enable items of type SERVICE.
        for (Long couponId : getCouponFilterIds()) {
            setTypeItemEnabled(database, couponId, PushFilter.Type.SERVICE);
        }
        editor.remove("push_filtration_coupon_set");
        editor.remove("push_filtration_coupon_set_reserved");


        //Folders migration
        final List<RawFolder> folders = queryFolders(database);
        // Accounts come only from folder rows; the HashSet keeps one entry per account, and an
        // account without folders keeps its preference keys.
        final Set<String> accounts = new HashSet<>(CollectionUtils.collect(folders, new Transformer<RawFolder, String>() {
            @Override
            public String transform(RawFolder folder) {
                return folder.account;
            }
        }));

        // Folder rows must be inserted before the per-account loop enables them.
        insertFolderItems(database, folders);
        for (String account : accounts) {
            Collection<Long> accountFolderIds = loadAccountFolderIds(account);
            for (Long folderId : accountFolderIds) {
                setFolderItemEnabled(database, folderId, account);
            }
            removeAccountFolderKeys(account, editor);
        }

        // apply commits all queued removals at once; if anything above throws, no key is removed.
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    private void insertTypeGroups(SQLiteDatabase database) {
        for (PushFilter.Type type : PushFilter.Type.values()) {
            // Each type's group state comes from its own preference key; see readTypeState.
            insertTypeGroup(database, type, readTypeState(type));
        }
    }

    private boolean readTypeState(PushFilter.Type type) {
        // A type with no stored value gets a disabled group.
        return getPreferences().getBoolean(type.getKey(), false);
    }

    private Collection<Long> loadAccountFolderIds(String account) {
        AccountFoldersPushFiltersKeyStore keyStore = new AccountFoldersPushFiltersKeyStore(account);
        // A missing key gives an empty set, so that account enables no folders.
        Set<String> stringSet = getPreferences().getStringSet(keyStore.getFoldersWithNotificationsKey(), Collections.<String>emptySet());
        return CollectionUtils.collect(stringSet, longParser);
    }

    private void removeAccountFolderKeys(String account, SharedPreferences.Editor editor) {
        final AccountFoldersPushFiltersKeyStore keyStore = new AccountFoldersPushFiltersKeyStore(account);
        editor.remove(keyStore.getFoldersWithNotificationsKey());
        editor.remove(keyStore.getFoldersKey());
        editor.remove(keyStore.getReservedFoldersWithNotificationsKey());
        editor.remove(keyStore.getReservedFoldersKey());
    }

    private void insertSocialAndServiceItems(SQLiteDatabase database) {
        // The TreeMap is keyed by name, so two entries with the same name keep the id of the later
        // one.
        Map<String, String> map = parseSocialServiceIds("social");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The value came from getInt in parseSocialServiceIds, so it parses back to the same
            // number.
            insertItem(database, null, entry.getKey(), Long.parseLong(entry.getValue()), false, PushFilter.Type.SOCIAL);
        }

        map = parseSocialServiceIds("service");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            insertItem(database, null, entry.getKey(), Long.parseLong(entry.getValue()), false, PushFilter.Type.SERVICE);
        }
    }

    private void insertFolderItems(SQLiteDatabase database, List<RawFolder> folders) {
        for (RawFolder rawFolder : folders) {
            // The folder's account, name and _id become the item's account, title and id.
            insertItem(database, rawFolder.account, rawFolder.name, rawFolder.id, false, PushFilter.Type.FOLDER);
        }
    }

    private void insertTypeGroup(SQLiteDatabase database, PushFilter.Type type, boolean state) {
        final ContentValues values = new ContentValues();
        values.put("item_type", type.toString());
        // Android binds a Boolean as 1 or 0, which is what the state == 0 filter in From130To131
        // relies on.
        values.put("state", state);
        database.insert("push_filter_group", null, values);
    }

    private List<RawFolder> queryFolders(SQLiteDatabase database) {
        final List<RawFolder> rawFolders = new ArrayList<>();
        // Five fixed folder ids are left out, and ordering by index sets the order in which folder
        // items are inserted.
        String query = ""
                + "SELECT `account`, `_id`, `name` "
                + "FROM `folder` "
                + "WHERE (`_id` <> 500001 AND `_id` <> 500000 AND `_id` <> 950 AND `_id` <> 500002 AND `_id` <> 500009 ) "
                + "ORDER BY `index` ";

        Cursor cursor = database.rawQuery(query, new String[0]);
        while (cursor.moveToNext()) {
            String account = cursor.getString(0);
            // Column positions follow the SELECT list: 0 is account, 1 is _id and 2 is name.
            Long id = cursor.getLong(1);
            String name = cursor.getString(2);
            rawFolders.add(new RawFolder(account, name, id));
        }
        cursor.close();
        return rawFolders;
    }

    private void insertItem(
            SQLiteDatabase database, String account, String title, Long id, boolean state, PushFilter.Type type) {
        final ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("account", account);
        values.put("id", id);
        values.put("state", state);
        values.put("item_type", type.toString());
        database.insert("push_filter_item", null, values);
    }

    private Collection<Long> getSocialFilterIds() {
        Set<String> stringSet = getPreferences().getStringSet("push_filtration_social_set", Collections.<String>emptySet());
        return CollectionUtils.collect(stringSet, longParser);
    }

    private Collection<Long> getCouponFilterIds() {
        Set<String> stringSet = getPreferences().getStringSet("push_filtration_coupon_set", Collections.<String>emptySet());
        return CollectionUtils.collect(stringSet, longParser);
    }

    private void setTypeItemEnabled(SQLiteDatabase db, Long id, PushFilter.Type type) {
        final ContentValues values = new ContentValues();
        values.put("state", true);
        // The match ignores title and account, so every item of this type with this id is enabled;
        // an id with no row changes nothing.
        String where = "`id` = ?"
                + " AND `item_type` = ?";
        db.update(
                "push_filter_item",
                values,
                where,
                new String[] {id.toString(), type.toString()}
        );
    }

    private void setFolderItemEnabled(SQLiteDatabase db, Long id, String account) {
        final ContentValues values = new ContentValues();
        values.put("state", true);
        // Adding account limits the update to that account's folder, because folder items are
        // stored with their account.
        String where = "`id` = ?"
                + " AND `item_type` = ?"
                + " AND `account` = ?";
        db.update(
                "push_filter_item",
                values,
                where,
                new String[] {id.toString(), "FOLDER", account}
        );
    }

    /**
     * Reads a JSON object whose named array ("social" or "service") holds objects with name and
     * id, and returns name to id as a string; for example, {"social":[{"name":"A","id":7}]} with
     * "social" gives {A="7"}. With no stored JSON the map comes back empty. Only JSONException is
     * caught: a missing array or field stops the loop, and the entries read so far are returned.
     */
    private Map<String, String> parseSocialServiceIds(String type) {
        final Map<String, String> idsMap = new TreeMap<>();

        try {
            final String json = preferences.getString("push_social_networks_and_services_id", null);
            if (json == null) {
                return idsMap;
            }
            final JSONObject jsonObject = new JSONObject(json);
            final JSONArray jsonArray = jsonObject.getJSONArray(type);
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject obj = (JSONObject)jsonArray.get(i);
                idsMap.put(obj.getString("name"), String.valueOf(obj.getInt("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idsMap;
    }

    /**
     * Holds the account, name and _id of one row from the folder query.
     */
    private static class RawFolder {

        public final String account;

        public final String name;

        public final Long id;


        public RawFolder(String account, String name, Long id) {
            this.account = account;
            this.name = name;
            this.id = id;
        }
    }
}
