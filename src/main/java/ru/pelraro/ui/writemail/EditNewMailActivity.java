/*
 * Editor activity that asks its window to dismiss a non-secure keyguard and builds its fragment
 * from the intent's raw extras.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import ru.pelraro.ui.fragments.mailbox.newmail.EditNewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "EditNewMailActivity", logLevel = Level.D)
public class EditNewMailActivity extends FilledMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected NewMailFragment createFragment(@NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        // Overriding createFragment skips the parent's NewMailParameters lookup entirely, and the
        // way the editor was opened is ignored.
        return EditNewMailFragment.newInstance(getIntent().getExtras());
    }
}
