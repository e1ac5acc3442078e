/*
 * Editor activity that keeps every step of WriteActivity but creates a feedback fragment, ignoring
 * the way the editor was opened.
 */
package ru.pelraro.ui.writemail;

import androidx.annotation.NonNull;

import ru.pelraro.ui.fragments.mailbox.newmail.FeedbackFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FeedbackActivity", logLevel = Level.D)
public class FeedbackActivity extends WriteActivity {

    @Override
    protected NewMailFragment createFragment(@NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        return FeedbackFragment.newInstance();
    }
}
