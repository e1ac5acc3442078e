/*
 * Reading screen for regular folders whose accessor fragment is created from the given header's
 * folder id, so that header must be non-null.
 */
package ru.pelraro.ui.readmail;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.ReadMailsAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.ReadRegularMailsAccessorFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ReadRegularActivity", logLevel = Level.D)
public class ReadRegularActivity extends ReadActivity{

	@Override
	protected ReadMailsAccessorFragment createAccessorFragment(HeaderInfo info) {
		return ReadRegularMailsAccessorFragment.newInstance(info.getFolderId());
	}
}
