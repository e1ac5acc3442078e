/*
 * Confirmation dialog for ending the sessions of one profile. The profile name is carried in the
 * arguments, and on confirm it is sent back to the target fragment as an OK result.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.dialogs.RepeatingDialog;

public class TerminateSessionsDialog extends RepeatingDialog {

    public static TerminateSessionsDialog newInstance(String profileName) {
        TerminateSessionsDialog dialog = new TerminateSessionsDialog();
        Bundle args = RepeatingDialog.createBuilder()
                .withTitle(R.string.terminate_sessions)
                .withMessage(R.string.terminate_sessions_message)
                .build();
        // The same key is used in the result intent, so the receiver reads the profile under
        // "EXTRA_PROFILE".
        args.putString("EXTRA_PROFILE", profileName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void confirm() {
        // Without a target fragment, confirming does nothing.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_PROFILE", getArguments().getString("EXTRA_PROFILE"));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    @Override
    public boolean shouldShowCheckbox() {
        // Hides RepeatingDialog's checkbox for this dialog.
        return false;
    }
}
