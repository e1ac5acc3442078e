/*
 * Moves per-provider IMAP settings out of four database tables into account data, then drops those
 * tables. For each valid account of type "com.my.mail", migrateAccount finds the provider row
 * whose domain pattern matches the account name. buildProviderInfo then gathers that provider's
 * domain patterns, folder-name mappings and server list into one JSON object, stored under
 * "key_provider_info". The three query helpers filter on the same service_info_id and return an
 * empty JSON value when nothing matches, so absent sections are left out rather than written
 * empty. Accounts are migrated before the drops because every lookup reads the tables being
 * removed.
 */
package ru.pelraro.data.migration;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BypassAccountManagerWrapper;
import ru.pelraro.logic.content.ImapDomainMatchInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * TAG is shared with the logging annotation so log output from this migration carries that tag at
 * debug level.
 */
@LogConfig(logTag = From158To159.TAG, logLevel = Level.D)
public class From158To159 extends MigrationWithContext implements Migration {
    /**
     * Three of these tables are read by service_info_id during account migration; all four are
     * dropped afterwards.
     */
    private static final String TABLE_PROVIDER_INFO = "imap_provider_info";
    private static final String TABLE_SERVER_INFO = "imap_server_info";
    private static final String TABLE_FOLDERS_NAMES = "imap_folders_names";
    private static final String TABLE_DOMAIN_MATCH_INFO = "imap_domains_match_info";

    static final String TAG = "From158To159";
    private final static Log log = Log.getLog(From158To159.class);

    public From158To159(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Account migration runs first because it reads three of the tables dropped below; if it
     * throws, no table is dropped.
     */
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        migrateAccounts(db, getContext());

        db.execSQL("DROP TABLE `" + TABLE_PROVIDER_INFO + "`");
        db.execSQL("DROP TABLE `" + TABLE_SERVER_INFO + "`");
        db.execSQL("DROP TABLE `" + TABLE_FOLDERS_NAMES + "`");
        db.execSQL("DROP TABLE `" + TABLE_DOMAIN_MATCH_INFO + "`");
    }

    private void migrateAccounts(SQLiteDatabase db, Context context) {
        // Only accounts that pass filterValidAccounts are migrated, each on its own, so an account
        // with no matching provider simply gets no key_provider_info written.
        AccountManagerWrapper amw = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        Account[] accounts = BypassAccountManagerWrapper.filterValidAccounts(amw.getAccountsByType("com.my.mail"));
        for (Account account : accounts) {
            migrateAccount(db, amw, account);
        }
    }

