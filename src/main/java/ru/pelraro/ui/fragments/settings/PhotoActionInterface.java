/*
 * Callbacks to act on or dismiss a photo keyed by a string id.
 */
package ru.pelraro.ui.fragments.settings;

public interface PhotoActionInterface {
	void onPhotoAction(String uIdl);
	void onPhotoActionWithTime(String currentMailItemId, long time);
	void onPhotoDismiss(String uIdl);
}
