/*
 * Shows a non-cancellable choice of sign in, disconnect or cancel for a mailbox whose credentials
 * need updating. createArguments fills the ArraySelectionDialog bundle with the three actions, a
 * title formatted with the profile login, and the login itself. When a choice is made,
 * customizeResultIntent adds that login to the result so the receiver knows which mailbox the
 * choice refers to.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxProfile;

public class UpdateCredentialsDialog extends ArraySelectionDialog {

    /**
     * Each constant pairs a display string resource with a tag string resource, and getId exposes
     * its position.
     */
    public enum UpdateCredentialsActions implements ActionEnum {
        SIGN_IN(R.string.sign_in, R.string.tag_sign_in),
        DISCONNECT(R.string.update_credentials_dialog_disconnect, R.string.tag_disconnect),
        CANCEL(R.string.cancel, R.string.tag_cancel);

        int resId;

        int tagResId;

        UpdateCredentialsActions(int resId, int tagResId) {
            this.resId = resId;
            this.tagResId = tagResId;
        }

        @Override
        public String toString(Context ctx) {
            return ctx.getResources().getString(resId);
        }

        @Override
        public String getTag(Context context) {
            return context.getResources().getString(tagResId);
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public int getId() {
            // Ids follow declaration order (SIGN_IN 0, DISCONNECT 1, CANCEL 2), so reordering the
            // constants changes the ids that receivers see.
            return ordinal();
        }
    }

    public static UpdateCredentialsDialog newInstance(Context context, MailboxProfile profile) {
        UpdateCredentialsDialog dialog = new UpdateCredentialsDialog();
        dialog.setArguments(createArguments(context, profile));
        return dialog;
    }

    protected static Bundle createArguments(Context context, MailboxProfile profile) {
        Bundle args = new Bundle();
        args.putSerializable("actions", UpdateCredentialsActions.values());
        args.putString("title_string", context.getString(R.string.update_credentials_dialog_title, profile.getLogin()));
        // customizeResultIntent reads this back with getString, so the stored value must be a
        // String for the login to reach the result.
        args.putSerializable("login", profile.getLogin());
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With both flags off, neither back nor an outside touch closes the dialog, and the user
        // has to pick one of the actions.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void customizeResultIntent(Intent resultIntent, int position) {
        super.customizeResultIntent(resultIntent, position);
        resultIntent.putExtra("login", getArguments().getString("login"));
    }

}
