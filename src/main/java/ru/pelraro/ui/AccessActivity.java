/*
 * Creates the access fragment only on a fresh start and looks the restored one up by tag after
 * recreation, so dispatchEvent posts events through the fragment the fragment manager actually
 * holds.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Hosts a headless AccessFragment under the tag "accessor_fragment"; subclasses pick the fragment
 * type through createAccessFragment().
 */
@LogConfig(logLevel = Level.D, logTag = "AccessActivity")
public class AccessActivity extends BaseMailActivity {

	private AccessFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			fragment = createAccessFragment();
			getSupportFragmentManager().beginTransaction().add(fragment, "accessor_fragment").commitAllowingStateLoss();
			// Runs the add at once so the fragment is attached before onCreate returns and
			// subclasses can dispatch events right after super.onCreate.
			getSupportFragmentManager().executePendingTransactions();
		} else {
			// The restored instance is reused; adding a new one would put two fragments under the
			// same tag.
			fragment = (AccessFragment) getSupportFragmentManager().findFragmentByTag("accessor_fragment");
		}

	}

	@NonNull
	protected AccessFragment createAccessFragment() {
		return new AccessFragment();
	}

	/**
	 * Returns the hosted access fragment.
	 */
	public AccessFragment getAccessFragment() {
		return fragment;
	}

	/**
	 * Requires onCreate to have set the fragment; the event goes to that fragment's accessor
	 * component.
	 */
	public void dispatchEvent(final BaseAccessEvent<?,?> event) {
		fragment.getAccessorComponent().postEvent(event);
	}
}
