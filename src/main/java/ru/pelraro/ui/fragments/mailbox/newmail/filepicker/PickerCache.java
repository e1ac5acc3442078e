/*
 * Wraps another bitmap cache so the picker can use any object as a key. Each key is converted to
 * an ImageParameters built from its toString, while bitmap reuse and size queries pass straight
 * through to the wrapped cache.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.filemanager.BitmapCacheInterface;
import ru.pelraro.imageloader.ImageParameters;

class PickerCache implements BitmapCacheInterface {
	private final BitmapCacheInterface delegate;

	PickerCache(BitmapCacheInterface delegate) {
		this.delegate = delegate;
	}

	@Override
	public BitmapDrawable getDrawable(Object key) {
		// Two keys with the same toString text map to the same ImageParameters, so they read and
		// write the same entry. A null key throws a NullPointerException here.
		return delegate.getDrawable(new ImageParameters(key.toString()));
	}

	@Override
	public void putDrawable(Object key, BitmapDrawable drawable) {
		delegate.putDrawable(new ImageParameters(key.toString()), drawable);
	}

	@Override
	public Bitmap getBitmap(BitmapFactory.Options options) {
		return delegate.getBitmap(options);
	}

	@Override
	public int getSize() {
		return delegate.getSize();
	}
}
