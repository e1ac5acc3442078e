/*
 * ORMLite entity for the "contact" table, with phones held as an eager foreign collection. Besides
 * stored fields it builds search strings: lowercase tokens of a name or the local part of an
 * email, each followed by its Retranslator form, joined with "*". The display name and both word
 * strings are derived lazily and cached in fields. Equality and hashing use email and phones, and
 * ordering uses email alone.
 */
package ru.pelraro.data.contact;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.MediaStore;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.utils.Retranslator;

@DatabaseTable(daoClass = ContactDao.class, tableName = Contact.TABLE_NAME)
public class Contact implements MediaStore.MediaColumns, Serializable, Comparable<Contact>, Copyable<Contact>, Identifier<Long> {
	private static final long serialVersionUID = -3622413584336898623L;

	public static final String TABLE_NAME = "contact";

	public static final String COL_NAME_PRIORITY = "priority";
	public static final String PRIORITY_INDEX = "priority_index";
	public static final String COL_NAME_ACCOUNT = "account";
	public static final String COL_NAME_NICK = "display_name";
	public static final String COL_NAME_NAME = "name";
	public static final String COL_NAME_LAST_NAME = "lastname";
	public static final String COL_NAME_NAME_WORDS = "name_words";
	public static final String COL_NAME_EMAIL = "email";
	public static final String COL_NAME_PHONE = "phone";
	public static final String COL_NAME_EMAIL_WORDS = "email_words";
	public static final String WORDS_DIVIDER = "*";

	/**
	 * Splits on '@', whitespace, comma, semicolon, hyphen, dot or double quote.
	 */
	private static Pattern sWordsSplitPattern = Pattern.compile("@|\\s|,|;|-|\\.|\"");
	/**
	 * Because .+ is greedy, group 1 captures everything before the last '@'.
	 */
	private static Pattern sEmailWordsPattern = Pattern.compile("^(.+)@.*");

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.contacts.contact";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contact";

	public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.contacts");

