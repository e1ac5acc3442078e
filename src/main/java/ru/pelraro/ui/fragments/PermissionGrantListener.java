/*
 * Callback contract reporting whether a given Permission was granted or denied.
 */
package ru.pelraro.ui.fragments;

import ru.pelraro.logic.content.Permission;

public interface PermissionGrantListener {
	void onPermissionGranted(Permission permission);
	void onPermissionDenied(Permission permission);
}
