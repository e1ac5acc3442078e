/*
 * Presenter for a picker screen that shows gallery thumbnails, tracks which ones the user selects
 * by id, and returns the chosen file paths. resume checks storage permission, then either loads 20
 * thumbnails through the data manager or re-shows the cached list and asks the data manager to
 * re-check it. Results come back through weak-reference callbacks that store the new list and
 * rebuild the selection, or remove positions reported as stale. The thumbnails list, the
 * selectedItems map and the selectionInfo counters are shared state and must change together.
 * initialize subscribes to content changes and destroy unsubscribes; each change drops the cached
 * list and reloads it.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.filemanager.SelectedFileInfo;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoader;
import ru.pelraro.filemanager.loaders.ThumbnailLoadCallback;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.logic.cmd.Observable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SimpleCallback;
import ru.pelraro.logic.content.ThumbnailsRange;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class FilePickerPresenterImpl implements FilePickerPresenter, ThumbnailsChangeObserver {

	private final Navigator navigator;
	private final ThumbnailSource thumbnailSource;
	private final CommonDataManager dataManager;
	private final Observable<ThumbnailsChangeObserver> contentObservable;
	private final AsyncThumbnailLoader thumbnailLoader;
	@Nullable
	private ArrayList<ThumbnailViewModel> thumbnails;
	private View view;
	private FilePickerPresenter.PermissionValidator permissionValidator;
	/**
	 * Selected models keyed by id, so a model from a fresh load with the same id still counts as
	 * selected; every put or remove here is paired with an itemSelected or itemDeselected call on
	 * selectionInfo.
	 */
	private HashMap<Long, ThumbnailViewModel> selectedItems = new HashMap<>();
	private final EditStateInfoProvider editStateInfoProvider;
	private SelectionInfo selectionInfo = new SelectionInfo();

	public FilePickerPresenterImpl(Navigator navigator,
								   ThumbnailSource thumbnailSource,
								   CommonDataManager dataManager,
								   Observable<ThumbnailsChangeObserver> contentObservable,
								   AsyncThumbnailLoader thumbnailLoader,
								   View view,
								   PermissionValidator permissionValidator,
								   EditStateInfoProvider editStateInfoProvider) {
		this.navigator = navigator;
		this.thumbnailSource = thumbnailSource;
		this.dataManager = dataManager;
		this.contentObservable = contentObservable;
		this.thumbnailLoader = thumbnailLoader;
		this.view = view;
		this.permissionValidator = permissionValidator;
		this.editStateInfoProvider = editStateInfoProvider;
	}

	@Override
	public void onSendMoneyClicked() {
		navigator.openMoneySendWindow(editStateInfoProvider.getLogin(), editStateInfoProvider.getMailType());
	}

	@Override
	public void onThumbnailClick(int position) {
		// Toggles selection of the clicked item, so position must index the loaded list; both
		// branches refresh the cell and then the header or primary page.
		ThumbnailViewModel model = thumbnails.get(position);
		if (!selectedItems.containsKey(model.getId())) {
			selectionInfo.itemSelected(model);
			selectedItems.put(model.getId(), model);
			model.setChecked(true);
			view.selectThumbnail(position);
			// Only a newly selected item is re-checked against storage, so a file deleted since
			// loading is dropped via onThumbnailsUpdated.
			ThumbnailsRange thumbnailsRange = ThumbnailsRange.of(thumbnails).setSingleItemAt(position);
			dataManager.updateThumbnails(thumbnailsRange, new UpdateThumbnailsCallback(FilePickerPresenterImpl.this));
		} else {
			selectionInfo.itemDeselected(model);
			selectedItems.remove(model.getId());
			model.setChecked(false);
			view.selectThumbnail(position);
		}
		updateViewState();
	}

	@Override
	public void onThumbnailsChanged() {
		// Clearing the cache makes resume take the full-load branch instead of re-checking the old
		// list.
		thumbnails = null;
		resume();
	}

	@Override
	public <T extends android.view.View> void loadThumbnail(ThumbnailViewModel model, T view, int widthHint,
															int heightHint, ThumbnailLoadCallback<T> loadcallback) {
		thumbnailLoader.load(new ThumbnailForLoader(model), view, widthHint, heightHint, loadcallback, 0);
	}

	/**
	 * Rebuilds the counters from scratch after a fresh load, keeping only selected items the new
	 * list still contains and dropping the rest from the map.
	 */
	private void refreshSelectionInfo() {
		selectionInfo = new SelectionInfo();
		Iterator<ThumbnailViewModel> iterator = selectedItems.values().iterator();
		while(iterator.hasNext()){
			ThumbnailViewModel selectedItem = iterator.next();
			if (containsThumbnail(selectedItem)) {
				selectionInfo.itemSelected(selectedItem);
			} else {
				// Removing through the iterator is what allows entries to be dropped from the
				// map's values view while it is being walked.
				iterator.remove();
			}
		}
		markSelectedThumbnails();
		updateViewState();
	}

	/**
	 * Models from a fresh load arrive unchecked, so the check flag is re-applied by id; it is only
	 * ever set, never cleared here.
	 */
	private void markSelectedThumbnails() {
		if (thumbnails != null) {
			for (ThumbnailViewModel thumbnail : thumbnails) {
				if (selectedItems.containsKey(thumbnail.getId())) {
					thumbnail.setChecked(true);
				}
			}
		}
	}

	private void updateViewState() {
		if (selectedItems.isEmpty()) {
			view.showPrimaryPage();
		} else {
			view.showSelectionInfo(selectionInfo);
		}
	}

	@Override
	public void resume() {
		try {
			// Throws AccessibilityException when storage permission is missing, which skips both
			// branches below.
			dataManager.checkPermissions(new Permission[]{Permission.WRITE_EXTERNAL_STORAGE});

			if (thumbnails != null) {
				view.showThumbnails(thumbnails);
				// The range spans the whole list, from index 0 to size, so every cached item is
				// re-checked.
				ThumbnailsRange range = ThumbnailsRange.of(thumbnails).setStartIndex(0).setEndIndex(thumbnails.size());
				dataManager.updateThumbnails(range, new UpdateThumbnailsCallback(FilePickerPresenterImpl.this));
			} else {
				dataManager.loadThumbnails(20, thumbnailSource,
						new LoadThumbnailCompleteListener(this));
			}
		} catch (AccessibilityException e) {
			view.setThumbnailsEnabled(true);
		}
	}

	@Override
	public void onSelectImageClicked() {
		navigator.openGallery(collectSelectedFiles());
	}

	/**
	 * Builds the id-and-path list handed to the gallery screen; only the Uri path is kept.
	 */
	private ArrayList<SelectedFileInfo> collectSelectedFiles() {
		ArrayList<SelectedFileInfo> selectedFiles = new ArrayList<>();
		for (ThumbnailViewModel thumbnail : selectedItems.values()) {
			selectedFiles.add(new SelectedFileInfo(thumbnail.getId(), thumbnail.getUri().getPath()));
		}
		return selectedFiles;
	}

	@Override
	public void onCreatePhotoClicked() {
		navigator.openCamera();
	}

	@Override
	public void onSelectFileClicked() {
		navigator.openFileBrowser();
	}

	@Override
	public void onSelectFromCloudClicked() {
		navigator.openCloudPicker();
	}

	@Override
	public void onSelectFromOtherAppClicked() {
		navigator.openSystemFilePicker();
	}

	private boolean containsThumbnail(ThumbnailViewModel model) {
		return thumbnails != null && thumbnails.contains(model);
	}

	@Override
	public void onConfirmClick() {
		Intent intent = new Intent();
		HashSet<String> paths = new HashSet<>();
		for (ThumbnailViewModel viewModel : selectedItems.values()) {
			String filePath = viewModel.getUri().getPath();
			// Files deleted since they were selected are left out, and the HashSet drops duplicate
			// paths.
			if (new File(filePath).exists()){
				paths.add(filePath);
			}
		}
		intent.putExtra("EXT_FILE_SET", paths);
		navigator.finishWithResult(intent);
	}

	@Override
	public void onCancelClick() {
		selectedItems.clear();
		selectionInfo.reset();
		// A null result intent signals cancellation to the navigator.
		navigator.finishWithResult(null);
	}

	@Override
	public void onRefresh() {
		// Only asks for the permission; the outcome arrives later in onPermissionsResult.
		permissionValidator.requestStoragePermission(Permission.WRITE_EXTERNAL_STORAGE);
	}

	@Override
	public void onPermissionsResult(String[] permissions, int[] grantResults) {
		// Only a single-result response is handled; a value of 0 is
		// PackageManager.PERMISSION_GRANTED. On denial the rationale is shown only if the
		// validator reports the permission as blocked.
		if (grantResults.length == 1) {
			if (grantResults[0] == 0) {
				view.setThumbnailsEnabled(false);
				resume();
			} else {
				if (permissionValidator.isPermissionBlocked(Permission.WRITE_EXTERNAL_STORAGE)) {
					view.showPermissionRationale(Permission.WRITE_EXTERNAL_STORAGE);
				}
			}
		}
	}

	@Override
	public void initialize() {
		contentObservable.add(this);
	}

	@Override
	public void destroy() {
		contentObservable.remove(this);
	}

	@Override
	public void saveState(Bundle outState) {
		// restoreState reads back these same three keys; thumbnails may be stored as null.
		outState.putSerializable("items", selectedItems);
		outState.putSerializable("select_info", selectionInfo);
		outState.putParcelableArrayList("thumbnails", thumbnails);
	}

	private void setThumbnails(ArrayList<ThumbnailViewModel> thumbnails) {
		this.thumbnails = thumbnails;
	}

	private void removeThumbnails(List<Integer> itemsPositions) {
		if (thumbnails != null && itemsPositions.size() > 0) {
			// Walk backwards so the remaining positions stay valid after each removal
			for (int i = itemsPositions.size() - 1; 0 <= i; i--) {
				// Assumes ascending positions: for [2, 5], item 5 is removed first, then item 2,
				// and both indices are still correct.
				int positionToRemove = itemsPositions.get(i);
				ThumbnailViewModel viewModel = thumbnails.remove(positionToRemove);
				view.notifyThumbnailRemoved(positionToRemove);
				if (selectedItems.containsKey(viewModel.getId())) {
					selectedItems.remove(viewModel.getId());
					selectionInfo.itemDeselected(viewModel);
				}
			}
			// Chooses the page by the selectionInfo total, not by whether the map is empty.
			if (selectionInfo.getTotalItems() > 0) {
				view.showSelectionInfo(selectionInfo);
			} else {
				view.showPrimaryPage();
			}
		}

	}

	@Override
	public void restoreState(@Nullable Bundle data) {
		if (data != null) {
			// Replaces the whole selection state; selection info is shown even when it holds no
			// items.
			selectedItems = (HashMap<Long, ThumbnailViewModel>) data.getSerializable("items");
			selectionInfo = (SelectionInfo) data.getSerializable("select_info");
			thumbnails = data.getParcelableArrayList("thumbnails");
			view.showSelectionInfo(selectionInfo);
		}

	}

	@Nullable
	private View getView() {
		return view;
	}

	/**
	 * Holds the presenter weakly so a pending load does not keep it alive; once the presenter or
	 * its view is gone, the result is dropped.
	 */
	private static class LoadThumbnailCompleteListener extends SimpleCallback {
		private WeakReference<FilePickerPresenterImpl> implRef;

		LoadThumbnailCompleteListener(FilePickerPresenterImpl impl) {
			this.implRef = new WeakReference<>(impl);
		}

		@Override
		protected DataManager.LoadThumbnailsListener getValue() {
			return new DataManager.LoadThumbnailsListener() {
				@Override
				public void onThumbnailsLoaded(ArrayList<ThumbnailViewModel> thumbnails) {
					final FilePickerPresenterImpl impl = LoadThumbnailCompleteListener.this.implRef.get();
					if (impl != null && impl.getView() != null) {
						impl.setThumbnails(thumbnails);
						impl.refreshSelectionInfo();
						// The view gets a read-only wrapper, while the presenter keeps the mutable
						// list for later removals.
						impl.getView().showThumbnails(Collections.unmodifiableList(thumbnails));
					}
				}
			};
		}
	}

	/**
	 * Receives positions of items found stale in storage and removes them, under the same
	 * weak-reference guard.
	 */
	private static class UpdateThumbnailsCallback extends SimpleCallback {
		private WeakReference<FilePickerPresenterImpl> implRef;

		UpdateThumbnailsCallback(FilePickerPresenterImpl impl) {
			this.implRef = new WeakReference<>(impl);
		}

		@Override
		protected DataManager.UpdateThumbnailsListener getValue() {
			return new DataManager.UpdateThumbnailsListener() {
				@Override
				public void onThumbnailsUpdated(List<Integer> itemsPositions) {
					final FilePickerPresenterImpl impl = UpdateThumbnailsCallback.this.implRef.get();
					if (impl != null && impl.getView() != null) {
						impl.removeThumbnails(itemsPositions);
					}
				}
			};
		}
	}

	/**
	 * Adapts a view model to the Thumbnail interface the loader expects; the bucket and date
	 * values are fixed at 0 or null.
	 */
	private static class ThumbnailForLoader implements Thumbnail {
		private ThumbnailViewModel viewModel;

		public ThumbnailForLoader(ThumbnailViewModel viewModel) {
			this.viewModel = viewModel;
		}

		@Override
		public long getId() {
			return viewModel.getId();
		}

		@Nullable
		@Override
		public Point getDimensions() {
			return viewModel.getDimensions();
		}

		@Override
		public Uri getUri() {
			return viewModel.getUri();
		}

		@Override
		public int getOrientation() {
			return viewModel.getOrientation();
		}

		@Override
		public long getBucketId() {
			return 0;
		}

		@Override
		public String getBucketName() {
			return null;
		}

		@Override
		public long getDateTaken() {
			return 0;
		}

		@Override
		public long getDateModified() {
			return 0;
		}

		@Nullable
		@Override
		public PlaybackData getPlaybackData() {
			final long duration = viewModel.getDuration();
			// A negative duration, such as the -1 that LoadThumbnailsCommand gives items without
			// playback data, yields no playback data.
			return duration >= 0 ? new PlaybackData() {
				@Override
				public long getDuration() {
					return duration;
				}
			} : null;
		}
	}

}
