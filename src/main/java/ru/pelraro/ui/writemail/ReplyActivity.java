/*
 * Editor for replies that chooses between two reply fragments by whether the intent's previous
 * folder is the sent folder. Both fragments also receive smart-reply parameters from the intent.
 */
package ru.pelraro.ui.writemail;

import androidx.annotation.NonNull;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.ReplyFromSentFolderMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.ReplyMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ReplyActivity", logLevel = Level.D)
public class ReplyActivity extends FilledMailActivity {

    private SmartReplyFragmentParams getSmartReplyParams() {
        // Null when the intent carries no smart-reply extra.
        return getIntent().getParcelableExtra("extra_smart_reply_params");
    }

    @Override
    protected NewMailFragment createFilledFragment(NewMailParameters parameters, @NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        // A generic OTHER origin is relabelled REPLY before reaching the fragment, while more
        // specific origins pass through unchanged.
        if (wayToOpenNewEmail == WayToOpenNewEmail.OTHER) {
            wayToOpenNewEmail = WayToOpenNewEmail.REPLY;
        }
        return isFromSentFolder() ? ReplyFromSentFolderMailFragment.newInstance(parameters, getSmartReplyParams(), wayToOpenNewEmail)
                : ReplyMailFragment.newInstance(parameters, getSmartReplyParams(), wayToOpenNewEmail);
    }
}
