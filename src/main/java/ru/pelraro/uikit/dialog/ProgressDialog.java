/*
 * Wraps an AlertDialog built around one of two inflated layouts and implements the same
 * AlertDialog interface on top of it. The style chosen at construction decides which views exist:
 * style 1 gets a bar with counter and percent texts, and any other value gets a spinner-style bar
 * with its own message view. Each progress setter writes to the ProgressBar first and then calls
 * refreshTexts, which rebuilds the counter and percent from the bar's current state. Most other
 * methods forward directly to the wrapped dialog.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import java.text.NumberFormat;

import ru.pelraro.uikit.R;

/**
 * Позволяет менять текст диалога в рантайме.
 */
public class ProgressDialog implements AlertDialog {

  /**
   * Creates and shows a determinate, non-cancelable style-0 dialog with no cancel listener.
   */
  public static ProgressDialog createDialog(Context androidContext, CharSequence title, CharSequence message) {
    return createIndeterminateDialog(androidContext, title, message, false);
  }

  public static ProgressDialog createIndeterminateDialog(Context androidContext, CharSequence title,
                                                         CharSequence message, boolean indeterminate) {
    return createDialogWithListener(androidContext, title, message, indeterminate, false, null);
  }

  /**
   * Applies each setting in turn and calls show before returning, so the caller gets a dialog that
   * is already visible; a null cancelListener is passed straight to the wrapped dialog.
   */
  public static ProgressDialog createDialogWithListener(Context androidContext, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    ProgressDialog progressDialog = new ProgressDialog(androidContext);
    progressDialog.setTitle(title);
    progressDialog.setMessage(message);
    progressDialog.setIndeterminate(indeterminate);
    progressDialog.setCancelable(cancelable);
    progressDialog.setOnCancelListener(cancelListener);
    progressDialog.show();
    return progressDialog;
  }

  private AlertDialog dialog;

  /**
   * Set only for styles other than 1, while the counter and percent views below are set only for
   * style 1, so whichever views the style lacks stay null.
   */
  private TextView messageView;
  // 0 - spinner with message, 1 - horizontal bar with counter and percent
  private int style;

  private ProgressBar progressBar;
  private TextView counterText;
  private TextView percentText;

  private String progressPattern;
  private NumberFormat percentFormat;

  public ProgressDialog(Context context) {
    this(context, 0, null);
  }

  /**
   * style must be assigned before initDialog, which reads it to pick the layout; a null theme
   * falls back to the builder constructor without a theme.
   */
  public ProgressDialog(Context context, int style, @StyleRes Integer theme) {
    this.style = style;
    initDialog(context, theme);
  }

  private void initDialog(Context context, Integer theme) {
    AlertDialog.Builder builder;
    if (theme == null) {
      builder = new AlertDialog.Builder(context);
    } else {
      builder = new AlertDialog.Builder(context, theme);
    }
    LayoutInflater inflater = LayoutInflater.from(builder.getContext());
    View view;
    // Any style other than 1 falls through to the spinner layout, whose bar is looked up by the
    // platform id android.R.id.progress.
    if (style == 1) {
      view = inflater.inflate(R.layout.progress_dialog_horizontal, null);
      progressBar = view.findViewById(R.id.progress_bar);
      counterText = view.findViewById(R.id.progress_counter);
      percentText = view.findViewById(R.id.progress_percent);
    } else {
      view = inflater.inflate(R.layout.progress_dialog, null);
      progressBar = view.findViewById(android.R.id.progress);
      messageView = view.findViewById(R.id.message);
    }
    builder.setView(view);
    dialog = builder.create();
    // Formats are prepared before the first refreshTexts, so a new horizontal bar with its default
    // max of 100 shows 0/100 and 0% right away instead of blank texts.
    initFormats();

    refreshTexts();
  }

  private void initFormats() {
    // Each %d carries a minimum width (1 and 2), not a position, so progress 3 with max 10 gives
    // 3/10.
    progressPattern = "%1d/%2d";
    percentFormat = NumberFormat.getPercentInstance();
    percentFormat.setMaximumFractionDigits(0);
  }

  /**
   * Subclasses can override this to change how the counter text is built from the pattern and the
   * two values.
   */
  protected String formatProgress(String pattern, int progress, int max) {
    return String.format(pattern, progress, max);
  }

  /**
   * Only style 1 has counter and percent views, so other styles skip the refresh. An indeterminate
   * bar blanks both texts.
   */
  private void refreshTexts() {
    if (style == 1) {
      int progress = progressBar.getProgress();
      int max = progressBar.getMax();

      String format = progressPattern;
      if (format != null && !progressBar.isIndeterminate()) {
        counterText.setText(formatProgress(format, progress, max));
      } else {
        counterText.setText("");
      }

      if (percentFormat != null && !progressBar.isIndeterminate()) {
        // The ratio is formatted as a percent with no fraction digits, so progress 50 of max 200
        // gives 0.25, shown as 25% in an English locale, with the whole string in bold.
        double percent = (double) progress / (double) max;
        SpannableString tmp = new SpannableString(percentFormat.format(percent));
        tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentText.setText(tmp);
      } else {
        percentText.setText("");
      }
    }
  }

  public int getProgress() {
    return progressBar.getProgress();
  }

  /**
   * Each setter changes the bar first, because refreshTexts reads progress, max and the
   * indeterminate flag back from it.
   */
  public void setIndeterminate(boolean indeterminate) {
    progressBar.setIndeterminate(indeterminate);
    refreshTexts();
  }

  public void setMax(int max) {
    progressBar.setMax(max);
    refreshTexts();
  }

  public void setProgress(int value) {
    progressBar.setProgress(value);
    refreshTexts();
  }

  public AlertDialog getAlertDialog() {
    return dialog;
  }

  @Override
  public Dialog getDialog() {
    return getAlertDialog().getDialog();
  }

  /**
   * Style 1 has no message view of its own, so its message goes to the wrapped dialog, while other
   * styles write into the inflated messageView.
   */
  @Override
  public void setMessage(CharSequence message) {
    if (style == 1) {
      getAlertDialog().setMessage(message);
    } else {
      messageView.setText(message);
    }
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

  /**
   * Returns the wrapped dialog's message view, not the messageView field that setMessage fills for
   * styles other than 1.
   */
  @Override
  public TextView getMessageView() {
    return getAlertDialog().getMessageView();
  }
}
