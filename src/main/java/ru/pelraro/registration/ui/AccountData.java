/*
 * A mutable holder that the registration screens fill in stages. The constructor and
 * setAccountData set the form fields, and the setters add what each confirmation step learns. One
 * instance therefore gathers everything the signup and the later sign-in need. Every field type
 * must stay serializable for the object to travel; Calendar, String and the enum all are.
 */
package ru.pelraro.registration.ui;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Calendar;

/**
 * What the registration form collected (names, birthday, sex, login at a domain, password), plus
 * what the confirmation steps add: the phone, the registration id and the captcha or SMS code
 * the server asked for, the session cookie and the device check result. It travels between the
 * registration screens as an intent extra, so it is serializable.
 */
public class AccountData implements Serializable {

    /**
     * Kept fixed so that a serialized instance can still be read back after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -3129475361983451847L;

    /**
     * The sex sent to the registration server.
     */
    public enum Sex {
        MAN("male"),
        WOMAN("female");

        private final String mStringValue;

        Sex(String stringValue) {
            mStringValue = stringValue;
        }

        /**
         * Send this, not name(): MAN gives "male", not "MAN".
         */
        public String getStringValue() {
            return mStringValue;
        }
    }

    private String mUserName;
    private String mSurName;
    /**
     * Null when no birthday was given. The Calendar is stored by reference, so later changes the
     * caller makes to it show up here.
     */
    private Calendar mDate;
    private Sex mSex;
    private String mLogin;
    private String mDomain;
    private String mPassword;

    private String mPhone;
    private String mId;
    private String mCode;
    private String mCookie;
    private String mJwsVerification;
    /**
     * False until setUseExtendedSignup is called. Like the phone, id, code, cookie and jws fields,
     * it is untouched by setAccountData.
     */
    private boolean mUseExtendedSignup;

    public AccountData(String userName, String surName, @Nullable Calendar date, @Nullable Sex sex,
                       String login, String domain, String password) {
        setAccountData(userName, surName, date, sex, login, domain, password);
    }

    /**
     * Replaces the form fields; what the confirmation steps added (phone, id, code, cookie) stays.
     */
    public void setAccountData(String userName, String surName, @Nullable Calendar date, @Nullable Sex sex,
                               String login, String domain, String password) {
        mUserName = userName;
        mSurName = surName;
        mDate = date;
        mSex = sex;
        mLogin = login;
        mDomain = domain;
        mPassword = password;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getSurName() {
        return mSurName;
    }

    @Nullable
    public Calendar getDate() {
        return mDate;
    }

    @Nullable
    public Sex getSex() {
        return mSex;
    }

    public String getLogin() {
        return mLogin;
    }

    /**
     * The domain of the new mailbox without "@", as the server takes it, e.g. "mail.ru".
     */
    public String getRegistrationDomain() {
        return mDomain;
    }

    /**
     * The full address of the new mailbox: login@domain.
     */
    public String getEmail() {
        return mLogin + "@" + mDomain;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    /**
     * The registration id the server gave for the pending signup; null before it was asked for.
     */
    @Nullable
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * The captcha answer entered for the pending signup.
     */
    @Nullable
    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    /**
     * The session cookie the captcha was loaded with; the captcha check is sent with it.
     */
    @Nullable
    public String getCookie() {
        return mCookie;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    @Nullable
    public String getJwsVerification() {
        return mJwsVerification;
    }

    public void setJwsVerification(String jwsVerification) {
        mJwsVerification = jwsVerification;
    }

    /**
     * Whether the signup asks for the extended (OAuth tokens) result.
     */
    public boolean isUseExtendedSignup() {
        return mUseExtendedSignup;
    }

    public void setUseExtendedSignup(boolean useExtendedSignup) {
        mUseExtendedSignup = useExtendedSignup;
    }
}
