/*
 * Holds a failed ad parse at a media position, plus an ad type and banner position set through
 * chained setters. Equality and hashing use all three values; accept is left to subclasses.
 */
package ru.pelraro.data.cmd.server.parser.adparsefail;

import ru.pelraro.logic.content.Advertising;

public abstract class AdProviderParseFail implements Reportable{
	private Advertising.Type mType;
	private int mMediaPosition;
	private int mBannerPosition;

	public AdProviderParseFail(int mediaPosition) {
		mMediaPosition = mediaPosition;
	}

	public AdProviderParseFail setType(Advertising.Type type) {
		mType = type;
		return this;
	}

	public Advertising.Type getType() {
		return mType;
	}

	/**
	 * Stays 0 if never set.
	 */
	public AdProviderParseFail setBannerPosition(int bannerPosition) {
		mBannerPosition = bannerPosition;
		return this;
	}

	public int getBannerPosition() {
		return mBannerPosition;
	}

	public int getMediaPosition() {
		return mMediaPosition;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing getClass means two different subclasses are never equal, even when all three
		// values match.
		if (o == null || getClass() != o.getClass())
			return false;

		AdProviderParseFail that = (AdProviderParseFail) o;

		if (mMediaPosition != that.mMediaPosition)
			return false;
		if (mBannerPosition != that.mBannerPosition)
			return false;
		return mType == that.mType;
	}

	@Override
	public int hashCode() {
		// Requires setType to have been called; a null mType throws NullPointerException here.
		int result = mType.hashCode();
		result = 31 * result + mMediaPosition;
		result = 31 * result + mBannerPosition;
		return result;
	}

	@Override
	public String toString() {
		return "{" +
				"mType = " + mType +
				", med pos = " + mMediaPosition +
				", ban pos = " + mBannerPosition +
				'}';
	}
}
