/*
 * Defines the contract between the file picker screen and its logic. The presenter receives
 * lifecycle calls, clicks on thumbnails, actions and buttons, and permission results, and drives
 * the screen through the nested View interface. Two further interfaces supply the compose context
 * held in the fragment arguments and the storage permission checks.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.os.Bundle;

import java.util.List;

import ru.pelraro.filemanager.loaders.ThumbnailLoadCallback;
import ru.pelraro.logic.content.Permission;

public interface FilePickerPresenter {
	void initialize();

	void restoreState(Bundle savedState);

	void saveState(Bundle outState);

	void resume();

	void destroy();

	void onThumbnailClick(int position);

	void onConfirmClick();

	void onCancelClick();

	void onPermissionsResult(String[] permissions, int[] grantResults);

	<T extends android.view.View> void loadThumbnail(ThumbnailViewModel model, T targetView, int width, int height, ThumbnailLoadCallback<T> callback);

	void onSelectImageClicked();

	void onSendMoneyClicked();

	void onSelectFromOtherAppClicked();

	public void onSelectFileClicked();

	public void onSelectFromCloudClicked();

	public void onCreatePhotoClicked();

	public void onRefresh();

	/**
	 * Calls the presenter makes to render the screen: the thumbnail list, the selection summary,
	 * page switching and permission rationale.
	 */
	interface View {
		void showThumbnails(List<ThumbnailViewModel> models);

		void showSelectionInfo(SelectionInfoViewModel model);

		void selectThumbnail(int position);

		void showPrimaryPage();

		void notifyThumbnailRemoved(int position);

		void setThumbnailsEnabled(boolean enabled);

		void showPermissionRationale(Permission permission);
	}

	interface EditStateInfoProvider {
		boolean hasMoneyAttaches();

		String getLogin();

		String getMailType();

		boolean isScheduledMessage();
	}

	/**
	 * requestStoragePermission starts a request whose answer comes back through
	 * onPermissionsResult. isPermissionBlocked reports that the permission can no longer be
	 * requested.
	 */
	interface PermissionValidator {
		void requestStoragePermission(Permission permission);

		boolean isPermissionBlocked(Permission permission);
	}
}
