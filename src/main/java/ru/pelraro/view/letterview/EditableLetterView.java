/*
 * Turns text typed into an EditText into bubble views, which are children appended after the first
 * bubble index, and lets the user select and delete them from the keyboard. Text is committed on a
 * trailing separator, on Enter or on focus loss; it is normalized, split into RFC 822 addresses
 * where possible, and then handed to the subclass through createItem, hasBubbleFor,
 * createBubbleView and bindBubble. A zero-width space is kept at the start of the field so that a
 * delete at index 0 is seen as a text change. When the field is empty or holds only that
 * placeholder, the first backspace selects the last bubble and the second removes it. addEditText
 * must run before any of this, because every listener reads the editText field.
 */
package ru.pelraro.view.letterview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.util.log.Log;

public abstract class EditableLetterView<T> extends LetterView {

    private static final Log log = Log.getLog(EditableLetterView.class);

    /**
     * The selected bubble and the active flag are tracked separately: onDetachedFromWindow clears
     * only the flag, and isBubbleSelected reads only the flag.
     */
    private View selectedBubble;
    private boolean selectionActive;
    private OnNextKeyListener nextKeyListener;
    private OnChangeBubbleCountListener bubbleCountListener;
    private View.OnFocusChangeListener focusChangeListener;
    private EditText editText;
    @Nullable
    private RemoveOnTouchBubbleListener removeBubbleListener;
    @Nullable
    private OnSelectedBubbleListener selectedBubbleListener;
    private OnFirstCharDeletedListener firstCharDeletedListener;

    private final SimpleTextWatcher textWatcher = new SimpleTextWatcher();
    private final View.OnKeyListener keyListener = new EditKeyListener();

