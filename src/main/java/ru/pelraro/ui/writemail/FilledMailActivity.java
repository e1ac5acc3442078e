/*
 * Editor for intents that already carry a serialized NewMailParameters. The access check in
 * WriteActivity calls createFragment, which reads the parameters through getNewMailParameters and
 * passes them to createFilledFragment. Subclasses override either hook to change the source of the
 * parameters or the fragment type. After the parent's setup, onCreate dispatches an account-access
 * change event for the access fragment.
 */
package ru.pelraro.ui.writemail;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.newmail.FilledMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Some intents providing all required information to open NewMailFragment instance. Say, Reply..
 */
@LogConfig(logTag = "FilledMailActivity", logLevel = Level.D)
public class FilledMailActivity extends WriteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchEvent(new BaseMailActivity.ChangeAccountAccessEvent(getAccessFragment()));
    }

    protected NewMailParameters getNewMailParameters() {
        // Returns null when the extra is absent. The cast throws if the extra holds some other
        // Serializable type.
        return (NewMailParameters) getIntent().getSerializableExtra("extra_new_mail_params");
    }

    @Override
    protected NewMailFragment createFragment(@NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        NewMailParameters params = getNewMailParameters();
        return createFilledFragment(params, wayToOpenNewEmail);
    }

    protected NewMailFragment createFilledFragment(NewMailParameters parameters,
                                                   @NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        return FilledMailFragment.newInstance(parameters, wayToOpenNewEmail);
    }

    // 500000 is the id of the sent folder
    public boolean isFromSentFolder() {
        Intent intent = getIntent();
        // Without the extra the id defaults to -1, so such intents never count as coming from the
        // sent folder.
        long previousFolderId = intent.getLongExtra("previous_folder", -1);
        if (previousFolderId == 500000L) {
            return true;
        }
        return false;
    }
}