    private void migrateAccount(SQLiteDatabase db, AccountManagerWrapper amw, Account account) {
        final String domainPattern = ImapDomainMatchInfo.toDomainPattern(account.name);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT service_info_id" +
                    " FROM " + TABLE_DOMAIN_MATCH_INFO + " WHERE pattern" +
                    " = ?", new String[]{domainPattern});
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("service_info_id");
                if (columnIndex >= 0) {
                    JSONObject providerInfo = buildProviderInfo(db, String.valueOf(cursor.getLong(columnIndex)));
                    // The whole provider description is stored as one JSON string; a JSONException
                    // inside buildProviderInfo still leaves the sections built before it.
                    amw.setAuthTokenAndUserData(account, "key_provider_info", providerInfo.toString());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each section is added only when non-empty, so a provider with only server rows yields
     * {"servers":{...}} and one with no rows at all yields {}.
     */
    private JSONObject buildProviderInfo(SQLiteDatabase db, String id) {
        JSONObject providerInfo = new JSONObject();
        try {
            JSONArray domains = queryDomainPatterns(db, id);
            if (domains.length() > 0) {
                providerInfo.put("domain-match", domains);
            }

            JSONObject names = queryFolderNames(db, id);
            if (names.length() > 0) {
                providerInfo.put("mailboxes", names);
            }

            JSONObject servers = queryServerInfo(db, id);
            if (servers.length() > 0) {
                providerInfo.put("servers", servers);
            }
        } catch (JSONException e) {
            log.e("Cannot parse when mapping provider info", e);
        }

        return providerInfo;
    }

    /**
     * Collects every pattern for the provider, including the one that matched the account, into a
     * JSON array in cursor order; no rows give an empty array, which the caller omits.
     */
    private JSONArray queryDomainPatterns(SQLiteDatabase db, String id) {
        JSONArray patterns = null;
        Cursor cursor = null;
        try {
            List<String> list = new ArrayList<>();
            cursor = db.query(TABLE_DOMAIN_MATCH_INFO, new String[]{"pattern"},
                    "service_info_id = ?", new String[]{id}, null, null, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            patterns = new JSONArray(list);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return patterns;
    }

    /**
     * Keys each service folder name by the name getFolderName returns for folder_id; rows whose id
     * it does not recognise, or that lack either column, are skipped. A row whose folder_id maps
     * to "trash" and whose folder_name_in_service is "Bin" adds "trash": "Bin", and a later row
     * for the same folder replaces the earlier value.
     */
    private JSONObject queryFolderNames(SQLiteDatabase db, String id) throws JSONException {
        JSONObject folders = null;
        Cursor cursor = null;
        try {
            folders = new JSONObject();
            cursor = db.query(TABLE_FOLDERS_NAMES, null, "service_info_id = ?",
                    new String[]{id}, null, null, null);
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex("folder_id");
                int serviceFolderNameIndex = cursor.getColumnIndex("folder_name_in_service");
                if (idIndex >= 0 && serviceFolderNameIndex >= 0) {
                    long folderId = cursor.getLong(idIndex);
                    String remoteFolderName = getFolderName(folderId);
                    if (remoteFolderName != null) {
                        String serviceFolderName = cursor.getString(serviceFolderNameIndex);
                        folders.put(remoteFolderName, serviceFolderName);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return folders;
    }

    /**
     * Turns each server row into a JSON object and groups it under "imap" or "smtp" by its
     * protocol column. Integer flags become booleans by > 0, and an empty auth_mechanism is left
     * out. A row with host_name "h", port 993, using_ssl 1, using_starttls 0 and protocol "imap"
     * becomes {"hostname":"h","port":993,"ssl":true,"starttls":false} in the imap array.
     */
    private JSONObject queryServerInfo(SQLiteDatabase db, String id) throws JSONException {
        JSONObject servers = null;
        Cursor cursor = null;
        try {
            servers = new JSONObject();
            cursor = db.query(TABLE_SERVER_INFO, null, "service_info_id = ?", new String[]{id}, null, null, null);

            List<JSONObject> imapList = new ArrayList<>();
            List<JSONObject> smtpList = new ArrayList<>();

            while (cursor.moveToNext()) {
                JSONObject server = new JSONObject();
                int index;
                index = cursor.getColumnIndex("host_name");
                if (index >= 0) {
                    String hostName = cursor.getString(index);
                    server.put("hostname", hostName);
                }

                index = cursor.getColumnIndex("port");
                if (index >= 0) {
                    int port = cursor.getInt(index);
                    server.put("port", port);
                }

                index = cursor.getColumnIndex("using_ssl");
                if (index >= 0) {
                    boolean use_ssl = cursor.getInt(index) > 0;
                    server.put("ssl", use_ssl);
                }

                index = cursor.getColumnIndex("using_starttls");
                if (index >= 0) {
                    boolean use_ssl = cursor.getInt(index) > 0;
                    server.put("starttls", use_ssl);
                }

                index = cursor.getColumnIndex("auth_mechanism");
                if (index >= 0) {
                    String authMechanism = cursor.getString(index);
                    if (!TextUtils.isEmpty(authMechanism)) {
                        server.put("auth-mechanism", authMechanism);
                    }
                }

                index = cursor.getColumnIndex("protocol");
                // Rows that produced no fields, or whose protocol is neither imap nor smtp, are
                // dropped.
                if (index >= 0 && server.length() > 0) {
                    String protocol = cursor.getString(index);
                    if (protocol.equals("imap")) {
                        imapList.add(server);
                    } else if (protocol.equals("smtp")) {
                        smtpList.add(server);
                    }
                }
            }

            // Each list becomes an array only when it holds at least one server, so a provider
            // with only IMAP rows gets no smtp key.
            if (imapList.size() > 0) {
                servers.put("imap", new JSONArray(imapList));
            }

            if (smtpList.size() > 0) {
                servers.put("smtp", new JSONArray(smtpList));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return servers;
    }

    /**
     * Maps five fixed folder ids to the folder keys used in the mailboxes section; every other id
     * returns null, which makes queryFolderNames skip that row.
     */
    @Nullable
    private String getFolderName(long remoteId) {
        if (remoteId == 500009) {
            return "allmail";
        } else if (remoteId == 500002) {
            return "trash";
        } else if (remoteId == 500000) {
            return "sentmail";
        } else if (remoteId == 500001) {
            return "drafts";
        } else if (remoteId == 950) {
            return "spam";
        }

        return null;
    }
}