	/**
	 * Maps each listed column to itself; the phone column and DATA are not listed.
	 */
	public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put(COL_NAME_PRIORITY, COL_NAME_PRIORITY);
		PROJECTION_MAP.put(COL_NAME_ACCOUNT, COL_NAME_ACCOUNT);
		PROJECTION_MAP.put(COL_NAME_NICK, COL_NAME_NICK);
		PROJECTION_MAP.put(COL_NAME_NAME, COL_NAME_NAME);
		PROJECTION_MAP.put(COL_NAME_LAST_NAME, COL_NAME_LAST_NAME);
		PROJECTION_MAP.put(COL_NAME_NAME_WORDS, COL_NAME_NAME_WORDS);
		PROJECTION_MAP.put(COL_NAME_EMAIL, COL_NAME_EMAIL);
		PROJECTION_MAP.put(COL_NAME_EMAIL_WORDS, COL_NAME_EMAIL_WORDS);
		PROJECTION_MAP.put(_ID, _ID);
	}

	public static String getEmailWords(String email) {
		String mail = email.toLowerCase();
		Matcher matcher = sEmailWordsPattern.matcher(mail);
		if (matcher.find()) {
			String nameFromEmail = matcher.group(1);
			return getWordsWithDivider(nameFromEmail, sWordsSplitPattern.split(nameFromEmail), mail);
		}
		return "";
	}

	/**
	 * Starts with a divider and ends every entry with one, so each token sits between two
	 * dividers. The whole local part is added only when it splits into more than one token and is
	 * non-null, which only the email path supplies. The full mail string is appended lowercased,
	 * along with its lowercased translation.
	 */
	private static String getWordsWithDivider(String nameFromEmail, String[] wordsArray, String mail) {
		StringBuilder result = new StringBuilder();
		result.append(WORDS_DIVIDER);
		if (wordsArray.length > 1 && nameFromEmail != null) {
			// name from email was parsed, add it to words list
			result.append(nameFromEmail + WORDS_DIVIDER);
			// add translated
			result.append(Retranslator.getInstance().translate(nameFromEmail)
					+ WORDS_DIVIDER);
		}
		for (String word : wordsArray) {
			result.append(word + WORDS_DIVIDER);
			// add translated
			result.append(Retranslator.getInstance().translate(word)
					+ WORDS_DIVIDER);
		}
		result.append(mail.toLowerCase() + WORDS_DIVIDER);
		result.append(Retranslator.getInstance().translate(mail)
				.toLowerCase() + WORDS_DIVIDER);
		return result.toString();
	}

	/**
	 * Passing null skips the whole-name entry, so names contribute only their tokens and the full
	 * string.
	 */
	private static String getWordsWithDivider(String[] wordsArray, String mail) {
		return getWordsWithDivider(null, wordsArray, mail);
	}

	/**
	 * Tokens come from the lowercased text, while the raw names go in as the full string and are
	 * lowercased on append; "Petrov Ivan" yields petrov, ivan and "petrov ivan", each with its
	 * translation.
	 */
	public static String getNameWords(String names) {
		String namesAsString = names.toLowerCase();
		String[] wordsArray = sWordsSplitPattern.split(namesAsString);
		return getWordsWithDivider(wordsArray, names);
	}

	@DatabaseField(columnName = _ID, generatedId = true)
	private long mId;

	@DatabaseField(columnName = COL_NAME_PRIORITY, indexName = PRIORITY_INDEX)
	private int mPriority;

	/**
	 * Together with email, marked uniqueCombo, so the account-email pair must be unique in the
	 * table.
	 */
	@DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
	private String mAccount;

	@DatabaseField(columnName = COL_NAME_NICK)
	private String mNick;

	@DatabaseField(columnName = COL_NAME_NAME)
	private String mName;

	@DatabaseField(columnName = COL_NAME_LAST_NAME)
	private String mLastName;

	@DatabaseField(columnName = COL_NAME_NAME_WORDS)
	private String mNameWords;

	@DatabaseField(columnName = COL_NAME_EMAIL, uniqueCombo = true)
	private String mEmail;

	@DatabaseField(columnName = COL_NAME_EMAIL_WORDS)
	private String mEmailWords;

	/**
	 * Stored in the DATA column inherited from MediaColumns.
	 */
	@DatabaseField(columnName = DATA)
	private String mAvatarUri;

	@ForeignCollectionField(columnName = COL_NAME_PHONE, eager = true)
	private Collection<Phone> mPhones = new ArrayList<Phone>();

	/**
	 * This field and the two below are not database fields, so they are not saved and start empty
	 * after loading.
	 */
	private boolean mSelected;

	private String mDisplayName;

	private String mConnectData;

	public Contact() {
	}

	/**
	 * Word fields are left null so their getters compute them on first use.
	 */
	public Contact(String email, String name, String surname,
			String display_name, int sort_index, String account) {

		mEmail = email;
		mName = name;
		mLastName = surname;
		mNick = display_name;
		mPriority = sort_index;
		mAccount = account;
		mNameWords = null;
		mEmailWords = null;
	}

	/**
	 * Copies email, names, nick, priority, account and the phone references into this instance's
	 * new list; id, avatar, selection, display name, connect data and word strings are not copied.
	 */
	public Contact(Contact contact) {
		mEmail = contact.mEmail;
		mName = contact.mName;
		mLastName = contact.mLastName;
		mNick = contact.mNick;
		mPriority = contact.mPriority;
		mAccount = contact.mAccount;
		mPhones.addAll(contact.getPhones());
	}

	@Override
	public Long getId() {
		return mId;
	}

	@Override
	public void setId(Long l) {
		this.mId = l;
	}

	public int getPriority() {
		return mPriority;
	}

	public void setPriority(int sortIndex) {
		this.mPriority = sortIndex;
	}

	public String getAvatarUri() {
		return mAvatarUri;
	}

	public String getNick() {
		return mNick;
	}

	public void setNick(String displayName) {
		this.mNick = displayName;
	}

	public void setAvatarUri(String avatarUri) {
		this.mAvatarUri = avatarUri;
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		this.mAccount = account;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getConnectData() {
		return mConnectData;
	}

	public void setConnectData(String connectData) {
		this.mConnectData = connectData;
	}

	/**
	 * Once computed, the cached value is kept; later name or email setters do not reset it.
	 */
	public String getDisplayName() {
		if (mDisplayName == null) {
			mDisplayName = getDisplayName(mEmail, mName, mLastName, mNick);
		}
		return mDisplayName;
	}

	/**
	 * Precedence: "lastName name" when both are non-empty, then name, then lastName, then nick,
	 * else the email; for example name "Ivan" and lastName "Petrov" give "Petrov Ivan". A null
	 * email with no other values gives "".
	 */
	public static String getDisplayName(String email, String name, String lastName, String nick) {
		String displayName = email;
		if (name != null && !name.equals("") && lastName != null && !lastName.equals("")) {
			displayName = lastName + " " + name;
		} else if (name != null && !name.equals("")) {
			displayName = name;
		} else if (lastName != null && !lastName.equals("")) {
			displayName = lastName;
		} else if (nick != null && !nick.equals("")) {
			displayName = nick;
		}
		if (displayName == null) {
			displayName = "";
		}
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	/**
	 * Uses the same email and phones that equals compares, so equal contacts hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
		result = prime * result + mPhones.hashCode();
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
		if (!(obj instanceof Contact)) {
			return false;
		}
		Contact contact = (Contact) obj;
		if (mEmail == null) {
			if (contact.mEmail != null) {
				return false;
			}
		} else if (!mEmail.equals(contact.mEmail)) {
			return false;
		}
		// Phones are compared with the collection's own equals.
		return mPhones.equals(contact.getPhones());
	}

	@SuppressLint("FieldGetter")
	@Override
	public String toString() {
		return getDisplayName() + "<" + getEmail() + ">";
	}

	@Override
	public int compareTo(Contact another) {
		// Throws NullPointerException if either email is null.
		return mEmail.compareTo(another.getEmail());
	}

	public String getEmailWords() {
		if (mEmailWords == null) {
			mEmailWords = getEmailWords(mEmail);
		}
		return mEmailWords;
	}

	/**
	 * Derived from getDisplayName, so it also fixes the display name cache.
	 */
	public String getNameWords() {
		if (mNameWords == null) {
			mNameWords = getNameWords(getDisplayName());
		}
		return mNameWords;
	}

	public void setPhones(Collection<Phone> phones) {
		this.mPhones = phones;
	}

	public Collection<Phone> getPhones() {
		return mPhones;
	}

	@Override
	public Contact copy() {
		return new Contact(this);
	}

}
