/*
 * Keeps a zero-width space at the start of an autocomplete field that has no hint. It also wraps
 * the field's input connection so that an input method's one-character backward delete reaches the
 * view as a DEL key press rather than as a direct text edit. A key listener on the view can
 * therefore react to backspace even when the field holds only the placeholder.
 */
package ru.pelraro.view.letterview;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CompoundAutoCompleteTextView")
public class CompoundAutoCompleteTextView extends AutoCompleteTextView {

    private static final Log log = Log.getLog(CompoundAutoCompleteTextView.class);

    public CompoundAutoCompleteTextView(final Context context) {
        this(context, null);
    }

    public CompoundAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public CompoundAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Only a field without a hint gets the placeholder. The cursor is put after it, at offset
        // 1, so the first backspace has a character to delete at index 0.
        if (TextUtils.isEmpty(getHint())) {
            log.d("Using invisible symbol");
            // zero-width space placeholder
            setText(String.valueOf('\u200b'));
            setSelection(1);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(@NotNull final EditorInfo outAttrs) {
        // The wrapper is created mutable and holds the view only through a weak reference, so the
        // connection does not keep the view alive.
        return new CustomInputConnectionWrapper(this, super.onCreateInputConnection(outAttrs), true);
    }

    private static class CustomInputConnectionWrapper extends InputConnectionWrapper {

        private final WeakReference<EditText> textRef;

        public CustomInputConnectionWrapper(final EditText editText,
                                            final InputConnection inputConnection, final boolean mutable) {
            super(inputConnection, mutable);
            textRef = new WeakReference<>(editText);
        }

        @Override
        public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
            log.d(String.format("CustomInputConnectionWrapper.deleteSurroundingText(%d, %d)", beforeLength, afterLength));
            // a single backspace is turned into a DEL key event
            if (beforeLength == 1 && afterLength == 0) {
                sendDownUpKeyEvent(KeyEvent.KEYCODE_DEL);
                return true;
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }

        private void sendDownUpKeyEvent(int keyCode) {
            log.d(String.format("CustomInputConnectionWrapper.sendDownUpKeyEventForBackwardCompatibility(%d)", keyCode));
            final EditText editText = textRef.get();
            // If the view has already been collected, nothing is dispatched, yet
            // deleteSurroundingText still returns true.
            if (editText == null) {
                return;
            }
            // Down and up share one down time so they form a single press; the up event gets a
            // fresh event time.
            long eventTime = SystemClock.uptimeMillis();
            editText.dispatchKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
            editText.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
        }
    }
}
