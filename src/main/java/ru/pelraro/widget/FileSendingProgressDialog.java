/*
 * Builds a horizontal progress dialog with a title and message, and shows its counter as two
 * formatted byte sizes. The constructors that take a cancel listener chain to the basic one, then
 * add a negative button labelled with the system Cancel string.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.DialogInterface;

import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.utils.FileUtils;

/**
 * Progress of a file being sent: a horizontal bar whose counter shows the sizes sent and to send,
 * e.g. "1.2 MB/3.4 MB". With a cancel listener it gets a Cancel button.
 */
public class FileSendingProgressDialog extends ProgressDialog {

    private static final int STYLE_HORIZONTAL = 1;

    public FileSendingProgressDialog(Context context, String title, String message) {
        super(context, STYLE_HORIZONTAL, null);
        setTitle(title);
        setMessage(message);
    }

    public FileSendingProgressDialog(Context context, String title, DialogInterface.OnClickListener cancelListener) {
        // Passes a null message on to the four-argument constructor.
        this(context, title, null, cancelListener);
    }

    public FileSendingProgressDialog(Context context, String title, String message,
                                     DialogInterface.OnClickListener cancelListener) {
        this(context, title, message);
        // Runs after the title and message are set, so every variant ends up with the same text
        // plus the button.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), cancelListener);
    }

    /**
     * Progress and max are byte counts.
     */
    @Override
    protected String formatProgress(String pattern, int progress, int max) {
        Context context = getContext();
        // The pattern argument is ignored; progress and max are formatted separately and joined
        // with a slash.
        return FileUtils.formatFileSize(context, progress) + "/" + FileUtils.formatFileSize(context, max);
    }
}
