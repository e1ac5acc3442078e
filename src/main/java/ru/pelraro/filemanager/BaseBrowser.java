/*
 * Activity base that owns the selection list the browser fragments read and change through
 * BrowserSelectionInterface. onCreate fills the list from the saved state or from the launch
 * intent and reads the selection limit. setSelected applies the limit by dropping the oldest
 * items. Subclasses call initViews after setContentView to find the bars. The toolbar animator is
 * built lazily from those views, with the bottom bar as its secondary part. Registered update
 * listeners are attached to each bottom-bar animation when it is created. The content offsets are
 * worked out from where the bars are at the moment of the call.
 */
package ru.pelraro.filemanager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.filemanager.R;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.animation.ToolBarAnimatorImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

/**
 * Base of the browser screens: keeps the selection the fragments work on, the toolbar that hides
 * on scroll and the bottom bar with the selection summary and the action button.
 * <p>
 * The selection starts from the "EXT_SELECTED_ITEMS" extra. A positive "EXT_SELECTION_COUNT" extra
 * limits how many items may be selected; selecting one more then drops the earliest one.
 */
@LogConfig(logLevel = Level.V, logTag = "BaseBrowser")
public abstract class BaseBrowser<T> extends AppCompatActivity implements BrowserSelectionInterface<T>, BrowserCallbackInterface {

    private static final Log LOG = Log.getLog(BaseBrowser.class);

    /**
     * Kept in the order of selection, oldest first, because the limit drops items from index 0; it
     * is saved to the Bundle as a Serializable.
     */
    protected ArrayList<T> selectedItems = new ArrayList<>();

    /**
     * Zero or negative means no limit; 0 is also the value used when the extra is missing.
     */
    private int selectionLimit;
    @Nullable
    private ToolBarAnimator toolBarAnimator;
    @Nullable
    private ToolBarAnimator.InnerScrollListenerDelegate scrollListenerDelegate;
    /**
     * Listeners are copied into each animator when it is built, so a listener added later only
     * hears animations created after that.
     */
    private final Set<ValueAnimator.AnimatorUpdateListener> animationListeners = new HashSet<>();

    @Nullable
    private View toolbarView;
    @Nullable
    private View bottomBar;
    @Nullable
    private View actionButton;
    @Nullable
    private TextView selectionInfoView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionLimit = getIntent().getIntExtra("EXT_SELECTION_COUNT", 0);
        // The saved state wins over the intent, so after recreation the user's current selection
        // comes back and not the one the screen was started with.
        Serializable saved = savedInstanceState != null
                ? savedInstanceState.getSerializable("EXT_SELECTED_ITEMS")
                : getIntent().getSerializableExtra("EXT_SELECTED_ITEMS");
        // A missing or non-collection value is ignored; the element type is not checked by the
        // unchecked cast.
        if (saved instanceof Collection) {
            selectedItems.addAll((Collection<T>) saved);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXT_SELECTED_ITEMS", selectedItems);
    }

