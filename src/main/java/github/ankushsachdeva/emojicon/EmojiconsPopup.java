/*
 * Shows the emoji popup pinned to the window bottom and tracks the soft keyboard from the global
 * layout passes of the root view. Callers set the stickers provider and image loader, call
 * initViews to build both tabs in one frame, attach listeners, then call finishSetup to start
 * tracking. KeyboardLayoutListener keeps keyboardHeight and keyboardOpen current and completes a
 * pending show. showAtBottom and dismiss report the bottom padding through one listener, and
 * release undoes the tracking and drops the listeners.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup with the smiles and stickers tabs, laid over the soft keyboard at the bottom of the
 * window. It follows the keyboard through the layout of the root view: while the keyboard is open
 * the popup takes its height; shown without the keyboard, the popup asks for that much extra
 * padding at the bottom so the content stays visible above it.
 */
public class EmojiconsPopup extends PopupWindow {

    /**
     * A visible frame shorter than the window by more than this counts as an open keyboard.
     */
    private static final int KEYBOARD_THRESHOLD_DP = 100;
    /**
     * Popup height until the keyboard has been seen once.
     */
    private static final int DEFAULT_HEIGHT_DP = 260;

    /**
     * onKeyboardOpen fires once per opening, with the measured height in pixels; onKeyboardClose
     * fires once when the gap falls back under the threshold.
     */
    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    /**
     * Receives keyboardHeight when the popup is shown without the keyboard, and 0 when the
     * keyboard is under it or the popup is dismissed; only changes are reported.
     */
    public interface AdditionalPaddingListener {
        void onAdditionalPaddingChanged(int paddingPx);
    }

    private final View rootView;
    private final Context context;

    @Nullable
    private StickersProvider stickersProvider;
    @Nullable
    private EmojiImageLoader imageLoader;
    @Nullable
    private SmilesRecentsManager recentsManager;

    @Nullable
    private SmilesView smilesView;
    @Nullable
    private StickersView stickersView;
    private TabType currentTab = TabType.SMILES;

    @Nullable
    private OnSoftKeyboardOpenCloseListener keyboardListener;
    @Nullable
    private EmojiTabChangeListener tabChangeListener;
    @Nullable
    private AdditionalPaddingListener additionalPaddingListener;
    @Nullable
    private OnEmojiconClickedListener<Smile> smileClickedListener;

    /**
     * Starts at the default in pixels and then holds the last measured keyboard height, which is
     * kept after the keyboard closes so a later show without it uses the same height.
     */
    private int keyboardHeight;
    private boolean keyboardOpen;
    /**
     * Taken at each showAtBottom from keyboardOpen, so it reflects the moment of showing rather
     * than the present state.
     */
    private boolean wasKeyboardOpen;
    /**
     * Set by showAtBottomPending and cleared by showAtBottom and dismiss; while set, the next
     * layout that finds the keyboard shows the popup.
     */
    private boolean pendingOpen;
    private int additionalPadding;

