/*
 * Shows a TimePicker inside a wrapped AlertDialog and reports the chosen hour and minute to an
 * OnTimeSetListener when a positive-button click reaches onClick. The constructor stores the
 * initial values, inflates the picker layout, seeds the picker and builds the dialog. After that,
 * the picker, not the fields, holds the current time. Dialog methods such as show, setButton and
 * cancel forward to the wrapped dialog, so buttons meant to drive onClick have to be registered
 * with this object as their listener.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import ru.pelraro.uikit.R;

public class TimePickerDialog implements DialogInterface.OnClickListener,
        TimePicker.OnTimeChangedListener, AlertDialog {

  private final TimePicker     timePicker;
  private final OnTimeSetListener listener;
  /**
   * These hold the constructor arguments only; setTime, onTimeChanged, notifyTimeSet and saveState
   * neither read nor update them.
   */
  int hour;
  int minute;
  boolean is24Hour;

  private AlertDialog dialog;

  /**
   * The callback interface used to indicate the user is done filling in the
   * time.
   */
  public interface OnTimeSetListener {

    /**
     * @param view The view associated with this listener.
     * @param hourOfDay The hour that was set.
     * @param minute The minute that was set.
     */
    void onTimeSet(TimePicker view, int hourOfDay, int minute);
  }

  /**
   * @param context Parent.
   * @param callBack How parent is notified.
   * @param hour The initial hour.
   * @param minute The initial minute.
   * @param is24HourView True if this is a 24 hour view, false if AM/PM.
   */
  public TimePickerDialog(Context context,
      OnTimeSetListener callBack,
      int hour, int minute, boolean is24HourView) {
    this.listener = callBack;
    this.hour = hour;
    this.minute = minute;
    this.is24Hour = is24HourView;

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setIcon(0);

    LayoutInflater inflater = LayoutInflater.from(builder.getContext());
    View body = inflater.inflate(R.layout.time_picker_dialog, null);
    builder.setView(body);

    // The layout must contain a TimePicker with id time_picker. It is seeded with the constructor
    // values, and registering this object makes picker changes call onTimeChanged.
    timePicker = body.findViewById(R.id.time_picker);
    timePicker.setIs24HourView(is24Hour);
    timePicker.setCurrentHour(hour);
    timePicker.setCurrentMinute(minute);
    timePicker.setOnTimeChangedListener(this);

    dialog = builder.create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The positive button reports the time and the negative one cancels the wrapped dialog; any
    // other button id is ignored.
    switch (which) {
    case DialogInterface.BUTTON_POSITIVE:
      notifyTimeSet();
      break;

    case DialogInterface.BUTTON_NEGATIVE:
      cancel();
      break;
    }
  }

  /**
   * Picker changes are not tracked; the time is read from the picker only when it is reported or
   * saved.
   */
  @Override
  public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

  }

  /**
   * Sets the current time.
   *
   * @param hour The current hour.
   * @param minute The current minute.
   */
  public void setTime(int hour, int minute) {
    // Changes only the picker; the hour and minute fields keep their constructor values.
    timePicker.setCurrentHour(hour);
    timePicker.setCurrentMinute(minute);
  }

  private void notifyTimeSet() {
    if (listener != null) {
      // Focus is cleared before reading so that a value still being typed into the picker is
      // committed first; a null listener skips both the clearing and the callback.
      timePicker.clearFocus();
      listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker
          .getCurrentMinute());
    }
  }

  private AlertDialog getAlertDialog() {
    return dialog;
  }

  /**
   * Writes the picker's current values, not the fields, under the keys hour, minute and is24hour;
   * state must be non-null.
   */
  public void saveState(Bundle state) {
    state.putInt("hour", timePicker.getCurrentHour());
    state.putInt("minute", timePicker.getCurrentMinute());
    state.putBoolean("is24hour", timePicker.is24HourView());
  }

  @Override
  public Dialog getDialog() {
    return getAlertDialog().getDialog();
  }

  @Override
  public void setMessage(CharSequence message) {
    getAlertDialog().setMessage(message);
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
  public void setCancelable(boolean v) {
    getAlertDialog().setCancelable(v);
  }

  @Override
  public void setCanceledOnTouchOutside(boolean v) {
    getAlertDialog().setCanceledOnTouchOutside(v);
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
  public void cancel() {
    getAlertDialog().cancel();
  }

  @Override
  public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
    getAlertDialog().setOnCancelListener(cancelListener);
  }

  @Override
  public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
    getAlertDialog().setOnDismissListener(dismissListener);
  }

  @Override
  public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
    getAlertDialog().setOnShowListener(onShowListener);
  }

  @Override
  public TextView getMessageView() {
    return getAlertDialog().getMessageView();
  }
}
