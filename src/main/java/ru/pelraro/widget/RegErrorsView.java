/*
 * Messages are queued with addMessage and appear only when showMessages rebuilds the child
 * TextViews from the whole queue. clearMessages empties the queue and the views together.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.Authenticator.R;

/**
 * Vertical list of the errors of a registration form, one line per message in the critical text
 * color. Hidden while it holds no message.
 */
public class RegErrorsView extends LinearLayout implements RegErrorsViewInterface {

    private static final float MESSAGE_TEXT_SIZE_SP = 14f;

    /**
     * Kept across showMessages calls, so messages added later are shown alongside earlier ones
     * until clearMessages drops them.
     */
    private final List<String> mMessages = new ArrayList<>();

    public RegErrorsView(Context context) {
        this(context, null);
    }

    public RegErrorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addMessage(String message) {
        mMessages.add(message);
    }

    @Override
    public void showMessages() {
        // Drops the previous lines first, so calling this again does not duplicate them.
        removeAllViews();
        for (String message : mMessages) {
            TextView messageView = new TextView(getContext());
            messageView.setText(message);
            // The size is in sp, so it follows the user's font scale.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MESSAGE_TEXT_SIZE_SP);
            messageView.setTextColor(getContext().getColor(R.color.color_critical_text));
            addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(mMessages.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void clearMessages() {
        mMessages.clear();
        removeAllViews();
        setVisibility(GONE);
    }
}
