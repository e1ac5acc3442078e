package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The body of an advertising row of the mail list, laid out and divided like a mail row.
 */
public class MailsBannerView extends AbstractMailsItemView {

    public MailsBannerView(Context context) {
        super(context);
    }

    public MailsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailsBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