    /**
     * Kept in a field so release can remove the same instance that finishSetup added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardLayoutListener();

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        this.context = context;
        // For example, at a density of 2.0 the 260 dp default becomes 520 px.
        keyboardHeight = dpToPx(DEFAULT_HEIGHT_DP);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(keyboardHeight);
    }

    public void setStickersProvider(@Nullable StickersProvider stickersProvider) {
        this.stickersProvider = stickersProvider;
    }

    public void setImageLoader(@Nullable EmojiImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Builds both tabs: the recent smiles first, then the smile groups, and one page per sticker
     * pack. Stickers and loader must be set before.
     */
    public void initViews() {
        // The manager is kept in a field so release can save the recents and the click handler
        // below can add to them.
        recentsManager = new SmilesRecentsManager(context);
        List<SmilesGroup> smileGroups = new ArrayList<>();
        // Added before the loaded groups, so the recent smiles are always page 0 of the smiles
        // tab.
        smileGroups.add(new RecentsSmilesGroup(recentsManager, R.drawable.ic_recent));
        smileGroups.addAll(SmileGroupsLoader.getInstance(context).getGroups());

        smilesView = new SmilesView(context);
        smilesView.setImageLoader(imageLoader);
        smilesView.setEmojiGroups(smileGroups);
        smilesView.setOnEmojiconClickedListener(new OnEmojiconClickedListener<Smile>() {
            @Override
            public void onEmojiconClicked(Smile smile) {
                // The smile is recorded as recent before the outer listener hears of it; that
                // listener is read at tap time, so it may be set before or after initViews.
                recentsManager.addRecent(smile);
                if (smileClickedListener != null) {
                    smileClickedListener.onEmojiconClicked(smile);
                }
            }
        });

        stickersView = new StickersView(context);
        stickersView.setImageLoader(imageLoader);
        // Without a provider, or when it returns null, the stickers tab gets an empty list of
        // pages.
        List<StickersGroup> stickerGroups = stickersProvider != null ? stickersProvider.getGroups() : null;
        stickersView.setEmojiGroups(stickerGroups != null ? stickerGroups : new ArrayList<StickersGroup>());

        // Both tabs share one frame; showTab makes one of them GONE, so only the selected tab
        // takes space.
        FrameLayout content = new FrameLayout(context);
        content.addView(smilesView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(stickersView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content);
        // Uses showTab rather than selectTab, so building the views does not notify the tab
        // listener.
        showTab(currentTab);
    }

    /**
     * Starts following the keyboard; call once everything is set.
     */
    public void finishSetup() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setOnSoftKeyboardOpenCloseListener(@Nullable OnSoftKeyboardOpenCloseListener listener) {
        this.keyboardListener = listener;
    }

    public void setOnSmileClickedListener(@Nullable OnEmojiconClickedListener<Smile> listener) {
        this.smileClickedListener = listener;
    }

    /**
     * Before initViews there is no stickers view and the listener is dropped, so this must be
     * called after it.
     */
    public void setOnStickerClickedListener(@Nullable OnEmojiconClickedListener<Sticker> listener) {
        if (stickersView != null) {
            stickersView.setOnEmojiconClickedListener(listener);
        }
    }

    /**
     * Same order rule: the backspace listener reaches only the views that initViews has already
     * built.
     */
    public void setOnBackspaceClickedListener(@Nullable OnBackspaceClickedListener listener) {
        if (smilesView != null) {
            smilesView.setOnBackspaceClickedListener(listener);
        }
        if (stickersView != null) {
            stickersView.setOnBackspaceClickedListener(listener);
        }
    }

    public void setTabChangeListener(@Nullable EmojiTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    public void setAdditionalPaddingListener(@Nullable AdditionalPaddingListener additionalPaddingListener) {
        this.additionalPaddingListener = additionalPaddingListener;
    }

    /**
     * The tab the popup opens with.
     */
    public void setInitialTab(TabType type) {
        // Before initViews this only records currentTab, which initViews then applies; the tab
        // listener is told in both cases.
        selectTab(type);
    }

    /**
     * Shows the tab and tells the tab listener.
     */
    public void selectTab(TabType type) {
        showTab(type);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(type);
        }
    }

    private void showTab(TabType type) {
        currentTab = type;
        if (smilesView != null) {
            smilesView.setVisibility(type == TabType.SMILES ? View.VISIBLE : View.GONE);
        }
        if (stickersView != null) {
            stickersView.setVisibility(type == TabType.STICKERS ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Selects the page of the current tab.
     */
    public void selectPage(int page) {
        // The index is applied to the visible tab's own pages; with no views yet, nothing happens.
        EmojiPopupRootView<?, ?> view = currentTab == TabType.STICKERS ? stickersView : smilesView;
        if (view != null) {
            view.selectPage(page);
        }
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /**
     * Whether the keyboard was open when the popup was last shown.
     */
    public boolean wasKeyboardOpen() {
        return wasKeyboardOpen;
    }

    /**
     * The height is applied again before showing, because the keyboard may have changed it since
     * the last show.
     */
    public void showAtBottom() {
        pendingOpen = false;
        wasKeyboardOpen = keyboardOpen;
        setHeight(keyboardHeight);
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // Over the keyboard no padding is needed; without it the content must move up by the
        // popup's height, for example 520 px at the default.
        setAdditionalPadding(keyboardOpen ? 0 : keyboardHeight);
    }

    /**
     * Shows the popup once the root view has been laid out again, over the keyboard if it opens
     * meanwhile.
     */
    public void showAtBottomPending() {
        // With the keyboard already measured the popup is shown at once; otherwise the show waits
        // for the queue to run the next layout pass.
        if (isKeyboardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
            // If a layout in the meantime finds the keyboard, onGlobalLayout shows the popup and
            // clears pendingOpen, so this task then does nothing.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the show was cancelled, already done, or the root view no
                    // longer has a window to anchor the popup to.
                    if (pendingOpen && !isShowing() && rootView.getWindowToken() != null) {
                        showAtBottom();
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Clearing the flag keeps a posted or layout-driven show from reopening the popup after it
        // was dismissed.
        pendingOpen = false;
        super.dismiss();
        // Reported after the window is gone, so the listener can drop the extra padding.
        setAdditionalPadding(0);
    }

    /**
     * Stops following the keyboard, keeps the recent smiles and drops every listener.
     */
    public void release() {
        // Tracking stops first, so no layout pass during the dismiss below can show the popup
        // again.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (isShowing()) {
            dismiss();
        }
        if (recentsManager != null) {
            // Recents are saved only when initViews has run, since the manager is created there.
            recentsManager.saveRecents();
        }
        keyboardListener = null;
        tabChangeListener = null;
        additionalPaddingListener = null;
        smileClickedListener = null;
        setOnDismissListener(null);
    }

    private void setAdditionalPadding(int padding) {
        // Repeated values are filtered, so the listener hears only real changes.
        if (additionalPadding != padding) {
            additionalPadding = padding;
            if (additionalPaddingListener != null) {
                additionalPaddingListener.onAdditionalPaddingChanged(padding);
            }
        }
    }

    private int dpToPx(int dp) {
        // Rounded to the nearest pixel: 100 dp at a density of 1.5 gives 150 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final Rect visibleFrame = new Rect();

        @Override
        public void onGlobalLayout() {
            // The visible frame ends above the keyboard, so the gap between its bottom and the
            // full root height is the keyboard's height.
            rootView.getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = rootView.getRootView().getHeight();
            int heightDifference = screenHeight - visibleFrame.bottom;
            // For example, a root height of 2000 px and a visible bottom of 1300 px give 700 px,
            // above the 200 px threshold at a density of 2.0, so it counts as a keyboard 700 px
            // high; a gap of 100 px stays under it and is ignored.
            if (heightDifference > dpToPx(KEYBOARD_THRESHOLD_DP)) {
                keyboardHeight = heightDifference;
                // The new height is stored even while the keyboard stays open, so a resized
                // keyboard is followed.
                setHeight(keyboardHeight);
                if (!keyboardOpen) {
                    keyboardOpen = true;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardOpen(keyboardHeight);
                    }
                }
                // A waiting show happens now, over the keyboard; a popup already shown only drops
                // its padding because the keyboard now fills the space under it.
                if (pendingOpen) {
                    showAtBottom();
                } else if (isShowing()) {
                    setAdditionalPadding(0);
                }
            } else if (keyboardOpen) {
                keyboardOpen = false;
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardClose();
                }
            }
        }
    }
}
