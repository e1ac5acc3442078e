/*
 * Performs the UI actions that field rows ask for on the settings activity: text edit dialogs,
 * opening a nested object as a new screen, and a short unsupported-operation message.
 */
package ru.pelraro.flexsettings;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ru.pelraro.flexsettings.field.ObjectField;

public class Navigator {

    /**
     * Callback for a confirmed edit; it receives the dialog text exactly as typed.
     */
    public interface EditListener<T> {
        void onEdited(T value);
    }

    private final FlexSettingsActivity activity;

    public Navigator(FlexSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * isNumeric only changes the keyboard; the listener always receives a string.
     */
    public void showEditDialog(String name,
                               String value,
                               boolean isNumeric,
                               final EditListener<String> listener) {
        final EditText editText = new EditText(activity);
        if (isNumeric) {
            // The raw input type asks for a number keyboard without changing how the existing text
            // is shown.
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // A null value becomes empty text, so the cursor step below never reads the length of
        // null.
        if (value == null) {
            value = "";
        }
        editText.setText(value);
        // Placing the cursor after the last character lets the user append or delete from the end
        // directly.
        editText.setSelection(value.length());

        new AlertDialog.Builder(activity)
                .setTitle("Set '" + name + "' value:")
                .setView(editText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This reads the text at the moment OK is tapped, not the initial value.
                        String value = editText.getText().toString();
                        listener.onEdited(value);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the listener is never called.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // empty
                    }
                }).show();
    }

    public void openObjectField(ObjectField field, FieldChangeListener listener) {
        // The child screen goes on the back stack, so back returns to the current screen.
        activity.replaceFragment(new FieldFragment(field, listener));
    }

    public void showUnsupported() {
        // The application context is used, so the message does not depend on the activity's
        // window.
        Toast.makeText(activity.getApplicationContext(), "Operation unsupported", Toast.LENGTH_SHORT)
                .show();
    }
}
