/*
 * Hosts the gallery picker. On a fresh start it shows a media fragment for the all-folders entry,
 * and each opened folder replaces it with a new media fragment pushed on the back stack. Selected
 * items live in the base class; Done returns their non-empty file paths as a set and finishes,
 * while Home sets a cancelled result and steps the current fragment back. Subclasses supply the
 * layout, toolbar and bitmap cache.
 */
package ru.pelraro.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.filemanager.R;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoader;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.loaders.BitmapTransformStrategy;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.filemanager.thumbsource.ThumbnailSourceFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(
        logLevel = Level.V,
        logTag = "GalleryBrowserActivity"
)
public abstract class GalleryActivity extends BaseBrowser<SelectedFileInfo> {

	@Nullable
	private GalleryBaseFragment currentFragment;

	@Override
	public void onItemOpened(Object item) {
		// The opened item must be a MediaFolderData, otherwise the cast throws ClassCastException.
		GalleryFoldersFragment.MediaFolderData folderData = ((GalleryFoldersFragment.MediaFolderData) item);
		openFolder(folderData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		// Only on a fresh start; after recreation the fragment manager restores the fragment
		// already shown.
		if (savedInstanceState == null) {
			showFolders();
		}
		initViews();
		setupToolbar();
		// The loader is a shared instance, so its cache and its null transform strategy are set
		// for every user of it.
		AsyncThumbnailLoader thumbLoader = AsyncThumbnailLoaderImpl.getInstance(getApplicationContext());
		thumbLoader.setCache(getBitmapCache());
		thumbLoader.setTransformStrategy((BitmapTransformStrategy) null);
	}

	protected ThumbnailSource createThumbnailSource() {
		return ThumbnailSourceFactory.create(getApplicationContext(), getBitmapCache());
	}

	@LayoutRes
	protected abstract int getLayoutResId();

	public void setCurrentFragment(GalleryBaseFragment currentFragment) {
		this.currentFragment = currentFragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			cancelSelection();
			return true;
		} else if (item.getItemId() == R.id.action_done) {
			confirmSelection();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the cancelled result but does not finish; the current fragment, if any, decides how to
	 * go back.
	 */
	private void cancelSelection() {
		setResult(Activity.RESULT_CANCELED);
		if (currentFragment != null) {
			currentFragment.goBack();
		}
	}

	private void confirmSelection() {
		Intent intent = new Intent();
		// A HashSet drops duplicate paths, and paths that no longer point to a non-empty file are
		// left out.
		HashSet<String> files = new HashSet<>(selectedItems.size());
		for (SelectedFileInfo itemInfo : selectedItems) {
			String path = itemInfo.getFilePath();
			if (FileUtils.isNonEmptyFilePath(path)) {
				files.add(path);
			}
		}
		intent.putExtra("EXT_FILE_SET", files);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	protected abstract BitmapCacheInterface getBitmapCache();

	protected abstract void setupToolbar();

	/**
	 * Sums File.length over the selection; a missing file adds 0, e.g. files of 1000 and 2500
	 * bytes plus a deleted one give 3500.
	 */
	@Override
	public long getSelectedSize() {
		File file;
		long size = 0;
		for (SelectedFileInfo itemInfo : selectedItems) {
			file = new File(itemInfo.getFilePath());
			size += file.length();
		}
		return size;
	}

	/**
	 * Hands back a copy and empties the selection, so later changes to either list do not affect
	 * the other.
	 */
	List<SelectedFileInfo> drainSelectedFiles() {
		ArrayList<SelectedFileInfo> copy = new ArrayList<>(selectedItems);
		selectedItems.clear();
		return copy;
	}

	private void showFolders() {
		showFragment(createMediaFragment(GalleryFoldersFragment.createAllFolder(getApplicationContext())), false);
	}

	public void openFolder(GalleryFoldersFragment.MediaFolderData item) {
		showFragment(createMediaFragment(item), true);
		getToolBarAnimator().setShown(true, false);
	}

	private GalleryMediaFragment createMediaFragment(GalleryFoldersFragment.MediaFolderData folderData) {
		GalleryMediaFragment mediaFragment = newMediaFragment();
		mediaFragment.setFolderData(folderData.toFolderData());
		// Gallery params from the launching intent are forwarded as the fragment's arguments only
		// when present.
		if (getIntent().getSerializableExtra("GALLERY_SHOW_EXTRA_PARAMS") != null) {
			GalleryBaseFragment.GalleryParams galleryParams = (GalleryBaseFragment.GalleryParams) getIntent().getSerializableExtra("GALLERY_SHOW_EXTRA_PARAMS");
			Bundle args = new Bundle(1);
			args.putSerializable("GALLERY_SHOW_EXTRA_PARAMS", galleryParams);
			mediaFragment.setArguments(args);
		}
		return mediaFragment;
	}

	/**
	 * Only animated transactions go on the back stack, so Back returns from an opened folder but
	 * not from the first screen. commitAllowingStateLoss lets this run after state is saved, at
	 * the cost of the change being lost if the activity is restored.
	 */
	public void showFragment(Fragment fragment, boolean animated) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		applyTransitionAnimations(transaction);
		transaction.replace(getToolBarViewId(), fragment);
		if (animated) {
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
	}

	protected void applyTransitionAnimations(FragmentTransaction transaction) {
		// The four animations are, in order: enter, exit, pop enter and pop exit.
		transaction.setCustomAnimations(R.anim.c, R.anim.d, R.anim.b, R.anim.a);
	}

	protected GalleryFoldersFragment createFoldersFragment(GalleryBaseFragment.GalleryParams params) {
		return GalleryFoldersFragment.newInstance(params);
	}


	protected GalleryMediaFragment newMediaFragment() {
		return new GalleryMediaFragment();
	}
}
