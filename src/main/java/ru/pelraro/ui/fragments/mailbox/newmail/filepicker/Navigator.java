package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.io.Serializable;

public interface Navigator {
	void finishWithSelection(Serializable data);

	void finishWithResult(@Nullable Intent data);

	void goBack();

	void openGallery();

	void openCamera();

	void openFileManager();

	/**
	 * The presenter passes the login as the first argument.
	 */
	void openEditState(String folder, String mailType);
}
