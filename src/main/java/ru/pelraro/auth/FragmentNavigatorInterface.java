/*
 * Package-private callback that is handed an Intent describing where to navigate.
 */
package ru.pelraro.auth;

import android.content.Intent;

interface FragmentNavigatorInterface {
	void navigate(Intent action);
}
