/*
 * Selection dialog for avatar source actions that carries the mailbox profile in its arguments and
 * copies it into the result intent, so the receiver knows which account the chosen action is for.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.dialogs.ArraySelectionDialog;

public class AvatarSourceDialog extends ArraySelectionDialog {

    public static AvatarSourceDialog newInstance(int titleResId, MailboxProfile profile, ActionEnum... action) {
        AvatarSourceDialog dialog = new AvatarSourceDialog();
        Bundle args = createArguments(titleResId, profile, action);
        dialog.setArguments(args);
        return dialog;
    }

    protected static Bundle createArguments(int titleResId, MailboxProfile profile, ActionEnum[] action) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("actions", action);
        bundle.putInt("title_res_id", titleResId);
        bundle.putSerializable("EXTRA_PROFILE", profile);
        return bundle;
    }

    @Override
    protected void customizeResultIntent(Intent data, int actionPosition) {
        // The profile goes back under the same "EXTRA_PROFILE" key it was stored with;
        // actionPosition is not used.
        data.putExtra("EXTRA_PROFILE", getArguments().getSerializable("EXTRA_PROFILE"));
    }
}
