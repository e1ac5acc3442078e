/*
 * A fragment that hands back its host as an AccessActivity when the host is of that type.
 */
package ru.pelraro.ui;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccessFragment")
public class AccessFragment extends AbstractAccessFragment {

	@Nullable
	public AccessActivity getAccessActivity() {
		final FragmentActivity activity = getActivity();
		// Gives null both when the fragment is detached (getActivity is null) and when another
		// activity type hosts it, so callers must check.
		return activity instanceof AccessActivity ? (AccessActivity) activity : null;
	}
}
