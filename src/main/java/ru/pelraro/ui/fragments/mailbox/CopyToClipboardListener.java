/*
 * Copies a fixed string to the system clipboard as plain text on a tap or long press, then shows a
 * confirmation message through AppReporter. The clip label and the message both come from string
 * resources resolved at copy time.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.util.reporter.AppReporter;

public class CopyToClipboardListener implements View.OnClickListener, View.OnLongClickListener {

    @StringRes
    private final int labelRes;
    @StringRes
    private final int toastRes;
    private final String text;

    public CopyToClipboardListener(@StringRes int labelRes, String text) {
        // Uses the standard copied-to-clipboard message when none is given.
        this(labelRes, text, R.string.copied_to_clipboard_toast);
    }

    public CopyToClipboardListener(@StringRes int labelRes, String text, @StringRes int toastRes) {
        this.labelRes = labelRes;
        this.text = text;
        this.toastRes = toastRes;
    }

    @Override
    public boolean onLongClick(View v) {
        copyToClipboard(v.getContext());
        // Returning true consumes the long press, so a click is not also delivered.
        return true;
    }

    @Override
    public void onClick(View v) {
        copyToClipboard(v.getContext());
    }

    public void copyToClipboard(Context context) {
        putClipData(context);
        showCopiedToast(context);
    }

    private void putClipData(Context context) {
        // The label is resolved from labelRes on each copy, and the text goes in as a single
        // plain-text item.
        ClipData clipData = new ClipData(context.getString(labelRes), new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, new ClipData.Item(text));
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //noinspection ConstantConditions
        clipboardManager.setPrimaryClip(clipData);
    }

    private void showCopiedToast(Context context) {
        AppReporter.getInstance(context).createBuilder()
                .setMessage(toastRes)
                .show();
    }
}
