/*
 * Describes one mail account as an ORMLite row in the accounts table, keyed by login, holding its
 * order, account type, transport choice and the sync and mail-check flags. The password and the
 * refreshed flag have no database field, so they exist only in memory, while equality and hashing
 * use login plus password. Static helpers ask the account manager whether a login is marked
 * unauthorized or deleted, build content URIs and set the active browser session. TransportType
 * picks the transport class and the settings call made when that transport is applied.
 * switchTransport returns a changed copy instead of altering the profile.
 */
package ru.pelraro.data.entities;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.imap.ImapTransport;
import ru.pelraro.data.transport.HttpTransportComposite;
import ru.pelraro.data.transport.Transport;
import ru.pelraro.serverapi.BrowserCookieSetter;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.SettingsUtil;

@DatabaseTable(tableName = MailboxProfile.TABLE_NAME)
@LogConfig(logTag = "MailboxProfile")
public class MailboxProfile implements BaseColumns, Serializable, Comparable<MailboxProfile>, Identifier<String> {

    private static final long serialVersionUID = -1047220546219729049L;
    private static final Log LOG = Log.getLog(MailboxProfile.class);
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content."
            + MailboxProfile.TABLE_NAME;

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content."
            + MailboxProfile.TABLE_NAME;

    public static final String ID_INDEX = "mailbox_profile_id_index";

    public static final String PASSWORD_FAKE = "SUPER_PUPER_PASSWORD";

    public static final String TABLE_NAME = "accounts";

    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content");

    public static final String CONTENT_URI_PATH = "account";

    public static final String COL_NAME_ACTIVE_COOKIE = "active_session";

    public static final String COL_NAME_DENY_PERSONAL_DATA_PROCESSING = "mail_check_disabled";

    public static final String COL_NAME_TRANSPORT_TYPE = "transport_type";

    public static final String COL_NAME_ACCOUNT_TYPE = "type";

    public static final String KEY = "password";

    public static final String COL_NAME_ORDER_NUMBER = "order_number";

    public static final String COL_NAME_UNREAD_COUNT = "unread_count";

    public static final String COL_NAME_SETTINGS_SYNCED = "settings_synced";

    public static final String IS_SYNCED_ACCOUNT_ACCEPTANCE_PRIVACY_AGREEMENT = "is_synced_account_acceptance_privacy_agreement";

    public static final String ACCOUNT_ACCEPT_RECEIVE_NEWSLETTERS = "accept_receive_newsletter";

    public static final String ACCOUNT_WAS_SELECTED_RECEIVE_NEWSLETTERS = "was_selected_receive_newsletters";

    public static final String ACCOUNT_REG_DATE = "account_reg_date";

    public static final String ACCOUNT_HAS_FILTERS = "account_has_filters";

    public static final String ACCOUNT_HAS_ANY_PHONE = "account_has_any_phone";

    public static final String ACCOUNT_HAS_VERIFIED_PHONE = "account_has_verified_phone";

    public static final String ACCOUNT_VERIFIED_PHONE_NUMBER = "account_verified_phone_number";

    public static final String ACCOUNT_VERIFIED_PHONE_OPERATOR = "account_verified_phone_operator";

    public static final String ACCOUNT_KEY_USER_ID = "account_key_user_id";

    public static final String ACCOUNT_KEY_USER_TYPE = "account_key_user_type";

    public static final String ACCOUNT_KEY_SECURITY_INFO = "account_key_security_info";

    public static final String ACCOUNT_KEY_FIRST_NAME = "account_key_first_name";

    public static final String ACCOUNT_KEY_LAST_NAME = "account_key_last_name";

    public static final String ACCOUNT_KEY_ADS_DISABLED = "account_key_ads_disabled";

    public static final String ACCOUNT_KEY_TWO_FACTOR_ENABLED = "account_key_two_factor_enabled";

    public static final String ACCOUNT_KEY_IS_CLOUD_EXISTS = "account_key_is_cloud_exists";

    public static final String ACCOUNT_KEY_CLOUD_TOTAL_BYTES = "account_key_cloud_total_bytes";

    public static final String ACCOUNT_KEY_CLOUD_USED_BYTES = "account_key_cloud_used_bytes";

    public static final String ACCOUNT_KEY_CLOUD_ACCOUNT_TYPE = "account_key_cloud_account_type";

    public static final String ACCOUNT_KEY_IS_CLOUD_FROZEN = "account_key_is_cloud_frozen";

    public static final String ACCOUNT_KEY_IS_CLOUD_BLOCKED ="account_key_is_cloud_blocked";

    public static final String ACCOUNT_KEY_IS_CLOUD_OVER_QUOTA ="account_key_is_cloud_overquota";

    public static final String ACCOUNT_KEY_REQUEST_CLOUD_INFO_TIME_MS = "account_key_request_cloud_info_time_ms";

