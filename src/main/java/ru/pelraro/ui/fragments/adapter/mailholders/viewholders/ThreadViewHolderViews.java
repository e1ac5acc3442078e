package ru.pelraro.ui.fragments.adapter.mailholders.viewholders;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

/**
 * Adds the counter TextView at R.id.counter to the shared row views, found once when the bundle is
 * constructed.
 */
public class ThreadViewHolderViews extends MailItemViewHolderViews {
    public final TextView counterView;

    public ThreadViewHolderViews(View view) {
        super(view);
        this.counterView = (TextView) view.findViewById(R.id.counter);
    }
}
