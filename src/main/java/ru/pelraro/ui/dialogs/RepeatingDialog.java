/*
 * Base confirmation dialog with OK and Cancel buttons and an optional show-again checkbox,
 * configured from argument keys written by BundleBuilder. OK runs confirm, which sends RESULT_OK
 * with the editor factory, calls the onResultSent hook and then saves the checkbox state to shared
 * preferences. Cancel sends a cancel result and dismisses. Subclasses adjust the dialog through
 * getMessageText, getTitleRes, shouldShowCheckbox and onResultSent.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.uikit.dialog.AlertDialog;

public abstract class RepeatingDialog extends MailboxContextOperationDialog {
    private CheckBox checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected String getMessageText() {
        return getString(getArguments().getInt("message"));
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated even when the checkbox is hidden, so checkBox is non-null once
        // onCreateDialog has run; before that it is still null.
        View layout = LayoutInflater.from(builder.getContext()).inflate(R.layout.repeat_dialog_layout, null);
        checkBox = (CheckBox) layout.findViewById(R.id.show_dialog_again);
        if (shouldShowCheckbox()) {
            builder.setView(layout);
        }
        return builder.setTitle(getTitleRes())
                .setMessage(getMessageText())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							confirm();
							// confirm runs first, so the result is sent and the preference saved
							// before the dialog is dismissed.
							dismissAllowingStateLoss();
						}
			        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancel();
						}
			        })
                .withDefaults().create().getDialog();
    }

    protected int getTitleRes() {
        return getArguments().getInt("title");
    }

    /**
     * Requires onCreateDialog to have assigned checkBox.
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    protected static BundleBuilder createBuilder() {
        return new BundleBuilder();
    }

    protected EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    protected EntityAction.Entity getEntity() {
        return getEditorFactory().getEntity();
    }

    protected void confirm() {
        // The editor factory from the arguments is put into the result intent under the same key,
        // so the receiver can act on the confirmed edit.
        sendResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory", getArguments().getSerializable("editor_factory")));
        onResultSent();
        saveCheckboxState();
    }

    protected void saveCheckboxState() {
        final FragmentActivity activityContext = getActivity();
        // Writes only when the fragment shows as a dialog with the checkbox visible. It stores the
        // inverse of the checkbox under the key given in the pref_key argument.
        if (getShowsDialog() && shouldShowCheckbox()) {
           String prefsKey = getArguments().getString("pref_key");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
           prefs.edit().putBoolean(prefsKey, !isChecked()).apply();
        }
    }

    protected void cancel() {
        // sendCancelResult sends RESULT_CANCELED only when the fragment shows as a dialog.
        sendCancelResult();
        dismissAllowingStateLoss();
    }
    
    public boolean shouldShowCheckbox() {
    	return true;
    }

    protected void onResultSent() {
        //do nothing
    }

    /**
     * Writes the argument keys this class reads. Every call writes into one Bundle, and build
     * returns that same Bundle rather than a copy, so calls made after build still change it.
     */
    public static class BundleBuilder {
        private final Bundle bundle = new Bundle();

        protected BundleBuilder() {
        }
                
        public BundleBuilder withFolderId(long folderId) {
            bundle.putLong("folder_id", folderId);
            return this;
        }

        public BundleBuilder withTitle(@StringRes int titleRes) {
            bundle.putInt("title", titleRes);
            return this;
        }

        public BundleBuilder withMessage(@StringRes int messageRes) {
            bundle.putInt("message", messageRes);
            return this;
        }

        public BundleBuilder withEditorFactory(@NonNull EditorFactory factory) {
            bundle.putSerializable("editor_factory", factory);
            return this;
        }

        public BundleBuilder setFirstTextPart(@StringRes int textRes) {
            bundle.putInt("first_text_part", textRes);
            return this;
        }

        public BundleBuilder setSecondTextPart(@StringRes int textRes) {
            bundle.putInt("second_text_part", textRes);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }
}
