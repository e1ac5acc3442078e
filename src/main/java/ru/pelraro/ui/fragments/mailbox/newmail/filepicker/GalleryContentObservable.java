/*
 * Forwards MediaStore image and video changes on external storage to a single
 * ThumbnailsChangeObserver. add stores the observer and registers for both content URIs. onChange
 * runs on a handler bound to the main looper and calls the stored observer. remove and clear drop
 * the observer and unregister, and a later add replaces any earlier observer.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import ru.pelraro.logic.cmd.Observable;

public class GalleryContentObservable extends ContentObserver implements Observable<ThumbnailsChangeObserver> {

	private Context context;
	@Nullable
	private ThumbnailsChangeObserver thumbnailsObserver;

	public GalleryContentObservable(Context context) {
		super(new Handler(Looper.getMainLooper()));
		// The application context is kept so the registration does not hold the caller's context.
		this.context = context.getApplicationContext();
	}

	@Override
	public void onChange(boolean selfChange) {
		if (thumbnailsObserver != null) {
			thumbnailsObserver.onThumbnailsChanged();
		}
	}

	@Override
	public void add(ThumbnailsChangeObserver thumbnailsObserver) {
		this.thumbnailsObserver = thumbnailsObserver;
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this);
		context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, this);
	}

	@Override
	public void remove(ThumbnailsChangeObserver thumbnailsObserver) {
		// The argument is ignored; whichever observer is stored is cleared.
		clear();
	}

	@Override
	public void clear() {
		thumbnailsObserver = null;
		context.getContentResolver().unregisterContentObserver(this);
	}
}
