/*
 * Adapts the AlertDialog interface to a dialog whose only content is a DatePicker; every
 * AlertDialog method goes through getAlertDialog to the dialog built in the constructor. The
 * object is also a DialogInterface.OnClickListener. Passing it to setButton therefore routes
 * button presses to onClick, which turns positive into an OnDateSetListener call and negative into
 * cancel.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps an AlertDialog around a DatePicker and reports the chosen date through OnDateSetListener
 * when the positive button is pressed.
 */
public class DatePickerDialog implements DialogInterface.OnClickListener, AlertDialog {

    /**
     * The callback used to tell that the user is done picking the date.
     */
    public interface OnDateSetListener {

        /**
         * @param month the month, 0 to 11 as in Calendar
         */
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }

    /**
     * Created with the builder's themed context, so it is styled like the dialog it goes into.
     */
    private final DatePicker datePicker;
    /**
     * May be null; positive presses then report nothing.
     */
    private final OnDateSetListener listener;
    /**
     * Built once in the constructor; every delegating method acts on it.
     */
    private final AlertDialog dialog;

    /**
     * @param month the initial month, 0 to 11 as in Calendar
     */
    public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int month, int dayOfMonth) {
        this.listener = callBack;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(0);
        datePicker = new DatePicker(builder.getContext());
        // No change listener is given, so the date is read only when positive is pressed.
        datePicker.init(year, month, dayOfMonth, null);
        builder.setView(datePicker);
        // the builder adds no buttons; callers add them with this dialog as their listener
        dialog = builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive reports the date; negative cancels the dialog. Other buttons do nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                notifyDateSet();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Goes through cancel rather than dismiss, so a listener set with
                // setOnCancelListener is told.
                cancel();
                break;
        }
    }

    /**
     * Lets callers adjust the picker, such as its date, before showing.
     */
    public DatePicker getDatePicker() {
        return datePicker;
    }

    private void notifyDateSet() {
        if (listener != null) {
            // clearing focus commits a value still being typed into the picker
            datePicker.clearFocus();
            // The month is passed on exactly as DatePicker returns it, 0 to 11.
            listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }

    private AlertDialog getAlertDialog() {
        // The single point from which every delegating method reads the wrapped dialog.
        return dialog;
    }

    @Override
    public Dialog getDialog() {
        // Returns the wrapped dialog's platform Dialog, so a DialogFragment can host this picker.
        return getAlertDialog().getDialog();
    }

    @Override
    public Context getContext() {
        return getAlertDialog().getContext();
    }

    @Override
    public boolean isShowing() {
        return getAlertDialog().isShowing();
    }

    @Override
    public void show() {
        getAlertDialog().show();
    }

    @Override
    public void dismiss() {
        getAlertDialog().dismiss();
    }

    @Override
    public void cancel() {
        getAlertDialog().cancel();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        getAlertDialog().setCancelable(cancelable);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        getAlertDialog().setCanceledOnTouchOutside(cancel);
    }

    @Override
    public Button getButton(int whichButton) {
        return getAlertDialog().getButton(whichButton);
    }

    @Override
    public ListView getListView() {
        return getAlertDialog().getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        getAlertDialog().setTitle(title);
    }

    @Override
    public void setMessage(CharSequence message) {
        getAlertDialog().setMessage(message);
    }

    @Override
    public TextView getMessageView() {
        return getAlertDialog().getMessageView();
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        getAlertDialog().setButton(whichButton, text, listener);
    }

    @Override
    @Deprecated
    public void setLegacyButton(CharSequence text, DialogInterface.OnClickListener listener) {
        getAlertDialog().setLegacyButton(text, listener);
    }

    @Override
    public void setIcon(int resId) {
        getAlertDialog().setIcon(resId);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        getAlertDialog().setOnCancelListener(listener);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        getAlertDialog().setOnDismissListener(listener);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        getAlertDialog().setOnShowListener(listener);
    }
}
