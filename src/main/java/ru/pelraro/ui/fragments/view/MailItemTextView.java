package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The sender and subject lines of a mail row: bold while the mail is unread.
 */
public class MailItemTextView extends AppCompatTextView {

    private boolean unread;

    public MailItemTextView(Context context) {
        this(context, null);
    }

    public MailItemTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MailItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
        setTypeface(Typeface.create(getTypeface(), unread ? Typeface.BOLD : Typeface.NORMAL));
    }

    public boolean isUnread() {
        return unread;
    }
}
