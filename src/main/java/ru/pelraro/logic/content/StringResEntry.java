/*
 * Holds one string resource value with its key and the qualifiers it applies to: language,
 * country, orientation, width and height. The constructor splits a locale code into language and
 * country. equals and hashCode compare all seven fields, and the object can be passed as a
 * Parcelable or Java-serialized. getWeight scores how many qualifiers are set.
 */
package ru.pelraro.logic.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import ru.pelraro.data.cache.ResEntry;

public class StringResEntry implements Parcelable, Serializable, ResEntry {
    private static final long serialVersionUID = -6920723304753409590L;
    /**
     * These are offsets into a locale code such as "en_US": the language is chars 0 to 2 and the
     * country chars 3 to 5. A country is taken only when the code is exactly five chars long.
     */
    public static final int LANG_ISO_OFFSET_START = 0;
    public static final int LANG_ISO_OFFSET_END = 2;
    public static final int VALID_ISO_639_1_LOCALE_LEN = 5;
    public static final int COUNTRY_ISO_OFFSET_START = 3;
    public static final int COUNTRY_ISO_OFFSET_END = 5;

    private String mKey;
    private String mValue;
    private String mLang;
    private String mCountry;
    private String mOrientation;
    private String mWidth;
    private String mHeight;

    public StringResEntry(String key, String value, String lang, String orientation, String width, String height) {
        this.mKey = key;
        this.mValue = value;
        // A non-null lang must have at least two chars, or substring throws. "en_US" gives lang
        // "en" and country "US", while "en" gives lang "en" and a null country. The char at index
        // 2 is not checked.
        this.mLang = null != lang ? lang.substring(LANG_ISO_OFFSET_START, LANG_ISO_OFFSET_END) : null;
        this.mCountry = null != lang && VALID_ISO_639_1_LOCALE_LEN == lang.length() ? lang.substring(COUNTRY_ISO_OFFSET_START, COUNTRY_ISO_OFFSET_END) : null;
        this.mOrientation = orientation;
        this.mWidth = width;
        this.mHeight = height;
    }

    public String getLang() {
        return mLang;
    }

    public String getValue() {
        return mValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getHeight() {
        return mHeight;
    }

    public String getWidth() {
        return mWidth;
    }

    public String getOrientation() {
        return mOrientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StringResEntry)) {
            return false;
        }

        StringResEntry that = (StringResEntry) o;

        if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) {
            return false;
        }
        if (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null) {
            return false;
        }
        if (mLang != null ? !mLang.equals(that.mLang) : that.mLang != null) {
            return false;
        }
        if (mCountry != null ? !mCountry.equals(that.mCountry) : that.mCountry != null) {
            return false;
        }
        if (mHeight != null ? !mHeight.equals(that.mHeight) : that.mHeight != null) {
            return false;
        }
        if (mWidth != null ? !mWidth.equals(that.mWidth) : that.mWidth != null) {
            return false;
        }
        return (mOrientation != null ? !mOrientation.equals(that.mOrientation) : that.mOrientation != null) ? false : true;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal entries hash alike.
        int result = mKey != null ? mKey.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        result = 31 * result + (mLang != null ? mLang.hashCode() : 0);
        result = 31 * result + (mCountry != null ? mCountry.hashCode() : 0);
        result = 31 * result + (mHeight != null ? mHeight.hashCode() : 0);
        result = 31 * result + (mWidth != null ? mWidth.hashCode() : 0);
        result = 31 * result + (mOrientation != null ? mOrientation.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StringResEntry{" +
                "mKey='" + mKey + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mLang='" + mLang + '\'' +
                ", mCountry='" + mCountry + '\'' +
                ", mHeight='" + mHeight + '\'' +
                ", mWidth='" + mWidth + '\'' +
                ", mOrientation='" + mOrientation + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor must read in exactly this order: height comes before width, and
     * orientation comes last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mKey);
        dest.writeString(this.mValue);
        dest.writeString(this.mLang);
        dest.writeString(this.mCountry);
        dest.writeString(this.mHeight);
        dest.writeString(this.mWidth);
        dest.writeString(this.mOrientation);
    }

    /**
     * Restores lang and country as they were stored, without parsing a locale again.
     */
    protected StringResEntry(Parcel in) {
        this.mKey = in.readString();
        this.mValue = in.readString();
        this.mLang = in.readString();
        this.mCountry = in.readString();
        this.mHeight = in.readString();
        this.mWidth = in.readString();
        this.mOrientation = in.readString();
    }

    /**
     * Scores from 0 to 5. It starts at 5 with a language or 4 without, then subtracts one for each
     * empty country, orientation, width and height, where TextUtils.isEmpty counts both null and
     * "" as empty. Example: lang "en", country "US", orientation "land", and no width or height
     * gives 5 - 2 = 3. An entry with nothing set gives 0.
     */
    @Override
    public int getWeight() {
        int resultWeight = TextUtils.isEmpty(getLang()) ? 4 : 5;

        if (TextUtils.isEmpty(getCountry())) {
            resultWeight--;
        }
        if (TextUtils.isEmpty(getOrientation())) {
            resultWeight--;
        }
        if (TextUtils.isEmpty(getWidth())) {
            resultWeight--;
        }
        if (TextUtils.isEmpty(getHeight())) {
            resultWeight--;
        }
        return resultWeight;
    }

    /**
     * Parcelable factory that rebuilds entries through the Parcel constructor.
     */
    public static final Creator<StringResEntry> CREATOR = new Creator<StringResEntry>() {
        @Override
        public StringResEntry createFromParcel(Parcel source) {
            return new StringResEntry(source);
        }

        @Override
        public StringResEntry[] newArray(int size) {
            return new StringResEntry[size];
        }
    };
}
