/*
 * Base fragment that loads a folder's thumbnails through the support LoaderManager and hands them
 * to a subclass for display. After the activity is created it restarts a ThumbnailsLoader keyed by
 * the hash of the subclass's bucket ids, and limits the load to those buckets when any are given.
 * When a load finishes, the thumbnails are filtered by the gallery params and selected files no
 * longer on disk are deselected. The list then goes to showThumbnails, and the empty view is shown
 * or hidden. The loader is destroyed on destroy when the activity is finishing, or when it is not
 * changing configuration and the loader id is not 0.
 */
package ru.pelraro.filemanager;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.filemanager.loaders.ThumbnailsLoader;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GalleryLoaderFragment")
public abstract class GalleryLoaderFragment extends GalleryBaseFragment implements LoaderManager.LoaderCallbacks {
	private final Log log = Log.getLog(GalleryLoaderFragment.class);
	
	private boolean hasContent = false;

	protected void initLoader() {
		getActivity().getSupportLoaderManager();
		LoaderManager.enableDebugLogging(false);
		// restartLoader drops any running loader with this id and builds a fresh one through
		// onCreateLoader, so every call triggers a new load.
		getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
	}

	private int getLoaderId() {
		// Id 0 stands for "no bucket restriction". A bucket set maps through its hashCode; for
		// example, a HashSet holding only 5L hashes to 5.
		return getBucketIds() == null ? 0 : getBucketIds().hashCode();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here rather than earlier because initLoader reaches the LoaderManager
		// through getActivity().
		initLoader();
	}

	@Override
	public Loader<List<Thumbnail>> onCreateLoader(int id, Bundle bundle) {
		// The selection is null when no bucket ids are set.
		return new ThumbnailsLoader(getContext(), getThumbnailSource(), createSelection());
	}

	@Nullable
	private ThumbnailSource.Selection createSelection() {
		// A null collection and an empty one both give a null selection.
		if (getBucketIds() != null && !getBucketIds().isEmpty()) {
			return new FixedBucketSelection(getBucketIds());
		} else {
			return null;
		}
	}

	@Override
	public void onDestroy() {
		if (shouldDestroyLoader()) {
			getActivity().getSupportLoaderManager().destroyLoader(getLoaderId());
		}
		super.onDestroy();
	}

	private boolean shouldDestroyLoader() {
		// The && binds tighter than ||. A finishing activity always destroys the loader; otherwise
		// the loader is destroyed only outside a configuration change and only when the id is not
		// 0, so the id-0 loader is kept.
		return getActivity().isFinishing() || !getActivity().isChangingConfigurations() && getLoaderId() != 0;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The cast is unchecked because the callbacks interface is implemented raw.
		onThumbnailsLoaded(loader, (List<Thumbnail>) data);
	}

	public void onThumbnailsLoaded(final Loader<List<Thumbnail>> loader, List<Thumbnail> thumbnails) {
		log.d("onLoadFinished: " + loader.getId());
		// Filtering edits the list in place and runs before hasContent is set, so emptiness
		// reflects only what will actually be shown.
		filterThumbnails(thumbnails);
		hasContent = !thumbnails.isEmpty();
		removeMissingFiles();
		showThumbnails(thumbnails);
		setEmptyViewVisibility(hasContent ? View.GONE : View.VISIBLE);
	}

	private void removeMissingFiles() {
		if (getActivity() != null) {
			boolean hasFilesToRemove = false;
			BrowserSelectionInterface browserSelection = (BrowserSelectionInterface) getActivity();
			// The loop iterates over a copy so that setSelected can change the activity's
			// selection during iteration.
			List<SelectedFileInfo> tempAllSelectedFiles = new ArrayList<>(browserSelection.getSelectedItems());
			for (SelectedFileInfo tempAllSelectedFile : tempAllSelectedFiles) {
				File file = new File(tempAllSelectedFile.getFilePath());
				if (!file.exists()) {
					hasFilesToRemove = true;
					browserSelection.setSelected(tempAllSelectedFile, false);
				}
			}
			// updateSelection runs once, and only when at least one file was deselected.
			if (hasFilesToRemove) {
				browserSelection.updateSelection();
			}
		}
	}

	protected boolean hasContent() {
		return hasContent;
	}

	protected void setEmptyViewVisibility(final int visibility) {
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(visibility);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		log.d("onLoadReset: " + loader.getId());
		onLoadReset();
	}

	@Nullable
	protected View getEmptyView() {
		// There is no empty view by default; subclasses return theirs, and setEmptyViewVisibility
		// does nothing while this is null.
		return null;
	}

	/**
	 * Removes the thumbnails that the gallery params do not allow to show.
	 *
	 * @param thumbnails thumbnails list to filter
	 */
	protected void filterThumbnails(List<Thumbnail> thumbnails) {
		// With null params every thumbnail is kept. A thumbnail with playback data counts as video
		// and one without counts as an image.
		if (params != null) {
				Iterator<Thumbnail> thumbnailIterator = thumbnails.iterator();
				while (thumbnailIterator.hasNext()) {
					Thumbnail thumbnail = thumbnailIterator.next();
					if (thumbnail.getPlaybackData() != null && (!params.isShowVideo())) {
						thumbnailIterator.remove();
					} else if (thumbnail.getPlaybackData() == null && (!params.isShowImages())) {
						thumbnailIterator.remove();
					}
				}
		}
	}

	protected abstract void showThumbnails(List<Thumbnail> thumbnails);

	@Nullable
	protected abstract Collection<Long> getBucketIds();

	/**
	 * can be overridden if needed
	 * to reset some data in screen
	 */
	protected void onLoadReset() {

	}

	/**
	 * The constructor copies the ids into a new array, so later changes to the source collection
	 * do not alter the selection.
	 */
	private static class FixedBucketSelection implements ThumbnailSource.Selection {

		private Long[] ids;

		FixedBucketSelection(@NonNull Collection<Long> ids) {
			this.ids = ids.toArray(new Long[ids.size()]);
		}

		@Override
		public Long[] getIds() {
			return ids;
		}
	}
}
