package ru.pelraro.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import ru.pelraro.Authenticator.R;
import ru.pelraro.uikit.view.FilteredEditText;

public class DefaultValueEditText extends FilteredEditText {

    /**
     * True until the first text change. While true, the extra drawable state is applied.
     */
    private boolean showingDefault = true;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change, including a deletion, ends default mode for good.
            markEdited();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public DefaultValueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
    }

    public DefaultValueEditText(Context context) {
        this(context, null);
    }

    private void markEdited() {
        if (showingDefault) {
            showingDefault = false;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot is reserved for the state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (showingDefault) {
            mergeDrawableStates(drawableState, new int[]{R.attr.a});
        }
        return drawableState;
    }

    /**
     * Set text if was never changed by user.
     * @param text text to show
     */
    public void setTextSilently(String text) {
        if (showingDefault) {
            // The watcher is detached so programmatic text doesn't count as a user edit and clear
            // default mode.
            removeTextChangedListener(textWatcher);
            setText(text);
            addTextChangedListener(textWatcher);
        }
    }
}
