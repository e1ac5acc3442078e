/*
 * Keeps a running count and total byte size of the selected thumbnails, updated one item at a
 * time.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import java.io.Serializable;

public class SelectionInfo implements Serializable, SelectionInfoViewModel {
	private int mTotalItems;
	private long mTotalSize;

	@Override
	public long getTotalSize() {
		return mTotalSize;
	}

	@Override
	public int getTotalItems() {
		return mTotalItems;
	}

	void itemSelected(ThumbnailViewModel thumbnail) {
		mTotalItems++;
		mTotalSize += thumbnail.getSize();
	}

	/**
	 * Nothing stops the totals from going below zero. Each call must therefore match an earlier
	 * itemSelected for the same thumbnail, with an unchanged size.
	 */
	void itemDeselected(ThumbnailViewModel thumbnail) {
		mTotalItems--;
		mTotalSize -= thumbnail.getSize();
	}

	void reset() {
		mTotalItems = 0;
		mTotalSize = 0;
	}

}
