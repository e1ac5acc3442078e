/*
 * A mass-operations toolbar whose inflated container shows either a title text or a main button,
 * plus menu entries that each run a ContentEntry command against the registered ActionsCallback.
 * Its content is rebuilt through resetInterface, which clears the menu and returns an
 * InterfaceBuilder that fills it again. Showing and hiding go through a HiddenViewDelegate, and
 * setup decides between the two: it applies a configuration, registers the bottom-bar bridge with
 * a ToolBarAnimator, or unregisters it. setExtraDataSupplier must run before setConfiguration,
 * because the configurator exists only after that call.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.config.translations.TextSetterCompat;
import ru.pelraro.ui.fragments.view.toolbar.BottomBarAnimatorBridge;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ContentEntry;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolBarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarConfiguration;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.util.TagsInjector;

public class MassOperationsToolBar extends Toolbar implements HiddenViewDelegate.PositionableAndHiddenView {
    /**
     * Stays null until setExtraDataSupplier runs, and while it is null setConfiguration does
     * nothing.
     */
    private MassOperationsToolBarConfigurator massOperationsConfigurator;
    /**
     * Kept so setExtraDataSupplier can build a configurator after construction.
     */
    private Context context;
    /**
     * The title and the main button share the inflated container, and each InterfaceBuilder setter
     * makes one of them VISIBLE and the other GONE.
     */
    private TextView unreadText;
    private TextView mainButton;
    /**
     * Created in the constructor before init, because init registers an animator listener on it.
     */
    private final HiddenViewDelegate hiddenViewDelegate;

    /**
     * Checked for null at every use, so menu clicks, main-button clicks and overflow notifications
     * are dropped while no callback is set.
     */
    @Nullable
    private ActionsCallback actionsCallback;
    /**
     * Registered with a ToolBarAnimator as a primary action in setup, and removed again in
     * setAnimator or in the hide branch of setup.
     */
    private BottomBarAnimatorBridge bottomBarAnimatorBridge = new BottomBarAnimatorBridge(this);

    public MassOperationsToolBar(Context context) {
        this(context, null);
    }

    public MassOperationsToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The delegate must read its attributes before init, since init adds a listener to it and
     * later layout passes update its animation.
     */
    public MassOperationsToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        hiddenViewDelegate = new HiddenViewDelegate(this, context);
        hiddenViewDelegate.readAttributes(attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Clears any navigation icon the Toolbar would otherwise show.
        setNavigationIcon(null);
        inflateMainContainer();
        setupAnimatorListener();
        tintBackground();
    }

    private void setupAnimatorListener() {
        hiddenViewDelegate.addListener(new HiddenViewDelegate.ToolBarAnimatorListener() {

            // Reports onBarShown only once the show animation has finished; the end of a hide is
            // ignored.
            @Override
            public void onShowEnd() {
                if (actionsCallback != null) {
                    actionsCallback.onBarShown();
                }
            }

            @Override
            public void onHideEnd() {

            }
        });
    }

    /**
     * Builds a new configurator on every call, so a later supplier replaces the earlier one; a
     * null supplier still yields a configurator.
     */
    @Override
    public void setExtraDataSupplier(@Nullable MassOperationsToolBarConfigurator.ExtraDataSupplier extraDataSupplier) {
        massOperationsConfigurator = new MassOperationsToolBarConfigurator(context, extraDataSupplier);
    }

    /**
     * The numbered actions are not called here directly: each ContentEntry command calls one of
     * them on the callback, while onOverflowClicked and onBarShown come from this toolbar itself.
     */
    public interface ActionsCallback {

        void onFirstAction();

        void onSecondAction();

        void onThirdAction();

        void onFourthAction();

        void onFifthAction();

        void onSixthAction();

        void onSeventhAction();

        void onOverflowClicked();

        void onBarShown();

    }

    @Override
    public void setActionsCallback(@Nullable ActionsCallback callback) {
        this.actionsCallback = callback;
    }

    /**
     * Hides the bar and detaches the bridge from the given animator without registering anything,
     * the same steps as the hide branch of setup.
     */
    @Override
    public void setAnimator(ToolBarAnimator animator){
        hide();
        if (bottomBarAnimatorBridge != null) {
            bottomBarAnimatorBridge.clearAnimated();
            if (animator != null) {
                animator.removeAction(bottomBarAnimatorBridge);
            }
        }
    }

    /**
     * Mutating gives this view its own drawable state, so later recoloring of the background does
     * not affect other users of the same drawable.
     */
    private void tintBackground() {
        if (getBackground() != null) {
            setBackground(getBackground().mutate());
        }
    }

    private void inflateMainContainer() {
        // The layout is inflated without a parent, so no layout params come from the XML root;
        // they are set by hand to wrap width and match height before the view is added.
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.meta_thread_toolbar_main_container, null);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        unreadText = (TextView) container.findViewById(R.id.unread_text);
        mainButton = (TextView) container.findViewById(R.id.main_button);
        addView(container);
    }

    /**
     * A bottom configuration gets the disabled contrast color for the main button and any other
     * gets the primary contrast color; the overflow icon is mutated before tinting so the tint
     * stays on this toolbar.
     */
    public void applyColors(ToolbarConfiguration toolbarConfiguration) {
        setToolbarBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_bg_toolbar));
        if (toolbarConfiguration.isBottom()) {
            mainButton.setTextColor(ContextCompat.getColor(getContext(), R.color.contrast_primary_disabled));
        } else {
            mainButton.setTextColor(ContextCompat.getColor(getContext(), R.color.contrast_primary));
        }
        unreadText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_secondary));
        Drawable overflowDrawable = getOverflowIcon();
        if (overflowDrawable != null) {
            overflowDrawable.mutate().setTint(ContextCompat.getColor(getContext(), R.color.contrast_primary));
        }
    }

    /**
     * For a layered background only the layer with id background is recolored, and the color is
     * first recorded through TagsInjector under toolbar_background_color_tag; if that layer is
     * missing nothing changes, and any other background is replaced by a plain color.
     */
    private void setToolbarBackgroundColor(@ColorInt int toolbarBackgroundColor) {
        if (getBackground() instanceof LayerDrawable){
            LayerDrawable layerDrawable = (LayerDrawable) getBackground();
            GradientDrawable backgroundDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
            if (backgroundDrawable != null) {
                new TagsInjector().inject(this, R.id.toolbar_background_color_tag, toolbarBackgroundColor);
                backgroundDrawable.setColor(toolbarBackgroundColor);
            }
        } else {
            setBackgroundColor(toolbarBackgroundColor);
        }
    }

    /**
     * Obtained from resetInterface. setTitle, setMainButton and setDisabledMainButton overwrite
     * each other, so the last call wins, while addMenuEntry appends an item each time; every
     * method returns the builder for chaining.
     */
    public class InterfaceBuilder {

        public InterfaceBuilder setTitle(@NonNull String s) {
            unreadText.setText(s);
            unreadText.setVisibility(VISIBLE);
            mainButton.setVisibility(GONE);
            return this;
        }

        /**
         * Enabled variant: the click listener runs the entry's command, unlike
         * setDisabledMainButton, which removes the listener.
         */
        public InterfaceBuilder setMainButton(ContentEntry entry) {
            unreadText.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
            mainButton.setEnabled(true);
            TextSetterCompat.setText(mainButton, entry.getTitle());
            mainButton.setOnClickListener(new MainTextClickListener(entry));
            return this;
        }

        public InterfaceBuilder setDisabledMainButton(ContentEntry entry) {
            unreadText.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
            mainButton.setEnabled(false);
            TextSetterCompat.setText(mainButton, entry.getTitle());
            mainButton.setOnClickListener(null);
            return this;
        }

        /**
         * The disabled flag is inverted into setEnabled, so passing true adds a greyed-out item
         * that still carries its click listener.
         */
        public InterfaceBuilder addMenuEntry(ContentEntry entry, boolean disabled) {
            MenuItem item = getMenu().add(entry.getTitle());
            item.setOnMenuItemClickListener(new ToolbarMenuItemClickListener(entry));
            item.setEnabled(!disabled);
            return this;
        }

        private class ToolbarMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

            private final ContentEntry entry;

            ToolbarMenuItemClickListener(ContentEntry entry) {
                this.entry = entry;
            }

            /**
             * Returns true even when no callback is set, so the click counts as handled either
             * way.
             */
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (actionsCallback != null) {
                    entry.getCommand().execute(actionsCallback);
                }
                return true;
            }

        }

        private class MainTextClickListener implements View.OnClickListener {

            private final ContentEntry entry;

            MainTextClickListener(ContentEntry entry) {
                this.entry = entry;
            }

            @Override
            public void onClick(View view) {
                if (actionsCallback != null) {
                    entry.getCommand().execute(actionsCallback);
                }
            }
        }

    }

    /**
     * Only the menu is cleared; the title and the main button keep their current state until the
     * returned builder changes them.
     */
    public InterfaceBuilder resetInterface() {
        getMenu().clear();
        return new InterfaceBuilder();
    }

    @Override
    public void hide() {
        hiddenViewDelegate.hide();
    }

    /**
     * The bar is configured and shown only when showBottomBar holds and at least one kind of
     * action exists; for example, showBottomBar true, primary false and secondary true takes the
     * first branch, while showBottomBar false always hides and unregisters.
     */
    @Override
    public void setup(ToolBarAnimator animator,
                      boolean showBottomBar,
                      boolean hasPrimaryActions,
                      boolean hasSecondaryActions,
                      final ToolbarConfiguration toolbarConfiguration){
        if (showBottomBar && (hasPrimaryActions || hasSecondaryActions)) {
            setConfiguration(toolbarConfiguration);
            if (animator != null) {
                animator.addPrimaryAction(bottomBarAnimatorBridge);
            }
            // Calls show only when the bridge is not marked as animated.
            if (!bottomBarAnimatorBridge.isAnimated()) {
                show();
            }
        } else {
            hide();
            if (bottomBarAnimatorBridge != null) {
                bottomBarAnimatorBridge.clearAnimated();
                if (animator != null) {
                    animator.removeAction(bottomBarAnimatorBridge);
                }
            }
        }
    }

    @Override
    public void setConfiguration(ToolbarConfiguration toolbarConfiguration){
        if (massOperationsConfigurator != null) {
            massOperationsConfigurator.apply(this, toolbarConfiguration);
        }
    }

    @Override
    public void show() {
        hiddenViewDelegate.show();
    }

    /**
     * Runs after every layout pass, so the delegate's animation is updated and an action menu view
     * that appears in a later layout also gets the overflow listener.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {
            hiddenViewDelegate.updateAnimation();
            attachOverflowListener();
        }
    }

    /**
     * One shared instance is attached on every layout; it opens the overflow menu first and then
     * tells the callback.
     */
    private final OnClickListener overflowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showOverflowMenu();
            if (actionsCallback != null) {
                actionsCallback.onOverflowClicked();
            }
        }
    };

    /**
     * Only the first ActionMenuView among the children is handled, and the loop stops there even
     * when that view has no children yet.
     */
    private void attachOverflowListener() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView) {
                ActionMenuView view = (ActionMenuView) getChildAt(i);
                // the first child of the menu view is treated as the overflow button
                if (view.getChildCount() > 0) {
                    view.getChildAt(0).setOnClickListener(overflowClickListener);
                }
                break;
            }
        }
    }

}