    /**
     * Finds the bars of the layout set with setContentView; the bottom bar is optional.
     */
    protected void initViews() {
        toolbarView = findViewById(R.id.toolbar);
        bottomBar = findViewById(R.id.bottom_bar);
        actionButton = findViewById(R.id.bottom_bar_action);
        selectionInfoView = findViewById(R.id.bottom_bar_text);
        // Before initViews the summary view was null and nothing was shown, so the summary is
        // drawn here for the first time.
        updateSelection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResId = getMenuResId();
        // When the resource id is 0 nothing is inflated, but the toolbar menu is still created.
        if (menuResId != 0) {
            getMenuInflater().inflate(menuResId, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu of the toolbar; 0 for none.
     */
    @MenuRes
    protected int getMenuResId() {
        return 0;
    }

    /**
     * The view the browser fragments are shown in.
     */
    @IdRes
    protected int getContainerViewId() {
        return R.id.fragment_container;
    }

    /**
     * The view the toolbar slides over.
     */
    @IdRes
    protected int getToolBarViewId() {
        // By default the toolbar slides over the fragment container.
        return getContainerViewId();
    }

    /**
     * Total size of the selected files in bytes.
     */
    protected abstract long getSelectedSize();

    public boolean isSelectionUnlimited() {
        return selectionLimit <= 0;
    }

    @Override
    public boolean isSelected(T item) {
        return selectedItems.contains(item);
    }

    @Override
    public void setSelected(T item, boolean selected) {
        if (selected) {
            // An item that is already selected is not added again, so each item appears at most
            // once.
            if (selectedItems.contains(item)) {
                return;
            }
            // For example, with limit 2 and the selection [a, b], selecting c removes a and then
            // adds c, giving [b, c]. The isEmpty check ends the loop even if the limit would need
            // more.
            while (!isSelectionUnlimited() && selectedItems.size() >= selectionLimit && !selectedItems.isEmpty()) {
                selectedItems.remove(0);
            }
            selectedItems.add(item);
        } else {
            // Removes the first element that equals the item, so items need a matching equals.
            selectedItems.remove(item);
        }
    }

    @Override
    public Collection<T> getSelectedItems() {
        // Returns the live list and not a copy, so changes made by a caller change the selection
        // itself.
        return selectedItems;
    }

    /**
     * Shows how many items are selected and their total size; the summary is hidden while nothing
     * is selected.
     */
    @Override
    public void updateSelection() {
        if (selectionInfoView != null) {
            if (selectedItems.isEmpty()) {
                selectionInfoView.setVisibility(View.GONE);
            } else {
                selectionInfoView.setVisibility(View.VISIBLE);
                // For 3 items the text is "3, " followed by the formatted total size from
                // getSelectedSize.
                selectionInfoView.setText(selectedItems.size() + ", " + FileUtils.formatFileSize(this, getSelectedSize()));
            }
        }
    }

    @Override
    public void setActionListener(View.OnClickListener listener) {
        if (actionButton != null) {
            actionButton.setOnClickListener(listener);
        }
    }

    @Override
    public void setActionEnabled(boolean enabled) {
        if (actionButton != null) {
            actionButton.setEnabled(enabled);
        }
    }

    /**
     * Created on first use, once the views of the content layout exist. The toolbar is the
     * primary part, the bottom bar the secondary one.
     */
    public ToolBarAnimator getToolBarAnimator() {
        if (toolBarAnimator == null) {
            // If initViews has not run, the toolbar is looked up directly; the animations last as
            // long as the system's short animation time.
            toolBarAnimator = ToolBarAnimatorImpl.create(findViewById(getToolBarViewId()), toolbarView != null ? toolbarView : findViewById(R.id.toolbar),
                    getResources().getInteger(android.R.integer.config_shortAnimTime));
            if (bottomBar != null) {
                // The bottom bar is attached only when the animator is first built, and it is
                // cached after that. Call this after initViews, or the bottom bar will never move
                // with the toolbar.
                toolBarAnimator.addSecondaryAction(new BottomBarAction(bottomBar));
            }
        }
        return toolBarAnimator;
    }

    /**
     * Shows both bars on scroll up and hides them on scroll down, as long as all rules pass.
     */
    public ToolBarAnimator.InnerScrollListenerDelegate getScrollListenerDelegate() {
        if (scrollListenerDelegate == null) {
            scrollListenerDelegate = new ToolBarAnimator.InnerScrollListenerDelegateImpl() {
                @Override
                public void setVisible(boolean show) {
                    // The same value goes to both bars, so they always show or hide together.
                    getToolBarAnimator().setShown(show, show);
                }
            };
        }
        return scrollListenerDelegate;
    }

    /**
     * The listener hears every frame of the bar animations.
     */
    public void addAnimationListener(ValueAnimator.AnimatorUpdateListener listener) {
        animationListeners.add(listener);
    }

    public void removeAnimationListener(ValueAnimator.AnimatorUpdateListener listener) {
        animationListeners.remove(listener);
    }

    /**
     * Height of the part of the toolbar that covers the content.
     */
    public int getContentTopOffset() {
        View toolbar = toolbarView;
        if (toolbar == null) {
            return 0;
        }
        // For example, a 56 px toolbar at y = -40 covers 16 px; at y = -56 or higher up it covers
        // 0, because the result never goes below zero.
        return Math.max(0, Math.round(toolbar.getY()) + toolbar.getHeight());
    }

    /**
     * Height of the part of the bottom bar that covers the content.
     */
    public int getContentBottomOffset() {
        View bar = bottomBar;
        // A bar that is gone or not attached to a parent covers nothing.
        if (bar == null || bar.getVisibility() == View.GONE || bar.getParent() == null) {
            return 0;
        }
        int parentHeight = ((View) bar.getParent()).getHeight();
        // For example, with a parent 1000 px high and the bar at y = 900 the offset is 100; once
        // the bar has slid to y = 1000 it is 0.
        return Math.max(0, parentHeight - Math.round(bar.getY()));
    }

    /**
     * Slides the bottom bar below the screen edge and back.
     */
    private class BottomBarAction implements ToolBarAnimator.ViewAction {
        private final View bar;

        BottomBarAction(View bar) {
            this.bar = bar;
        }

        @NotNull
        @Override
        public Animator createShowAnimator(int duration) {
            // Starting from the current translation lets a hide that is reversed partway continue
            // from where it is, without a jump.
            return withListeners(ObjectAnimator.ofFloat(bar, "translationY", bar.getTranslationY(), 0f), duration);
        }

        @NotNull
        @Override
        public Animator createHideAnimator(int duration) {
            // Moving down by its own height puts the bar just outside the bottom edge of its
            // parent.
            return withListeners(ObjectAnimator.ofFloat(bar, "translationY", bar.getTranslationY(), bar.getHeight()), duration);
        }

        private Animator withListeners(ObjectAnimator animator, int duration) {
            animator.setDuration(duration);
            for (ValueAnimator.AnimatorUpdateListener listener : animationListeners) {
                animator.addUpdateListener(listener);
            }
            return animator;
        }
    }

    /**
     * Lets the bars hide only while the list is longer than the screen, so a short list never
     * loses its bars.
     */
    public static class BottomBarShowRule implements ToolBarAnimator.ShowRule {
        @NonNull
        private final LinearLayoutManager layoutManager;
        @NonNull
        private final RecyclerView.Adapter<?> adapter;

        public BottomBarShowRule(@NonNull LinearLayoutManager layoutManager, @NonNull RecyclerView.Adapter<?> adapter) {
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        @Override
        public boolean isSatisfied() {
            int count = adapter.getItemCount();
            // An empty list never lets the bars hide.
            if (count == 0) {
                return false;
            }
            // For example, with 10 items, if items 0 to 9 are all fully visible the whole list
            // fits and the rule fails, so the bars stay shown.
            return layoutManager.findFirstCompletelyVisibleItemPosition() > 0
                    || layoutManager.findLastCompletelyVisibleItemPosition() < count - 1;
        }
    }
}
