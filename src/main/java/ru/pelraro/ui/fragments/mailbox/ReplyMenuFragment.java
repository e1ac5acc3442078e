/*
 * Shows reply, reply-all and forward as a floating action menu and ties its motion to the host's
 * toolbar animator. onCreateView inflates the layout and builds the main, forward and reply
 * buttons into the menu. onResume updates their content and registers a FloatingMenuAction with
 * the toolbar animator, and onStop removes it again. Expanding the menu fades the anchor view from
 * the host's menu interface to a configured transparency, and collapsing plays the fade back; each
 * change also constructs an ExpandedMenuState or CollapsedMenuState for this fragment. The
 * presenter sets the flags isReplyAllEnabled and isActionsVisible, and showMenu applies them.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.my.mail.R;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.ui.ReplyMenuPresenter;
import ru.pelraro.ui.ToolbarAnimatorFactory;
import ru.pelraro.ui.fragments.view.TransparencyLayerTypeProperty;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.utils.TypeFaceUtil;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ReplyMenuFragment", logLevel = Level.D)
public class ReplyMenuFragment extends BaseReplyMenuFragment implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener, ReplyMenuPresenter.View {

    private static final Log logger = Log.getLog(ReplyMenuFragment.class);
    /**
     * Built lazily on the first expand and reused afterwards; a collapse reverses it only once it
     * exists.
     */
    private ObjectAnimator expandAnimator;
    private View rootView;
    private FloatingActionsMenu floatingMenu;
    private MainActionButton mainButton;
    private FloatingActionButton forwardButton;
    private FloatingActionButton replyButton;
    private FloatingMenuAction menuAction;
    /**
     * Set through setForwardEnabled; showMenu shows the small reply button only while this flag
     * and isReplyAllAvailable() are both true.
     */
    private boolean isActionsVisible = true;
    /**
     * Set through setReplyEnabled; when false, showMenu disables the main button, hides its stroke
     * and collapses an open menu.
     */
    private boolean isReplyAllEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root is kept in a field because initButtons looks the menu up in it and
        // FloatingMenuAction reads its translation.
        rootView = inflater.inflate(R.layout.reply_menu_fragment, null);
        initButtons();
        // The menu starts collapsed; the same kind of state object is created again on every
        // collapse in onMenuCollapsed.
        new CollapsedMenuState(this);
        return rootView;
    }

    @Override
    public void addButtonView(View button) {
        // Views that are not FloatingActionButton are ignored without any error.
        if (button instanceof FloatingActionButton) {
            floatingMenu.addButton((FloatingActionButton) button);
        }
    }

    private void initButtons() {
        mainButton = new MainActionButton(getActivity());
        replyButton = new ReplyActionButton(getActivity());
        forwardButton = new ForwardActionButton(getActivity());
        floatingMenu = (FloatingActionsMenu) rootView.findViewById(R.id.floating_menu);
        // Registers this fragment for the menu's expand and collapse callbacks, onMenuExpanded()
        // and onMenuCollapsed() below.
        floatingMenu.setOnFloatingActionsMenuUpdateListener(this);
        // Buttons are added in the order main, forward, reply.
        floatingMenu.addButton(mainButton);
        floatingMenu.addButton(forwardButton);
        floatingMenu.addButton(replyButton);
        // With saving disabled, the view system does not store the menu's expanded state, so a
        // recreated menu starts collapsed.
        floatingMenu.setSaveEnabled(false);
        // Runs after the buttons are added; each label is read from the button's R.id.fab_label
        // tag, and the font is skipped when that tag is missing.
        applyLabelFont(mainButton, Fonts.FONT_ROBOTO_MEDIUM);
        applyLabelFont(forwardButton, Fonts.FONT_ROBOTO_MEDIUM);
        applyLabelFont(replyButton, Fonts.FONT_ROBOTO_MEDIUM);
    }

    @Override
    public void onResume() {
        super.onResume();
        // showMenu applies the current flags to the buttons, then refreshMenu hands the toolbar
        // animator the menu action.
        showMenu();
        refreshMenu();
    }

    @Override
    @NotNull
    public Mode getMode() {
        return Mode.FLOATING_ACTION_BUTTON;
    }

    @Override
    public void refreshMenu() {
        // The host activity must implement ToolbarAnimatorFactory or this cast throws; a null
        // activity passes the cast and is caught by the check below.
        ToolbarAnimatorFactory toolbarAnimator = ((ToolbarAnimatorFactory) getActivity());
        if (isAdded() && toolbarAnimator != null) {
            ToolBarAnimator animator = toolbarAnimator.getToolBarAnimator();
            if (animator != null) {
                // getMenuAction returns the same instance until onStop clears it, so repeated
                // resumes between stops register one object.
                animator.addSecondaryAction(getMenuAction());
            }
        }
    }

    private FloatingMenuAction getMenuAction() {
        if (menuAction == null) {
            menuAction = new FloatingMenuAction(getResources());
        }
        return menuAction;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the action only if one was created; clearing the field makes the next
        // refreshMenu build a fresh one.
        if (menuAction != null) {
            ((ToolbarAnimatorFactory) getActivity()).getToolBarAnimator().removeAction(menuAction);
            menuAction = null;
        }
    }

    @Override
    protected boolean isReplyAllAvailable() {
        // This menu always offers reply-all; ReplyMessageMenuFragment overrides this to depend on
        // the shown message.
        return true;
    }

    @Override
    public void showMenu() {
        // Skipped while the fragment is detached or before the view is created.
        if (isAdded() && getFloatingMenu() != null) {

            logger.d("updateActions() hasReplyAllAction() = " + isReplyAllAvailable());

            // For example, with reply-all available and actions visible the button is VISIBLE; if
            // either is false it becomes GONE, so it takes no space in the menu.
            getReplyButton().setVisibility(isReplyAllAvailable() && isActionsVisible() ? View.VISIBLE : View.GONE);

            // This local shadows the replyButton field but holds the main button.
            MainActionButton replyButton = getMainButton();
            // updateContent reads isReplyAllAvailable again, so the main title, tag and icon
            // switch between reply-all and reply-to-sender as the message changes.
            replyButton.updateContent();
            // Collapses only when reply-all is disabled and the menu is open, so a disabled main
            // button never leaves its actions expanded.
            if (!isReplyAllEnabled() && getFloatingMenu().isExpanded()) {
                logger.d("updateActions() getFloatingMenu().collapse()");
                getFloatingMenu().collapse();
            }

            replyButton.setStrokeVisible(isReplyAllEnabled());
            replyButton.setEnabled(isReplyAllEnabled());

        }
    }

    protected boolean isReplyAllEnabled() {
        return isReplyAllEnabled;
    }

    @Override
    public void hideMenu() {
        if (floatingMenu != null) {
            floatingMenu.collapse();
        }
    }

    private void applyLabelFont(FloatingActionButton fab, Fonts font) {
        TextView textView = (TextView) fab.getTag(R.id.fab_label);
        if (textView != null) {
            // The font path is "fonts/" followed by the file name FontTextView gives for the font.
            textView.setTypeface(TypeFaceUtil.getTypeface(getActivity(), "fonts/" + FontTextView.getFontFileName(font)));
        }
    }

    private ObjectAnimator createExpandAnimator(View rootView) {
        Resources resources = rootView.getContext().getResources();
        // Worked example: a resource value of 40 gives 1.0f * 40 / 100 = 0.4f; multiplying by 1.0f
        // first keeps the division in floating point, where 40 / 100 in int would be 0.
        int alpha = resources.getInteger(R.integer.fab_background_transparency_percent);
        float alphaAsFloat = 1.0f * alpha / 100;
        // Fades linearly from fully opaque 1.0 down to that fraction over 100 ms; reverse() later
        // runs from the fraction back to 1.0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, new TransparencyLayerTypeProperty(), 1.0f, alphaAsFloat);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(100);
        return animator;
    }

    @Override
    public void onMenuExpanded() {
        logger.d("onMenuExpandStarted()");
        View rootView = getAnchorView();
        if (rootView != null) {
            if (expandAnimator == null) {
                expandAnimator = createExpandAnimator(rootView);
            }
            // The target is set on every expand because getAnchorView may return a different view
            // from the one the animator was built with.
            expandAnimator.setTarget(rootView);
            expandAnimator.start();
        }
        new ExpandedMenuState(this);
    }

    private View getAnchorView() {
        return getMenuInterface().getMenuView();
    }

    /**
     * Runs showMenu again once expansion has finished, so the buttons reflect the current flags.
     */
    public void onMenuExpandEnded() {
        logger.d("onMenuExpandEnded()");
        showMenu();
        logger.d("onMenuExpandEnded() mForwardActionButton.getAlpha() = " + forwardButton.getAlpha());
    }

    @Override
    public void onMenuCollapsed() {
        logger.d("onMenuCollapseStarted()");
        View rootView = getAnchorView();
        // If the menu collapses before it has ever expanded, no animator exists and no fade is
        // played.
        if (rootView != null && expandAnimator != null) {
            expandAnimator.setTarget(rootView);
            expandAnimator.reverse();
        }
        new CollapsedMenuState(this);
    }

    /**
     * Same as onMenuExpandEnded, for the end of a collapse.
     */
    public void onMenuCollapseEnded() {
        logger.d("onMenuCollapseEnded()");
        showMenu();
        logger.d("onMenuCollapseEnded() mForwardActionButton.getAlpha() = " + forwardButton.getAlpha());
    }

    public FloatingActionsMenu getFloatingMenu() {
        return floatingMenu;
    }

    public MainActionButton getMainButton() {
        return mainButton;
    }

    public FloatingActionButton getForwardButton() {
        return forwardButton;
    }

    public FloatingActionButton getReplyButton() {
        return replyButton;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void setReplyEnabled(boolean isEnabled) {
        this.isReplyAllEnabled = isEnabled;
    }

    @Override
    public void setMenuVisibility(boolean showMenu) {
        // Before onCreateView there is no main button, and the call does nothing.
        if (mainButton != null) {
            mainButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isMenuExpanded() {
        // Reads the expanded state directly from the menu view.
        return getFloatingMenu().isExpanded();
    }

    private boolean isActionsVisible() {
        return isActionsVisible;
    }

    @Override
    public void setForwardEnabled(boolean isEnabled) {
        this.isActionsVisible = isEnabled;
    }

    @LogConfig(logTag = "FloatingMenuAction", logLevel = Level.D)
    public class FloatingMenuAction implements ToolBarAnimator.ViewAction {

        /**
         * Pixel size of reply_menu_margin, read once when the action is created.
         */
        final private int margin;

        public FloatingMenuAction(Resources resources) {
            super();
            margin = resources.getDimensionPixelSize(R.dimen.reply_menu_margin);
        }

        @Override
        @NotNull
        public Animator createShowAnimator(int duration) {
            return ToolBarAnimator.createAnimator(floatingMenu, getStartY(), getDistance(), duration);
        }

        @Override
        @NotNull
        public Animator createHideAnimator(int duration) {
            // Closes the open actions before the hide animator is built.
            floatingMenu.collapse();
            return ToolBarAnimator.createAnimator(floatingMenu, getCollapsedY(), getDistance(), duration);
        }

        private float getDistance() {
            // Worked example: a 56 px main button, 16 px margin and root translation 0 give a
            // collapsed Y of 72 and a distance of |72 - 0| = 72; the abs keeps the value positive
            // even when the translation exceeds button plus margin.
            return Math.abs(getCollapsedY() - getStartY());
        }

        private float getCollapsedY() {
            // Computed on each call rather than in the constructor, since a view's height is 0
            // until layout and the root's translation changes over time.
            return mainButton.getHeight() + margin - rootView.getTranslationY();
        }

        private float getStartY() {
            return 0;
        }
    }

    /**
     * Shared look and click handling for the three buttons; every subclass calls super.onClick
     * first, so any click collapses the menu before its own action runs.
     */
    public class BaseActionButton extends FloatingActionButton implements View.OnClickListener {

        public BaseActionButton(Context context) {
            super(context);
            setColorNormalResId(R.color.action_bar_bg);
            // The disabled colour matches the normal one; showMenu marks a disabled main button by
            // hiding its stroke instead.
            setColorDisabledResId(R.color.action_bar_bg);
            setColorPressedResId(R.color.state_pressed);
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            floatingMenu.collapse();
        }
    }

    public class MainActionButton extends ReplyMenuFragment.BaseActionButton {

        public MainActionButton(Context context) {
            super(context);
            // Set once here; showMenu calls it again because isReplyAllAvailable can change after
            // the button is built.
            updateContent();
        }

        public void updateContent() {
            // True picks the reply-all title, tag and ic_action_reply_all icon; false picks
            // reply-to-sender and ic_action_reply.
            boolean hasToAll = isReplyAllAvailable();
            setTitle(getString(hasToAll ? R.string.mailbox_reply_all_to_all : R.string.mailbox_reply_all_to_sender));
            setTag(getString(hasToAll ? R.string.tag_reply_to_all : R.string.tag_reply_to_sender));
            int resourceId = hasToAll ? R.drawable.ic_action_reply_all : R.drawable.ic_action_reply;
            setIconDrawable(getContext().getDrawable(resourceId));
        }

        @Override
        public void onClick(View v) {
            logger.d("MainActionButton.onClick");
            super.onClick(v);
            // When the interface is null, the click only collapses the menu.
            ReplyMenuInterface replyMenuInterface = getMenuInterface();
            if (replyMenuInterface != null) {
                // Uses the same check as updateContent, so the action matches the label currently
                // shown.
                if (isReplyAllAvailable()) {
                    replyMenuInterface.onReplyAllClicked();
                } else {
                    replyMenuInterface.onReplyClicked();
                }
            }
        }
    }

    public class ReplyActionButton extends ReplyMenuFragment.BaseActionButton {

        public ReplyActionButton(Context context) {
            super(context);
            setTitle(getString(R.string.mailbox_reply_all_to_sender));
            setTag(getString(R.string.tag_reply_to_sender));
            setIconDrawable(context.getDrawable(R.drawable.ic_action_reply_small));
            setSize(1);
        }

        @Override
        public void onClick(View v) {
            logger.d("ReplyActionButton.onClick()");
            super.onClick(v);
            ReplyMenuInterface replyMenuInterface = getMenuInterface();
            if (replyMenuInterface != null) {
                replyMenuInterface.onReplyClicked();
            }
        }
    }

    public class ForwardActionButton extends ReplyMenuFragment.BaseActionButton {

        public ForwardActionButton(Context context) {
            super(context);
            setTitle(getString(R.string.mailbox_mailmessage_action_move_forvard));
            setTag(getString(R.string.tag_forward));
            setIconDrawable(context.getDrawable(R.drawable.ic_action_forward_small));
            setSize(1);
        }

        @Override
        public void onClick(View v) {
            logger.d("ForwardActionButton.onClick");
            super.onClick(v);
            ReplyMenuInterface replyMenuInterface = getMenuInterface();
            if (replyMenuInterface != null) {
                replyMenuInterface.onForwardClicked();
            }
        }
    }
}
