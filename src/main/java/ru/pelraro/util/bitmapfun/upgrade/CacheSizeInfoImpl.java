/*
 * Answers the CacheSizeInfo queries: the entry count comes from the application's mail cache, and
 * the size comes from the ImageLoaderRepository found through Locator. The constructor casts the
 * application context to MailApplication, so it only works inside that application.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.CacheSizeInfo;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.utils.Locator;

public class CacheSizeInfoImpl implements CacheSizeInfo {
	private final MailApplication application;

	public CacheSizeInfoImpl(Context context) {
		application = (MailApplication) context.getApplicationContext();
	}

	public static CacheSizeInfo create(Context context) {
		return new CacheSizeInfoImpl(context);
	}

	@Override
	public int getEntryCount() {
		return application.getDataManager().getMailCache().sizeAll();
	}

	@Override
	public long getSize() {
		return Locator.from(application).locate(ImageLoaderRepository.class).getCacheSize();
	}
}