    /**
     * Installed on every bubble by resetBubble and removed while that bubble is selected, so a
     * click selects an unselected bubble. A bubble that is not a ViewGroup makes it throw.
     */
    private final View.OnClickListener bubbleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (!(view instanceof ViewGroup)) {
                throw new IllegalArgumentException(view + " must extends ViewGroup");
            }
            selectBubble((ViewGroup) view);
        }
    };

    /**
     * When focus is lost, pending text is committed. If Enter has already committed it, addBubble
     * has reset the field to the placeholder, which normalizes to empty, so nothing is added
     * twice.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (!hasFocus) {
                String value = editText.getText().toString().trim();
                value = textWatcher.normalizeText(value);
                if (!TextUtils.isEmpty(value)) {
                    addTypedText(value);
                }
            }
            // This wrapper replaces the EditText's own focus listener, so outside code must use
            // setFocusChangeListener rather than setting one on the EditText directly.
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(view, hasFocus);
            }
        }
    };

    public EditableLetterView(final Context context) {
        super(context);
    }

    public EditableLetterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableLetterView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Setting another key listener or focus listener on the EditText afterwards would replace
     * these and disable bubble handling.
     */
    @Override
    public void addEditText(final EditText editText) {
        super.addEditText(editText);
        this.editText = editText;
        editText.setOnKeyListener(keyListener);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(focusListener);
    }

    public void setNextKeyListener(OnNextKeyListener listener) {
        nextKeyListener = listener;
    }

    public void setBubbleCountListener(final OnChangeBubbleCountListener observer) {
        bubbleCountListener = observer;
    }

    public abstract boolean hasBubbleFor(@NotNull T i);

    /**
     * The field is reset to the placeholder even when the item is a duplicate. In that case no
     * view is added and the count listener is not called.
     */
    public void addBubble(@NotNull T i) {
        getEditText().setText(String.valueOf('\u200b'));
        getEditText().setSelection(1);
        if (!hasBubbleFor(i)) {
            final View child = createBubbleView();
            resetBubble(child);
            bindBubble(i, child);
            addView(child);
            if (bubbleCountListener != null) {
                bubbleCountListener.onBubbleCountChanged();
            }
        }
    }

    protected abstract View createBubbleView();

    protected abstract void bindBubble(T i, View child);

    @NotNull
    public abstract T createItem(String value);

    /**
     * Address parsing comes first; a single bubble for the whole value is made only when no token
     * carries an address.
     */
    private void addTypedText(String value) {
        if (!addAddresses(value)) {
            addBubbleForText(value);
        }
    }

    private void addBubbleForText(final String value) {
        addBubble(createItem(value));
    }

    boolean addAddresses(final String address) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
        boolean result = false;
        for (final Rfc822Token token : tokens) {
            if (token.getAddress() != null) {
                addBubbleForText(token.getAddress());
                result = true;
            }
        }
        return result;
    }

    public void removeBubble(View view) {
        resetNeighbourBubble(view);
        removeView(view);
        if (bubbleCountListener != null) {
            bubbleCountListener.onBubbleCountChanged();
        }
    }

    private void resetNeighbourBubble(View view) {
        // Example with the first bubble index 1 and bubbles at 1, 2 and 3: removing 1 resets 2,
        // and removing 3 resets 2. A single bubble at 1 resets nothing.
        final int index = indexOfChild(view);
        // With more than one bubble, removing the first also resets the next bubble; removing any
        // other also resets the previous one, if that index is a bubble.
        if (index == getFirstBubbleIndex() && getBubbleCount() >  1) {
            resetBubbleAt(index + 1);
        } else if (index != getFirstBubbleIndex()) {
            resetBubbleAt(index - 1);
        }
    }

    private void resetBubbleAt(final int index) {
        if (isBubbleAt(index)) {
            final View v = getChildAt(index);
            resetBubble(v);
        }
    }

    /**
     * Two presses are needed to delete: the first marks the last bubble as selected, and the next
     * removes it.
     */
    protected void handleBackspace() {
        if (isBubbleSelected()) {
            removeSelectedBubble(selectedBubble);
        } else {
            selectBubble((ViewGroup) getLastBubble());
        }
    }

    protected void selectBubble(ViewGroup bubble) {
        // A previously selected bubble gets its click listener back and loses its selected state,
        // so at most one bubble is shown selected.
        if (selectedBubble != null && selectedBubble != bubble) {
            resetBubble(selectedBubble);
        }
        selectedBubble = bubble;
        selectionActive = true;
        // Clicks on the selected bubble no longer reach bubbleClickListener until resetBubble
        // restores it.
        bubble.setOnClickListener(null);
        bubble.setSelected(true);
        notifyBubbleSelected(selectedBubble);
    }

    protected void deselectBubble(View view) {
        resetBubble(view);
        selectionActive = false;
        selectedBubble = null;
    }

    protected void resetBubble(View view) {
        view.setOnClickListener(bubbleClickListener);
        view.setSelected(false);
    }

    protected boolean isBubbleSelected() {
        return selectionActive;
    }

    protected View getSelectedBubble() {
        return selectedBubble;
    }

    @Override
    protected void onDetachedFromWindow() {
        // selectedBubble is kept, so a later selectBubble of another bubble still resets it.
        selectionActive = false;
        super.onDetachedFromWindow();
    }

    public View getLastBubble() {
        final int lastIndex = getChildCount() - 1;
        // Returns null when no child sits at or after the first bubble index.
        if (lastIndex < getFirstBubbleIndex()) {
            return null;
        }
        return getChildAt(lastIndex);
    }

    public SimpleTextWatcher getTextWatcher() {
        return textWatcher;
    }

    public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setFirstCharDeletedListener(final OnFirstCharDeletedListener listener) {
        firstCharDeletedListener = listener;
    }

    /**
     * Unlike a plain removeBubble, this fires the remove listener as well, after the count
     * listener.
     */
    protected void removeSelectedBubble(View view) {
        removeBubble(view);
        selectionActive = false;
        selectedBubble = null;
        notifyBubbleRemoved();
    }

    private void notifyBubbleRemoved() {
        if (removeBubbleListener != null) {
            removeBubbleListener.onRemoveBubble();
        }
    }

    private void notifyBubbleSelected(View v) {
        if (selectedBubbleListener != null) {
            selectedBubbleListener.onBubbleSelected(this, v);
        }
    }

    public void setRemoveBubbleListener(final RemoveOnTouchBubbleListener onTouchObserver) {
        removeBubbleListener = onTouchObserver;
    }

    public void setSelectedBubbleListener(final OnSelectedBubbleListener listener) {
        selectedBubbleListener = listener;
    }

    private class EditKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
            if (!(view instanceof EditText)) {
                throw new IllegalArgumentException(view + " must extends EditText");
            }
            final EditText text = (EditText) view;
            String value = text.getText().toString();
            value = value.trim();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        // Acts only when the child count differs from the first bubble index, that
                        // is, when bubbles exist, and when the field holds only the placeholder or
                        // nothing.
                        if (getChildCount() != getFirstBubbleIndex() &&
                                (editText.getText().toString().equals(String.valueOf('\u200b')) ||
                                        TextUtils.isEmpty(editText.getText().toString()))) {
                            handleBackspace();
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        value = textWatcher.normalizeText(value);
                        if (!TextUtils.isEmpty(value)) {
                            addTypedText(value);
                            if (nextKeyListener != null) {
                                nextKeyListener.onNextKey(EditableLetterView.this);
                            }
                            // Dropping focusability takes focus away from the field, which runs
                            // focusListener on already-cleared text. setFocusableInTouchMode(true)
                            // then makes it focusable again.
                            text.setFocusable(false);
                            text.setFocusableInTouchMode(true);
                            return true;
                        }
                        // Enter with no pending text only clears the selection, and the event is
                        // not consumed.
                        if (isBubbleSelected()) {
                            deselectBubble(getSelectedBubble());
                        }
                        break;
                }
            }
            return false;
        }
    }

    public class SimpleTextWatcher implements TextWatcher {

        private final Set<Character> separators;

        /**
         * These flags are set in beforeTextChanged and consumed in afterTextChanged of the same
         * edit. Each is cleared before setText, because setText runs this watcher again.
         */
        boolean needsPlaceholder = false;
        boolean needsPlaceholderRemoval = false;
        /**
         * The length seen by the previous onTextChanged; it is used to tell a growing insert from
         * a one-for-one replacement.
         */
        private int lastLength = 0;

        public SimpleTextWatcher() {
            Set<Character> tmp = new HashSet<Character>();
            tmp.add(';');
            tmp.add(',');
            tmp.add(' ');
            separators = Collections.unmodifiableSet(tmp);
        }

        private boolean isSeparatorAt(CharSequence s, int start) {
            final char ch = s.charAt(start);
            if (separators.contains(ch)) {
                final CharSequence sequence = s.subSequence(0, s.length() - 1);
                final String string = sequence.toString().trim();
                return start >= string.length();
            }
            return false;
        }

        private boolean isSingleCharInsert(int count, CharSequence s) {
            return count == 1 && s.length() > lastLength;
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            log.d("onTextChanged: s = " + s + " start = " + start
                    + " before = " +  before + " count = " + count);
            // A separator typed at the end commits everything before it; the separator itself is
            // dropped with the last character.
            if (isSingleCharInsert(count, s) && isSeparatorAt(s, start)) {
                String value = s.subSequence(0, s.length() - 1).toString().trim();
                String normalized = normalizeText(value);
                if (!TextUtils.isEmpty(normalized)) {
                    log.d("Email '" + value + "' should be wrapped in bubble");
                    addTypedText(normalized);
                }
            }
            lastLength = s.length();
        }

        private String stripLeadingSeparators(String value) {
            if (value.length() > 0) {
                char firstCharacter = value.charAt(0);
                if (separators.contains(firstCharacter)) {
                    return stripLeadingSeparators(value.substring(1, value.length()));
                }
            }
            return value;
        }

        public String normalizeText(final String value) {
            final String result = value.replace(String.valueOf('\u200b'), "").trim();
            return stripLeadingSeparators(result);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            log.d("beforeTextChanged: s = " + s + ", start = " + start + ", count = " + count + ", after = " + after);
            final String cur = editText.getText().toString();
            // A one-character delete at index 0 removes the placeholder. If the field held only
            // the placeholder, this is also treated as a backspace onto the last bubble.
            if (start == 0 && count == 1 && after == 0) {
                if (cur.length() == 1 && cur.charAt(0) == '\u200b' && !isBubbleSelected() && getLastBubble() != null) {
                    selectBubble((ViewGroup) getLastBubble());
                }
                needsPlaceholder = true;
            }
            // A one-character insert before index 0 of a non-empty field. The empty-field check
            // keeps the placeholder re-insert from afterTextChanged, which has this same shape,
            // from being undone.
            if (start == 0 && count == 0 && after == 1 && cur.length() != 0) {
                needsPlaceholderRemoval = true;
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // The placeholder is put back in front of whatever text remains, with the cursor after
            // it.
            if (needsPlaceholder) {
                needsPlaceholder = false;
                String value = String.valueOf('\u200b') + editText.getText().toString();
                editText.clearComposingText();
                editText.setText(value);
                editText.setSelection(1);
                if (firstCharDeletedListener != null) {
                    firstCharDeletedListener.onFirstCharDeleted();
                }
            } else if (needsPlaceholderRemoval) {
                needsPlaceholderRemoval = false;
                String value = editText.getText().toString().replace(String.valueOf('\u200b'), "");
                editText.clearComposingText();
                editText.setText(value);
                editText.setSelection(1);
            }
        }
    }

    /**
     * Called only from removeSelectedBubble, never from removeBubble alone.
     */
    public interface RemoveOnTouchBubbleListener {
        void onRemoveBubble();
    }

    public interface OnSelectedBubbleListener {
        void onBubbleSelected(View row, View bubble);
    }

    /**
     * Called after each bubble is added, skipping duplicates, and after each removeBubble.
     */
    public interface OnChangeBubbleCountListener {
        void onBubbleCountChanged();
    }

    public interface OnNextKeyListener {
        void onNextKey(View rowView);
    }

    public interface OnFirstCharDeletedListener {
        void onFirstCharDeleted();
    }

}