    /**
     * New profiles use HTTP until switchTransport returns a copy with another type.
     */
    public static final TransportType DEFAULT_TRANSPORT_TYPE = TransportType.HTTP;

    @DatabaseField(columnName = COL_NAME_ORDER_NUMBER)
    private int mOrderNumber;

    @DatabaseField(columnName = COL_NAME_TRANSPORT_TYPE, dataType = DataType.ENUM_STRING)
    private TransportType mTransportType = DEFAULT_TRANSPORT_TYPE;

    @DatabaseField(columnName = COL_NAME_ACCOUNT_TYPE, dataType = DataType.ENUM_STRING)
    private Authenticator.Type mType;

    @DatabaseField(columnName = COL_NAME_SETTINGS_SYNCED)
    private boolean mIsSynced;

    @DatabaseField(columnName = COL_NAME_DENY_PERSONAL_DATA_PROCESSING)
    private boolean mMailCheckDisabled;

    /**
     * Has no DatabaseField, so a profile loaded from the table has a null password.
     */
    private String mPassword;

    /**
     * Also not persisted. It starts false, setRefreshed makes it true, and no method sets it back.
     */
    private boolean mRefreshed = false;

    /**
     * The login is the primary key, stored in the BaseColumns _id column, so getId and setId read
     * and write the key.
     */
    @DatabaseField(columnName = BaseColumns._ID, id = true, indexName = ID_INDEX)
    private String mLogin;

    /**
     * No-argument constructor for ORMLite, which then fills the fields from the row.
     */
    protected MailboxProfile() {

    }

    public MailboxProfile(String email, String password) {
        mLogin = email;
        mPassword = password;
        LOG.v("Creating new MailboxProfile for " + email);
    }

    /**
     * Copies login, password, order number, account type, transport type and the refreshed flag.
     * mIsSynced and mMailCheckDisabled are not copied, so they start false.
     */
    public MailboxProfile(MailboxProfile from) {
        mLogin = from.mLogin;
        mPassword = from.mPassword;
        mOrderNumber = from.mOrderNumber;
        mType = from.mType;
        mTransportType = from.mTransportType;
        mRefreshed = from.mRefreshed;
    }

    public String getLogin() {
        return mLogin;
    }

    @Override
    public String getId() {
        return mLogin;
    }

    @Override
    public void setId(String id) {
        mLogin = id;
    }

    public MailboxProfile(String email) {
        this(email, null);
    }

    /**
     * Returns this when the type is unchanged. Otherwise it returns a copy made by the copy
     * constructor with the new type, so holders of the original keep the old transport. The copy
     * drops the sync and mail-check flags, so both read false on the returned profile.
     */
    public MailboxProfile switchTransport(TransportType type) {
        if (type == mTransportType) {
            return this;
        }
        final MailboxProfile modified = new MailboxProfile(this);
        modified.setTransportType(type);
        return modified;
    }

    /**
     * Private, so the transport can only change through switchTransport.
     */
    private void setTransportType(TransportType transportType) {
        mTransportType = transportType;
    }

    public TransportType getTransportType() {
        return mTransportType;
    }

    /**
     * After this the profile compares and hashes like one created without a password.
     */
    public void clearPassword() {
        mPassword = null;
    }

    /**
     * Builds the account with type com.my.mail and reports unauthorized only when the token stored
     * under key_unauthorized is exactly value_unauthorized. A missing token gives false.
     */
    public static boolean isUnauthorized(String login, AccountManagerWrapper accountManager) {
        Account account = new Account(login, "com.my.mail");
        return "value_unauthorized".equals(accountManager.peekAuthToken(account, "key_unauthorized"));
    }

    public String getPassword() {
        return mPassword;
    }

	/**
	 * Both overloads pass the login and the com.my.mail account type to BrowserCookieSetter. Only
	 * the static one is synchronized, and it locks on the class.
	 */
	public void setActiveSessionGlobally(Context context) {
        BrowserCookieSetter.setActiveSession(context, mLogin, "com.my.mail");
    }

	public static synchronized void setActiveSessionGlobally(Context context, String login) {
		BrowserCookieSetter.setActiveSession(context, login, "com.my.mail");
    }

    /**
     * Appends the account path to give the collection URI. The overload below adds a slash and the
     * profile id, so id x gives the path account/x.
     */
    public static Uri getContentUri() {
        return Uri.withAppendedPath(CONTENT_URI, CONTENT_URI_PATH);
    }

