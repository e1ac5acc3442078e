/*
 * Screen transitions the picker presenter asks for: the gallery with the current selection, the
 * camera, file, cloud and system pickers, the money-sending window, and finishing with an optional
 * result.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.io.Serializable;

public interface Navigator {
	void openGallery(Serializable selectedItems);

	void finishWithResult(@Nullable Intent data);

	void openCamera();

	void openSystemFilePicker();

	void openFileBrowser();

	void openCloudPicker();

	void openMoneySendWindow(String accountLogin, String mailType);
}
