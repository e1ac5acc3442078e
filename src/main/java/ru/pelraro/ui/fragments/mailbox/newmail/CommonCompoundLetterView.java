/*
 * A letter view whose bubbles are plain text items. It inflates a simple bubble layout and shows
 * the bubble's name while keeping the address in the text view's tag. Deselected or reset bubbles
 * pass focus to the input field when clicked.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class CommonCompoundLetterView extends CompoundLetterView {
    public CommonCompoundLetterView(Context context) {
        super(context);
    }

    public CommonCompoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CommonCompoundLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createBubbleView() {
        // The layout is inflated with no parent, so its root's XML layout params are not applied
        // here; the base class decides how the view is added.
        return getInflater().inflate(R.layout.simple_bubble_item, null);
    }

    @Override
    protected void bindBubble(EmailBubble emailBubble, View bubbleView) {
        final TextView textView = (TextView) bubbleView.findViewById(R.id.text);
        textView.setText(emailBubble.name);
        // The tag holds the address, which the base class reads back when it builds tokens, checks
        // for duplicates and updates suggestion exclusions.
        textView.setTag(emailBubble.email);
    }

    @Override
    protected void deselectBubble(View v) {
        super.deselectBubble(v);
        // Clicking a deselected or reset bubble moves focus to the text input instead of selecting
        // a bubble.
        v.setOnClickListener(focusListener2);
    }

    @Override
    protected void resetBubble(View v) {
        super.resetBubble(v);
        v.setOnClickListener(focusListener2);
    }

    /**
     * A single listener instance is shared by every bubble it is set on.
     */
    View.OnClickListener focusListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getAutoCompleteView().requestFocus();
        }
    };
}
