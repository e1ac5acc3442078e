/*
 * Holds a key, a drawable URL and a screen size type, and can travel between Android components as
 * a Parcel or be written with Java serialization. On the Parcel path the three strings are written
 * in a fixed order, and the private Parcel constructor reads them back in that same order.
 * getWeight ranks entries by whether a screen size type is set. equals and hashCode compare all
 * three fields and treat null as a value of its own.
 */
package ru.pelraro.logic.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import ru.pelraro.data.cache.ResEntry;

public class DrawableResEntry implements Parcelable, Serializable, ResEntry {

	/**
	 * CREATOR delegates to readEntry and newEntryArray; readEntry uses the private Parcel
	 * constructor, so the read order there must match writeToParcel.
	 */
	public static final Parcelable.Creator<DrawableResEntry> CREATOR = new Parcelable.Creator<DrawableResEntry>() {

		@Override
		public DrawableResEntry createFromParcel(Parcel in) {
			return readEntry(in);
		}

		@Override
		public DrawableResEntry[] newArray(int size) {
			return newEntryArray(size);
		}

		public DrawableResEntry readEntry(Parcel in) {
			return new DrawableResEntry(in);
		}

		public DrawableResEntry[] newEntryArray(int size) {
			return new DrawableResEntry[size];
		}
	};

	/**
	 * Changing this value makes entries serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2564681300543856846L;
	private String mKey;
	private String mDrawableUrl;
	private String mScreenSizeType;


	public DrawableResEntry() {
	}


	public DrawableResEntry(String key, String drawableUrl, String screenSizeType) {
		mKey = key;
		mDrawableUrl = drawableUrl;
		mScreenSizeType = screenSizeType;
	}


	public String getDrawableUrl() {
		return mDrawableUrl;
	}


	public String getKey() {
		return mKey;
	}


	public String getScreenSizeType() {
		return mScreenSizeType;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order key, URL, screen size type must stay the same as the reads in the Parcel
		// constructor; a swap silently puts values into the wrong fields.
		out.writeString(mKey);
		out.writeString(mDrawableUrl);
		out.writeString(mScreenSizeType);
	}


	private DrawableResEntry(Parcel in) {
		mKey = in.readString();
		mDrawableUrl = in.readString();
		mScreenSizeType = in.readString();
	}


	/**
	 * Returns 1 when the screen size type is null or empty and 0 otherwise; for example ("k", "u",
	 * null) weighs 1 and ("k", "u", "large") weighs 0.
	 */
	@Override
	public int getWeight() {
		return TextUtils.isEmpty(getScreenSizeType()) ? 1 : 0;
	}


	@Override
	public String toString() {
		return "DrawableResEntry{" +
				"mKey='" + mKey + '\'' +
				", mDrawableUrl='" + mDrawableUrl + '\'' +
				", mScreenSizeType='" + mScreenSizeType + '\'' +
				'}';
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DrawableResEntry)) {
			return false;
		}

		DrawableResEntry that = (DrawableResEntry) o;

		// Each field check is null-safe: two nulls are equal, and null against a non-null value is
		// unequal.
		if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) {
			return false;
		}
		if (mDrawableUrl != null ? !mDrawableUrl.equals(that.mDrawableUrl) : that.mDrawableUrl != null) {
			return false;
		}
		return !(mScreenSizeType != null ? !mScreenSizeType.equals(that.mScreenSizeType) : that.mScreenSizeType != null);
	}


	@Override
	public int hashCode() {
		// Uses the same three fields as equals, with 31 as the multiplier and 0 for null, so equal
		// entries always get equal hashes.
		int result = mKey != null ? mKey.hashCode() : 0;
		result = 31 * result + (mDrawableUrl != null ? mDrawableUrl.hashCode() : 0);
		result = 31 * result + (mScreenSizeType != null ? mScreenSizeType.hashCode() : 0);
		return result;
	}
}