    public static Uri getContentUri(String profileId) {
        return Uri.withAppendedPath(CONTENT_URI, CONTENT_URI_PATH + "/" + profileId);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields equals compares, with null counting as 0, so equal profiles
        // hash alike.
        result = prime * result + (mLogin == null ? 0 : mLogin.hashCode());
        result = prime * result + (mPassword == null ? 0 : mPassword.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MailboxProfile)) {
            return false;
        }
        final MailboxProfile other = (MailboxProfile) obj;
        // A null login or password matches only null, so a profile with a password differs from
        // the same login without one.
        if (mLogin == null) {
            if (other.mLogin != null) {
                return false;
            }
        } else if (!mLogin.equals(other.mLogin)) {
            return false;
        }
        if (mPassword == null) {
            if (other.mPassword != null) {
                return false;
            }
        } else if (!mPassword.equals(other.mPassword)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Leaves out the password. The identity hash tells apart separate instances with the same
        // login.
        builder.append("MailboxProfile@ ").append(System.identityHashCode(this)).append("{");
        builder.append("mLogin='").append(mLogin).append('\'');
        builder.append(", mTransportType=").append(mTransportType);
        builder.append(", mOrderNumber=").append(mOrderNumber);
        builder.append('}');
        return builder.toString();
    }

    public static boolean isAccountDeleted(AccountManagerWrapper accountManagerWrapper, String accountEmail) {
        // A null or empty email returns false without asking Authenticator.
        if (TextUtils.isEmpty(accountEmail)) {
            LOG.d("isAccountDeleted, login is empty");
            return false;
        }
        return Authenticator.isAccountDeleted(accountManagerWrapper, new Account(accountEmail, "com.my.mail"));
    }

    @Override
    public int compareTo(MailboxProfile another) {
        // Orders profiles by ascending order number. Equal numbers compare as 0 even for different
        // logins, so this ordering does not agree with equals.
        Integer n = mOrderNumber;
        return n.compareTo(another.mOrderNumber);
    }

    /**
     * A null password matches any stored password, so then only the login is checked. mLogin must
     * be non-null or this throws.
     */
    public boolean equals(String login, String password) {
        return mLogin.equals(login) && (password == null || password.equals(mPassword));
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        mOrderNumber = orderNumber;
    }

    /**
     * Synchronized together with setRefreshed, so a flag set on one thread is seen by readers on
     * another.
     */
    public synchronized boolean isRefreshed() {
        return mRefreshed;
    }

    public Authenticator.Type getType() {
        return mType;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public MailboxProfile setType(Authenticator.Type type) {
        this.mType = type;
        return this;
    }

    public synchronized void setRefreshed() {
        this.mRefreshed = true;
    }

    public boolean isSynced() {
        return mIsSynced;
    }

    public void setIsSynced(boolean isSynced) {
        mIsSynced = isSynced;
    }

    /**
     * Requires a non-empty login with no unauthorized marker in the account manager.
     */
    public boolean isValid(AccountManagerWrapper accountManager){
        return !TextUtils.isEmpty(mLogin) && !isUnauthorized(mLogin, accountManager);
    }

    /**
     * Removes entries in place through the iterator, so the list must support removal. One account
     * manager wrapper is fetched and reused for every check.
     */
    public static void filterUnauthorized(Context context, List<MailboxProfile> accounts){
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        for (Iterator<MailboxProfile> it = accounts.iterator(); it.hasNext(); ) {
            if(isUnauthorized(it.next().getLogin(), accountManager)){
                it.remove();
            }
        }
    }

    /**
     * Negates isUnauthorized, so an email with no marker counts as authorized.
     */
    public static boolean isProfileAuthorized(Context context, String email) {
        return !isUnauthorized(email, Authenticator.getAccountManagerWrapper(context));
    }

    /**
     * The getter and the setter below have different names but read and write the same field,
     * stored in the mail_check_disabled column.
     */
    public boolean isDenyPersonalDataProcessing() {
        return mMailCheckDisabled;
    }

    public void setMailCheckDisabled(boolean mailCheckDisabled) {
        mMailCheckDisabled = mailCheckDisabled;
    }

    /**
     * Each constant pairs a transport factory with a hook run when a profile switches to it. HTTP
     * registers through SettingsUtil without using the account argument, while IMAP unregisters
     * the given account.
     */
    public static enum TransportType {
        HTTP() {
            @Override
            public Transport createTransport() {
                return new HttpTransportComposite();
            }

            @Override
            public void onTransportApplied(Context context, MailboxProfile account) {
                SettingsUtil.registerAccount(context);
            }
        },
        IMAP() {
            @Override
            public Transport createTransport() {
                return new ImapTransport();
            }

            @Override
            public void onTransportApplied(Context context, MailboxProfile account) {
                SettingsUtil.unregisterAccount(context, account);
            }
        }
        ;
        /**
         * Both constants build a new transport object on every call.
         */
        public abstract Transport createTransport();

        public abstract void onTransportApplied(Context context, MailboxProfile account);
    }
}
