/*
 * Finds the shared child views of a mail list row once, in the constructor, and keeps them in
 * final fields so binders reuse them without repeated lookups. Subclasses add views specific to
 * their layout. Each cast assumes the layout's view at that id has that type; a mismatch throws
 * ClassCastException at construction. An id absent from the layout leaves its field null.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.view.MailItemTextView;

public class MailItemViewHolderViews {
    public final TextView date;
    public final MailItemTextView sender;
    public final MailItemTextView subject;
    public final ImageView priorityIcon;
    public final ImageView flagIcon;
    public final ImageView attachIcon;
    public final ImageView unreadIndicator;
    public final ImageView forwardedIcon;
    public final ImageView repliedIcon;
    public final Checkable checkbox;
    public final View selectionArea;
    public final ImageView transactionIcon;
    public final ImageView reminderIcon;
    public final ViewGroup extraContainer;

    public MailItemViewHolderViews(View view) {
        date = (TextView) view.findViewById(R.id.date);
        sender = (MailItemTextView) view.findViewById(R.id.sender);
        subject = (MailItemTextView) view.findViewById(R.id.subject);
        priorityIcon = (ImageView) view.findViewById(R.id.important);
        flagIcon = (ImageView) view.findViewById(R.id.flag);
        attachIcon = (ImageView) view.findViewById(R.id.attach);
        unreadIndicator = (ImageView) view.findViewById(R.id.unread);
        forwardedIcon = (ImageView) view.findViewById(R.id.forward);
        repliedIcon = (ImageView) view.findViewById(R.id.reply);
        // checkbox and selectionArea are the same R.id.checkbox view, seen once as Checkable and
        // once as a plain View. AbstractAvatarViewType casts that view to FramedImageView and
        // HighlightedRoundedImageView.
        checkbox = (Checkable) view.findViewById(R.id.checkbox);
        selectionArea = view.findViewById(R.id.checkbox);
        transactionIcon = (ImageView) view.findViewById(R.id.transaction_icon);
        // These two lines use the generic findViewById, which infers the field type without an
        // explicit cast.
        reminderIcon = view.findViewById(R.id.reminder);
        extraContainer = view.findViewById(R.id.extra_container);
    }
}
