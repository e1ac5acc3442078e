/*
 * Maps one phone number of a contact to a row of the "contact_phone" table through ORMLite
 * annotations. A row stores its type, its number and a foreign key to its Contact. Equality and
 * hash use only type and number, so one number compares equal across different contacts. The
 * projection map lists the table's columns for queries by column name.
 */
package ru.pelraro.data.contact;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A phone number of a contact, of one of the ContactsContract phone types. The row points at its
 * contact through the contact column.
 */
@DatabaseTable(tableName = Phone.TABLE_NAME)
public class Phone implements BaseColumns, Serializable {

    /**
     * Kept fixed so serialized phones stay readable when the class changes.
     */
    private static final long serialVersionUID = 8523185307241953620L;

    public static final String TABLE_NAME = "contact_phone";
    public static final String COL_NAME_CONTACT = "contact";
    public static final String COL_NAME_TYPE = "type";
    public static final String COL_NAME_PHONE_NUMBER = "phone_number";

    /**
     * Maps each column name to itself, with the BaseColumns _id included. The map is static and
     * mutable, so every caller shares the same instance.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put(COL_NAME_CONTACT, COL_NAME_CONTACT);
        PROJECTION_MAP.put(COL_NAME_TYPE, COL_NAME_TYPE);
        PROJECTION_MAP.put(COL_NAME_PHONE_NUMBER, COL_NAME_PHONE_NUMBER);
    }

    /**
     * Filled by ORMLite on insert; 0 until the row has been created.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private long mId;

    /**
     * As an ORMLite foreign field, only the contact's id is stored in this column.
     */
    @DatabaseField(columnName = COL_NAME_CONTACT, foreign = true)
    private Contact mContact;

    /**
     * An int phone type, stored as given without validation.
     */
    @DatabaseField(columnName = COL_NAME_TYPE)
    private int mType;

    @DatabaseField(columnName = COL_NAME_PHONE_NUMBER)
    private String mPhoneNumber;

    /**
     * No-argument constructor for ORMLite to create instances when loading rows.
     */
    Phone() {
    }

    public Phone(Contact contact, int type, String phoneNumber) {
        mContact = contact;
        mType = type;
        mPhoneNumber = phoneNumber;
    }

    public long getId() {
        return mId;
    }

    public Contact getContact() {
        return mContact;
    }

    public int getType() {
        return mType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Compares type and number only; the contact is left out, since a contact compares its phones
     * in turn.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Phone phone = (Phone) o;
        if (mType != phone.mType) {
            return false;
        }
        // Two null numbers are equal; a null and a non-null number are not.
        return mPhoneNumber != null ? mPhoneNumber.equals(phone.mPhoneNumber) : phone.mPhoneNumber == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals: type 2 with a null number hashes to 31 * 2 + 0 = 62.
        int result = mType;
        result = 31 * result + (mPhoneNumber != null ? mPhoneNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Phone{" + "mType=" + mType + ", mPhoneNumber='" + mPhoneNumber + '\'' + '}';
    }
}
