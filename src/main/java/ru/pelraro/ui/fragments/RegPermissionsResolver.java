/*
 * Contract with one no-argument method through which implementers resolve permissions.
 */
package ru.pelraro.ui.fragments;

public interface RegPermissionsResolver {

	void resolvePermissions();
}
