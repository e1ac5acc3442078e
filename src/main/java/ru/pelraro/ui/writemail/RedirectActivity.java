/*
 * Editor for redirecting a message: the parameters its parent reads from the intent go to a
 * redirect fragment, and the way the editor was opened is dropped.
 */
package ru.pelraro.ui.writemail;

import androidx.annotation.NonNull;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.RedirectMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RedirectActivity", logLevel = Level.D)
public class RedirectActivity extends FilledMailActivity {

    @Override
    protected NewMailFragment createFilledFragment(NewMailParameters parameters, @NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        return RedirectMailFragment.newInstance(parameters);
    }
}
