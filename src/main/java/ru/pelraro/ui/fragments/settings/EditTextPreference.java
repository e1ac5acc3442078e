/*
 * Text preference that shows an app-styled AlertDialog containing one reused EditText, and saves
 * the typed text when the dialog closes through the positive button. clickedButton is reset when
 * the dialog opens, updated by button clicks, and read on dismiss to decide whether to save. While
 * the dialog is open, it is closed if the hosting activity is destroyed, and its state is saved
 * and reopened across instance-state saves. Empty text disables dependent preferences.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.my.mail.R;

import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.uikit.view.FilteredEditText;

public class EditTextPreference extends DialogPreference {
    /**
     * Created once and moved between dialogs; onBindDialogView detaches it from any old parent
     * before adding it again.
     */
    private EditText editText;
    private String text;

    private AlertDialog.Builder dialogBuilder;
    private Dialog dialog;
    /**
     * Defaults to negative on each showDialog, so closing by back or outside touch counts as
     * cancel.
     */
    private int clickedButton;

    @SuppressWarnings("UnusedDeclaration")
    public EditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEditor(context, attrs);
    }

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditor(context, attrs);
    }

    public EditTextPreference(Context context) {
        this(context, null);
    }

    private void initEditor(Context context, AttributeSet attrs) {
        // The editor is built on the dialog builder's context so it takes the dialog's styling,
        // with the preference's XML attributes applied.
        editText = new FilteredEditText(new AlertDialog.Builder(context).getContext(), attrs);
        editText.setId(R.id.edit);
    }

    public void setText(String text) {
        // The blocking state is compared before and after the change, so dependents are notified
        // only when the text switches between empty and non-empty.
        final boolean wasBlocking = shouldDisableDependents();

        this.text = text;

        persistString(text);

        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }

    public String getText() {
        return text;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    @Override
    protected void showDialog(Bundle state) {
        Context context = getContext();

        clickedButton = DialogInterface.BUTTON_NEGATIVE;

        // Both buttons report to onClick on this preference, which only records which one was
        // pressed.
        dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setPositiveButton(getPositiveButtonText(), this)
                .setNegativeButton(getNegativeButtonText(), this);

        // The layout is inflated in onCreateDialogView from the builder's context, so
        // dialogBuilder must be assigned before this call.
        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            dialogBuilder.setView(contentView);
        } else {
            dialogBuilder.setMessage(getDialogMessage());
        }

        ((ActivityDestroyObservable)getContext()).addOnActivityDestroyListener(this);

        // Registration with the hosting context happens before this, which therefore must
        // implement ActivityDestroyObservable; onDismiss removes the listener.
        dialog = dialogBuilder.create().getDialog();

        // A non-null state comes from onRestoreInstanceState reopening a dialog that was showing
        // when state was saved.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }

        configureDialogWindow(dialog);

        // Dismissal funnels every close path into onDismiss, which decides whether the text is
        // saved.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        final EditText editText = this.editText;
        // A null stored text is set as-is, and the selection goes to the end of whatever the
        // editor then holds.
        editText.setText(getText());
        // The cursor goes to the end of the editor's own text, which is empty when getText() is null.
        editText.setSelection(editText.getText().length());

        ViewParent oldParent = editText.getParent();
        if (oldParent != view) {
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(editText);
            }
            addEditTextToView(view, editText);
        }
    }

    protected void addEditTextToView(View dialogView, EditText editView) {
        ViewGroup container = (ViewGroup) dialogView.findViewById(R.id.edittext_container);
        // If the layout has no edittext_container, the editor is not added and the dialog shows no
        // input.
        if (container != null) {
            container.addView(editView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Returns the view that will be shown in the dialog,
     * inflated from preference_dialog_edittext.xml.
     *
     * @return The view to be shown in the dialog
     */
    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
        return inflater.inflate(R.layout.preference_dialog_edittext, null);
    }

    @Override
    public void onActivityDestroy() {
        // Dismissing here runs onDismiss, which unregisters the listener and applies the result of
        // the last clicked button.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Called when the dialog is dismissed and should be used to save data to
     * the {@link DialogPreference}.
     *
     * @param positiveResult Whether the positive button was clicked (true), or
     *        the negative button was clicked or the dialog was canceled (false).
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // The typed text is saved only after the change listener accepts it; a rejected value
        // leaves the stored text and persisted value unchanged.
        if (positiveResult) {
            final String inputText = editText.getText().toString();
            if (callChangeListener(inputText)) {
                setText(inputText);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.clickedButton = which;
    }

    @Override
    public void onDismiss(DialogInterface inDialogInterface) {
        ((ActivityDestroyObservable)getContext()).removeOnActivityDestroyListener(this);
        // dialog is cleared before onDialogClosed, so a state save after closing no longer reports
        // the dialog as showing.
        dialog = null;
        onDialogClosed(clickedButton == DialogInterface.BUTTON_POSITIVE);
    }

    private void configureDialogWindow(Dialog inDialog) {
        Window window = inDialog.getWindow();
        // The keyboard is forced visible whenever the dialog window is shown.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current text is the fallback if nothing was persisted; otherwise the
        // XML default read by onGetDefaultValue is used.
        setText(restoreValue ? getPersistedString(text) : (String) defaultValue);
    }

    @Override
    public boolean shouldDisableDependents() {
        return TextUtils.isEmpty(text) || super.shouldDisableDependents();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Custom state is written only while the dialog is open; otherwise the plain parent state
        // is returned and nothing is reopened.
        if (dialog == null || !dialog.isShowing()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.dialogShowing = true;
        myState.dialogState = dialog.onSaveInstanceState();
        // The editor's state is stored inside the dialog bundle under the key editText.
        myState.dialogState.putParcelable("editText", editText.onSaveInstanceState());
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked; anything else, including null, goes to the parent
        // unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        if (myState.dialogShowing) {
            showDialog(myState.dialogState);
        }
    }

    private static class SavedState extends BaseSavedState {
        boolean dialogShowing;
        Bundle dialogState;

        public SavedState(Parcel source) {
            super(source);
            // Fields are read in the same order writeToParcel writes them: the flag as 1 or 0,
            // then the bundle.
            dialogShowing = source.readInt() == 1;
            dialogState = source.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @SuppressWarnings({"UnusedDeclaration"})
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
