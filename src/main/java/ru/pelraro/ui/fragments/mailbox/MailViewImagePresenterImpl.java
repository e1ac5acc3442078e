/*
 * Decides whether the remote images of a viewed mail are shown, by combining the mode manager's
 * global loading permission with a per-mail flag that showImage sets. init registers for
 * permission changes unless that flag is already set. isImageShown marks the presenter started and
 * hides the images when neither source allows them, and permission callbacks touch the view only
 * after that first query. showImage and release both unregister the listener, and the flag
 * survives recreation through saveState and restoreState.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

class MailViewImagePresenterImpl implements ImageLoaderModeManager.OnPermissionChangeListener, MailViewImagePresenter {

	private final ContentImagesView imagesView;
	private final ImageLoaderModeManager modeManager;
	/**
	 * Set by showImage and cleared by release; volatile, so a write made on one thread is visible
	 * to reads on another.
	 */
	private volatile boolean shownByUser;
	/**
	 * Becomes true on the first isImageShown call and is never reset, so permission callbacks that
	 * arrive before that first query are ignored.
	 */
	private boolean started;

    public MailViewImagePresenterImpl(@NotNull ImageLoaderModeManager modeManager, @NotNull ContentImagesView imagesView) {
        this.imagesView = imagesView;
		this.modeManager = modeManager;
	}

	@Override
	public void init() {
		// When restoreState has brought back a true flag, no listener is added, because global
		// permission changes no longer affect this mail.
		if (!shownByUser) {
			modeManager.addPermissionListener(this);
		}
	}

	@Override
	public boolean isImageShown() {
		started = true;
		boolean imageLoadingAllowed = modeManager.isImageLoadingAllowed();
		if(!imageLoadingAllowed && !shownByUser) {
			imagesView.hideContentImages();
		}
		// Once the user has shown the images they are always reported as shown, even when loading
		// is not allowed.
		return imageLoadingAllowed || shownByUser;
	}

	@Override
	public void showImage() {
		// The guard makes repeated calls harmless: only the first call shows the images, signals
		// loading and unregisters.
		if (!shownByUser) {
			imagesView.showContentImages();
			imagesView.onImagesLoaded();
			modeManager.removePermissionListener(this);
		}
		shownByUser = true;
	}

	@Override
	public void release() {
		shownByUser = false;
		modeManager.removePermissionListener(this);
	}

	@Override
	public Parcelable saveState() {
		return createState();
	}

	public State createState() {
		return new State(shownByUser);
	}

	@Override
	public void restoreState(@NonNull Parcelable state) {
		// Expects the object produced by saveState; any other Parcelable type fails the cast.
		shownByUser = ((State) state).shownByUser;
	}

	@Override
	public void onPermissionGranted() {
		if (started) {
			imagesView.showContentImages();
			imagesView.onImagesLoaded();
		}
	}

	@Override
	public void onPermissionDenied() {
		if (started) {
			imagesView.hideContentImages();
		}
	}

	/**
	 * Parcels only the shownByUser flag, as a single byte where 1 means true and 0 means false.
	 */
	public static class State implements Parcelable {
		public static final Creator<State> CREATOR = new Creator<State>() {
			@Override
			public State createFromParcel(Parcel source) {
				return readState(source);
			}

			@Override
			public State[] newArray(int size) {
				return newStateArray(size);
			}

			public State readState(Parcel source) {
				return new State(source);
			}

			public State[] newStateArray(int size) {
				return new State[size];
			}
		};
		private final boolean shownByUser;

		protected State(Parcel source) {
			shownByUser = source.readByte() != 0;
		}

		private State(boolean shownByUser) {
			this.shownByUser = shownByUser;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte((byte) (shownByUser ? 1 : 0));
		}
	}
}
