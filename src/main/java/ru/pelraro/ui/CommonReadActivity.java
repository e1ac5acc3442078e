/*
 * Read screen whose accessor fragment is a ReadCommonMailsAccessorFragment, built only from the
 * folder id of the opened header rather than from the whole header.
 */
package ru.pelraro.ui;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.ReadCommonMailsAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.ReadMailsAccessorFragment;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CommonReadActivity")
public class CommonReadActivity extends ReadActivity {

    @Override
    protected ReadMailsAccessorFragment createAccessorFragment(HeaderInfo headerInfo) {
        return ReadCommonMailsAccessorFragment.newInstance(headerInfo.getFolderId());
    }
}
