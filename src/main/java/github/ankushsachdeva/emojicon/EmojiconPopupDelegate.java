/*
 * Links an emoji and sticker popup to an anchor view and an EmojiEditText. attach builds a themed
 * context and a fresh EmojiconsPopup, and wires inner listeners into it. Those listeners insert
 * smile or sticker text at the selection of whichever EditText has focus, send delete key events,
 * and forward dismiss and padding events. The setters must run before attach, because createPopup
 * reads the provider, loader and listener fields once when it builds the popup. show and dismiss
 * use pendingShow to remember a request made before a popup or window exists, and
 * PopupShownListener hears onShown and onHidden.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EmojiconPopupDelegate {
    private Context context;
    private View anchorView;
    private EmojiEditText editText;
    private InputMethodManager inputMethodManager;
    private EmojiconsPopup popup;
    /**
     * True while a show was requested but nothing could be displayed yet. isShowing reports it
     * when popup is null, and attach replays it.
     */
    private boolean pendingShow;

    private StickersProvider stickersProvider;
    private OnStickerInsertedListener stickerInsertedListener;
    private EmojiImageLoader imageLoader;
    /**
     * Created once and kept across attach calls, so one watcher instance follows the current edit
     * text.
     */
    private EmojiconHandler emojiconHandler = new EmojiconHandler();
    private EmojiconsPopup.OnSoftKeyboardOpenCloseListener softKeyboardListener;
    private EmojiTabChangeListener tabChangeListener;
    @Nullable
    private PopupShownListener popupShownListener;
    @Nullable
    private EmojiconsPopup.AdditionalPaddingListener additionalPaddingListener;

    public void setAdditionalPaddingListener(EmojiconsPopup.AdditionalPaddingListener additionalPaddingListener) {
        this.additionalPaddingListener = additionalPaddingListener;
    }

    public void setPopupShownListener(PopupShownListener popupShownListener) {
        this.popupShownListener = popupShownListener;
    }

    public void setEditText(EmojiEditText editText) {
        this.editText = editText;
    }

    public void setStickersProvider(StickersProvider stickersProvider) {
        this.stickersProvider = stickersProvider;
    }

    public void setImageLoader(EmojiImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setStickerInsertedListener(OnStickerInsertedListener stickerInsertedListener) {
        this.stickerInsertedListener = stickerInsertedListener;
    }

    public void setSoftKeyboardListener(EmojiconsPopup.OnSoftKeyboardOpenCloseListener softKeyboardListener) {
        this.softKeyboardListener = softKeyboardListener;
    }

    public void setTabChangeListener(EmojiTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * setEditText must be called first, because the watcher registration below dereferences
     * editText.
     */
    public void attach(View anchorView) {
        context = createThemedContext(anchorView.getContext());
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.anchorView = anchorView;
        emojiconHandler.setEditText(editText);
        // Removing before adding keeps a repeated attach from registering the same watcher twice.
        editText.removeTextChangedListener(emojiconHandler);
        editText.addTextChangedListener(emojiconHandler);
        // Any earlier popup is hidden and released before it is replaced, so a second attach
        // leaves no old window on screen.
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup.release();
        }
        createPopup(anchorView);
        if (pendingShow) {
            show();
        }
    }

    /**
     * initViews runs only after the provider and image loader are set, and finishSetup runs after
     * every listener is installed.
     */
    private void createPopup(View anchorView) {
        popup = new EmojiconsPopup(anchorView, context);
        popup.setStickersProvider(stickersProvider);
        popup.setImageLoader(imageLoader);
        popup.initViews();
        popup.setOnDismissListener(new DismissListener());
        // With no custom listener, the default KeyboardListener dismisses the popup whenever the
        // keyboard opens or closes.
        popup.setOnSoftKeyboardOpenCloseListener(softKeyboardListener != null ? softKeyboardListener : new KeyboardListener());
        popup.setOnSmileClickedListener(new SmileClickedListener());
        popup.setOnStickerClickedListener(new StickerClickedListener());
        popup.setOnBackspaceClickedListener(new BackspaceClickedListener());
        popup.setTabChangeListener(tabChangeListener);
        popup.setAdditionalPaddingListener(new MyAdditionalPaddingListener());
        popup.finishSetup();
    }

    /**
     * Reads emojiconPopupTheme from the anchor's theme and falls back to EmojiconDefaultTheme when
     * the attribute is absent. The TypedArray is recycled before wrapping.
     */
    private Context createThemedContext(Context context) {
        TypedArray attrs = context.obtainStyledAttributes(null, new int[]{R.attr.emojiconPopupTheme});
        int themeResId = attrs.getResourceId(0, R.style.EmojiconDefaultTheme);
        attrs.recycle();
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * Needs a live popup, so attach must have run and release must not have.
     */
    public void selectTab(TabType type) {
        popup.selectTab(type);
    }

    public List<StickersGroup> getStickersGroups() {
        return stickersProvider.getGroups();
    }

    /**
     * Linear scan over the provider's groups. TextUtils.equals treats two nulls as equal, so a
     * null id matches a group whose id is null.
     */
    public boolean containsGroup(String groupId) {
        for (StickersGroup group : stickersProvider.getGroups()) {
            if (TextUtils.equals(groupId, group.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A group's index in the provider list is used as the popup page number. The first match wins,
     * and an unknown id does nothing.
     */
    public void selectGroup(String id) {
        List<StickersGroup> groups = stickersProvider.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (TextUtils.equals(id, groups.get(i).getId())) {
                selectPage(i);
                break;
            }
        }
    }

    public void selectPage(int page) {
        popup.selectPage(page);
    }

    /**
     * dismiss runs while popup is still set, so listeners hear onHidden before the popup is
     * released. After this, show only marks a pending request until attach runs again.
     */
    public void release() {
        inputMethodManager = null;
        dismiss();
        if (popup != null) {
            popup.release();
            popup = null;
        }
        context = null;
        editText = null;
        anchorView = null;
    }

    /**
     * When no popup exists yet or it is already visible, the request is only recorded. The guard
     * fires onShown only on the first such call.
     */
    public void show() {
        if (popup == null || popup.isShowing()) {
            if (!pendingShow) {
                pendingShow = true;
                notifyShown();
            }
            return;
        }
        popup.setInitialTab(TabType.STICKERS);
        // A null window token means the anchor is not in a window yet, so PendingShowListener
        // calls show again once it attaches.
        if (anchorView.getWindowToken() != null) {
            // With the keyboard up the popup shows at once. Otherwise the edit text is focused
            // first and the pending variant is used.
            if (popup.isKeyboardOpen()) {
                popup.showAtBottom();
            } else {
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                popup.showAtBottomPending();
            }
            pendingShow = false;
            notifyShown();
        } else {
            anchorView.addOnAttachStateChangeListener(new PendingShowListener());
        }
    }

    /**
     * The keyboard listener is reinstalled on every dismiss, either the caller's or a new default
     * one.
     */
    public void dismiss() {
        if (popup != null) {
            popup.setOnSoftKeyboardOpenCloseListener(softKeyboardListener != null ? softKeyboardListener : new KeyboardListener());
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            notifyDismissed();
        } else if (pendingShow) {
            pendingShow = false;
            notifyDismissed();
        }
    }

    private void notifyShown() {
        if (popupShownListener != null) {
            popupShownListener.onShown();
        }
    }

    private void notifyDismissed() {
        if (popupShownListener != null) {
            popupShownListener.onHidden();
        }
    }

    /**
     * With a popup this reflects the real window state. Without one it reports the pending
     * request.
     */
    public boolean isShowing() {
        return popup != null ? popup.isShowing() : pendingShow;
    }

    /**
     * When hiding, it first tries to bring the soft keyboard back, then dismisses.
     */
    public void toggle() {
        if (isShowing()) {
            showKeyboard();
            dismiss();
        } else {
            show();
        }
    }

    private class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            notifyDismissed();
        }
    }

    /**
     * The target is whatever EditText has focus inside the anchor's hierarchy, not necessarily the
     * editText field. It returns null when there is no anchor or the focus is not an EditText.
     */
    @Nullable
    public EditText getFocusedEditText() {
        View focus = anchorView != null ? anchorView.findFocus() : null;
        if (focus instanceof EditText) {
            return (EditText) focus;
        }
        return null;
    }

    private class BackspaceClickedListener implements OnBackspaceClickedListener {
        @Override
        public void onBackspaceClicked(View v) {
            EditText editText = getFocusedEditText();
            if (editText != null) {
                // Action 0 is ACTION_DOWN. The soft-keyboard flags make the EditText treat this as
                // the keyboard's delete key, and EmojiconHandler then removes any image span it
                // touches.
                editText.dispatchKeyEvent(
                        new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            }
        }
    }

    private class SmileClickedListener implements OnEmojiconClickedListener<Smile> {
        @Override
        public void onEmojiconClicked(Smile smile) {
            EditText editText = getFocusedEditText();
            if (editText != null) {
                String emoji = smile.toString();
                // A selection index of -1 (no selection) is clamped to 0, and min/max handle
                // backward selections. For example, start 5 and end 2 replace the range 2..5.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
            }
        }
    }

    private class StickerClickedListener implements OnEmojiconClickedListener<Sticker> {
        @Override
        public void onEmojiconClicked(Sticker sticker) {
            EditText editText = getFocusedEditText();
            // Sticker text encodes the width and height, so stickers without a size are ignored.
            if (editText == null || sticker.getSize() == null) {
                return;
            }
            Editable editable = editText.getText();
            String stickerText = StickersReplacer.buildStickerText(
                    sticker.getId(), sticker.getSize().x, sticker.getSize().y);
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editable.replace(Math.min(start, end), Math.max(start, end), stickerText, 0, stickerText.length());

            // The listener is notified only after the text has been inserted.
            if (stickerInsertedListener != null) {
                stickerInsertedListener.onStickerInserted(sticker);
            }
        }
    }

    private class KeyboardListener implements EmojiconsPopup.OnSoftKeyboardOpenCloseListener {
        @Override
        public void onKeyboardOpen(int keyBoardHeight) {
            if (isShowing()) {
                dismiss();
            }
        }

        @Override
        public void onKeyboardClose() {
            dismiss();
        }
    }

    /**
     * The keyboard is reshown only if the popup says it was open before and an EditText has focus.
     * After release, popup is null, so the chain stops before it reaches the nulled
     * inputMethodManager.
     */
    private boolean showKeyboard() {
        EditText editText = getFocusedEditText();
        return popup != null && popup.wasKeyboardOpen() && editText != null
                && inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Removes the whole text under an image span when any part of it is deleted or replaced.
     */
    private static class EmojiconHandler implements TextWatcher {
        /**
         * Set by attach. The watcher reads spans from this view's editable, not from the callback
         * arguments.
         */
        private EditText editText;
        /**
         * Spans hit by the current change, collected in beforeTextChanged and handled in
         * afterTextChanged.
         */
        private final ArrayList<ImageSpan> pendingSpans = new ArrayList<>();

        EmojiconHandler() {
        }

        void setEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only changes that remove or replace characters matter. Pure insertions have count 0.
            if (count > 0) {
                int end = start + count;
                Editable editable = editText.getEditableText();
                for (ImageSpan span : editable.getSpans(start, end, ImageSpan.class)) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    // getSpans also returns spans that only touch the range, and this strict test
                    // drops them. For a span 3..5 and a deletion at 5 with count 1, spanEnd 5 >
                    // start 5 is false, so the span is kept.
                    if (spanStart < end && spanEnd > start) {
                        pendingSpans.add(span);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Editable editable = editText.getEditableText();
            // Iterates over a copy because the delete below re-enters this watcher, which can add
            // to pendingSpans.
            for (ImageSpan span : new ArrayList<>(pendingSpans)) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                editable.removeSpan(span);
                // Start and end are read before removal. A span already detached by a nested call
                // reports -1 for both, so nothing more is deleted.
                if (spanStart != spanEnd) {
                    editable.delete(spanStart, spanEnd);
                }
            }
            pendingSpans.clear();
        }
    }

    private class PendingShowListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            // One-shot: the listener unregisters itself on either attach or detach.
            v.removeOnAttachStateChangeListener(this);
            show();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
        }
    }

    /**
     * Reads the outer field at call time, so setAdditionalPaddingListener still takes effect after
     * the popup is built.
     */
    private class MyAdditionalPaddingListener implements EmojiconsPopup.AdditionalPaddingListener {
        @Override
        public void onAdditionalPaddingChanged(int paddingPx) {
            if (additionalPaddingListener != null) {
                additionalPaddingListener.onAdditionalPaddingChanged(paddingPx);
            }
        }
    }

    /**
     * Receives onShown when a show is performed or first recorded, and onHidden when the popup is
     * dismissed or a pending show is cancelled.
     */
    public interface PopupShownListener {
        void onShown();

        void onHidden();
    }
}
