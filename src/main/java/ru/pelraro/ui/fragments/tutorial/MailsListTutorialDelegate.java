/*
 * Drives the tutorial overlays of a MailsFragment's list: a pulsing circle on the first row's
 * avatar for the edit-mode tutorial, and a swipe hint view attached to the second visible row. A
 * MailsTutorialPresenter built in restoreState decides what to show and calls back through
 * MailsTutorialPresenter.View. This class attaches, refreshes and fades the views and logs
 * analytics events. Whether a tutorial is on screen is read from pulsarView and quickActionsView
 * being non-null. An adapter observer and a scroll listener keep the overlays in step with data
 * changes and scrolling.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.EditModeTutorialListener;
import ru.pelraro.ui.EditModeTutorialResolver;
import ru.pelraro.ui.NavDrawerResolver;
import ru.pelraro.ui.fragments.MailList;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialProvider;
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsTutorialView;
import ru.pelraro.utils.Locator;

public class MailsListTutorialDelegate implements MailsTutorialPresenter.View, QuickActionsTutorialProvider, EditModeTutorialProvider,
        QuickActionView.QAViewListener, MailsDecoration.AnimatorUpdateListener {

    /**
     * Bundle keys; saveState always writes the first as true, so a recreated delegate knows it was
     * restored.
     */
    private static final String TUTORIAL_WAS_CHANGED_SCREEN_ORIENTATION = "was_changed_screen_orientation";
    private static final String TUTORIAL_EDIT_MODE_WAS_SHOWN = "was_tutorial_edit_mode_shown";

    /**
     * Hides the swipe hint once the first visible item index goes above 1, that is, when row 2 or
     * a later row reaches the top.
     */
    private final RecyclerDetectPositionListener positionListener = new RecyclerDetectPositionListener() {
        @Override
        public void onPositionPassed() {
            hideCurrentSwipeTutorial();
        }

        @Override
        public int getThreshold() {
            return 1;
        }
    };
    private final MailsFragment fragment;
    private final TutorialManager tutorialManager;
    /**
     * Toggled by disableTutorial and enableTutorial; checkTutorialState runs the presenter only
     * while it is true.
     */
    private boolean tutorialEnabled = true;
    /**
     * When true, showSwipeTutorial skips the SwipeTutorial_View event so a restored screen does
     * not log it again.
     */
    private boolean orientationChanged = false;
    private MailsTutorialPresenter presenter;
    @Nullable
    private QuickActionsTutorialView quickActionsView;
    @Nullable
    private PulsarCircleView pulsarView;
    @Nullable
    private MailsDecoration decoration;

    /**
     * True while the swipe tutorial is counted as shown for analytics; it pairs each logged Show
     * with at most one HideNoAction.
     */
    private boolean swipeTutorialActive = false;
    private MailsAdapterObserver adapterObserver;
    /**
     * Set the first time any edit-mode tutorial is shown and carried across recreation;
     * startEditMode does nothing until it is set.
     */
    private boolean editModeShown = false;
    /**
     * Set true when the pulsar is dismissed or edit mode starts, and false while a pulsar or
     * avatar slide is being shown.
     */
    private boolean editModeActive;
    @Nullable
    private EditModeTutorialProvider editModeProvider;
    @Nullable
    private EditModeTutorialListener editModeListener;
    @Nullable
    private RecyclerViewOnScrollPositionDetector scrollDetector;

    /**
     * Only the TutorialManager is resolved here; the presenter is built later in restoreState.
     */
    public MailsListTutorialDelegate(MailsFragment fragment) {
        this.fragment = fragment;
        tutorialManager = TutorialManager.getInstance(this.fragment.getContext());
    }

    /**
     * Must run before restoreState, because createPresenter hands the presenter the
     * editModeProvider held at that moment.
     */
    public void bindEditModeResolver(EditModeTutorialResolver resolver) {
        editModeProvider = resolver.getEditModeTutorialProvider();
        editModeListener = resolver.getEditModeTutorialListener();
    }

    /**
     * Builds a new presenter on every call; with no saved Bundle both flags keep their false
     * defaults.
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        presenter = createPresenter();

        if (savedInstanceState != null) {
            orientationChanged = savedInstanceState.getBoolean(TUTORIAL_WAS_CHANGED_SCREEN_ORIENTATION);
            editModeShown = savedInstanceState.getBoolean(TUTORIAL_EDIT_MODE_WAS_SHOWN);
        }
    }

    /**
     * Both parameters are ignored; the fragment's RecyclerView must already have an adapter, since
     * it is used without a null check.
     */
    public void registerAdapterObserver(@SuppressWarnings("UnusedParameters") android.view.View view, @SuppressWarnings("UnusedParameters") Bundle savedInstanceState) {
        adapterObserver = new MailsAdapterObserver(this, this, this);
        //noinspection ConstantConditions
        fragment.getRecyclerView().getAdapter().registerAdapterDataObserver(adapterObserver);
    }

    public void saveState(Bundle outState) {
        // The presenter re-flags the swipe tutorial as needed when one is on screen.
        presenter.saveState(outState);
        outState.putBoolean(TUTORIAL_WAS_CHANGED_SCREEN_ORIENTATION, true);
        outState.putBoolean(TUTORIAL_EDIT_MODE_WAS_SHOWN, editModeShown);
    }

    public void disableTutorial() {
        tutorialEnabled = false;
    }

    public void enableTutorial() {
        tutorialEnabled = true;
    }

    /**
     * Uses presenter, which is null until restoreState has run.
     */
    public void release() {
        adapterObserver = null;
        presenter.release();
    }

    public void clearEditModeListeners() {
        editModeProvider = null;
        editModeListener = null;
    }

    @Override
    public boolean isEditModeActive() {
        return editModeActive;
    }

    @Override
    public void showEditModeTutorial(TutorialManager.EditModeTutorialType editModeTutorialType) {
        switch (editModeTutorialType) {
            case LIST:
                showListPulsar();
                break;
            case SLIDE:
                startEditModeSlide();
                break;
            default:
                break;
        }
        markEditModeShown(editModeTutorialType);
    }

    @Override
    public void hideEditModeTutorial(TutorialManager.EditModeTutorialType editModeTutorialType) {
        switch (editModeTutorialType) {
            case LIST:
                updateEditModeTutorial();
                break;
            case SLIDE:
                hideEditModeSlide();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a bound listener; editModeActive is cleared even when no avatar position is found, but
     * the drawer is closed and the listener told only when params exist.
     */
    public void startEditModeSlide() {
        if (editModeListener != null) {
            AvatarParams params = getAvatarParams();
            editModeActive = false;
            if (params != null) {
                notifyNavDrawer();
                editModeListener.onAvatarTutorialStart(params);
            }
        }
    }

    public void hideEditModeSlide() {
        if (editModeListener != null) {
            AvatarParams params = getAvatarParams();
            if (params != null) {
                editModeListener.onAvatarTutorialFinish(params);
            }
        }
    }

    @Override
    public void startEditMode() {
        if (editModeListener != null && editModeShown) {
            editModeActive = true;
            editModeListener.onTutorialStart();
        }
    }

    /**
     * The list is cast to MailList, so the fragment's RecyclerView must be one; the decoration's
     * header view becomes its touch overlay.
     */
    public void attachDecoration(@NonNull MailsDecoration decoration) {
        this.decoration = decoration;
        RecyclerView recyclerView = getRecyclerView();
        @SuppressWarnings("ConstantConditions")
        MailList mailList = (MailList) recyclerView;
        mailList.setTouchOverlay(this.decoration.getTutorialHeaderView(recyclerView));
    }

    /**
     * Needs the row at adapter position 0 to be the first completely visible item and to carry the
     * tutorial tag; otherwise nothing changes.
     */
    public void showListPulsar() {
        QuickActionView quickActionView = getTopQuickActionView(0);
        if (quickActionView == null
                || quickActionView.getTag(R.id.tutorial_tag_key) == null) {
            return;
        }
        notifyNavDrawer();
        AvatarParams avatarParams = createAvatarParams(quickActionView);
        // Without a decoration no pulsar is added, although the drawer has already been closed.
        if (decoration != null) {
            // An earlier pulsar is stopped and removed from its parent before the new one is made.
            if (pulsarView != null) {
                pulsarView.setRunning(false);
                ((ViewGroup) pulsarView.getParent()).removeView(pulsarView);
            }
            pulsarView = new PulsarCircleView(fragment.getContext());
            // The delegate becomes the row's listener, so onOpened and onClosed see swipes on it.
            quickActionView.setListener(this);
            quickActionView.addView(pulsarView);
            pulsarView.setStrategy(tutorialManager.createPulsarStrategy(avatarParams));
            quickActionView.invalidate();
            // From here, decoration updates invalidate the list through onDecorationUpdate.
            decoration.setUpdateListener(this);

            editModeActive = false;
        }
    }

    @Override
    public void updateEditModeTutorial() {
        if (editModeActive) {
            showListPulsar();
            return;
        }
        QuickActionView quickActionView = getTopQuickActionView(0);
        if (quickActionView == null || quickActionView.getTag(R.id.tutorial_tag_key) == null) {
            return;
        }
        if (!quickActionView.hasPulsarView()) {
            showListPulsar();
        } else {
            setPulsarActive(true);
        }
    }

    @Override
    public void dismissEditModeTutorial() {
        if (!editModeActive || editModeShown) {
            editModeActive = true;
            if (decoration != null) {
                decoration.resetTutorialHeader();
            }
            // getEditModeView returns the pulsar's parent, so nothing fades when no pulsar is
            // attached.
            final QuickActionView quickActionView = getEditModeView();
            if (quickActionView != null && pulsarView != null) {
                quickActionView.setListener(null);
                pulsarView.animate()
                        .setDuration(100)
                        .alpha(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                quickActionView.removeView(pulsarView);
                                pulsarView = null;
                            }
                        });
            }
        }
    }

    @Override
    public void hideTutorial(final boolean notifyClosed) {
        if (decoration != null) {
            decoration.resetTutorialHeader();
        }
        final QuickActionView quickActionView = getEditModeView();
        if (quickActionView != null && pulsarView != null) {
            quickActionView.setListener(null);
            pulsarView.animate()
                    .setDuration(100)
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            quickActionView.removeView(pulsarView);
                            pulsarView = null;
                            tutorialManager.setTutorialShown(false);
                            if (notifyClosed) {
                                onTutorialClosed();
                            }
                        }
                    });
        }
    }

    /**
     * Same test as isEditModeTutorialShowing.
     */
    public boolean isTutorialVisible() {
        return pulsarView != null;
    }

    public void setPulsarActive(boolean active) {
        if (pulsarView != null) {
            pulsarView.setRunning(active);
        }
    }

    @Override
    public void showSwipeTutorial(TutorialDesignType quickActionsDesignType) {
        QuickActionView quickActionView = getQuickActionViewAt(1);

        if (quickActionView == null) {
            return;
        }

        // The row already carries a tutorial view, so only the pending flag is cleared.
        if (quickActionView.hasTutorialView()) {
            tutorialManager.setQuickActionsTutorialNeeded(false);
            return;
        }

        // Any old hint and its scroll listener are removed first, then a fresh detector watches
        // for the list scrolling past row 1.
        hideCurrentSwipeTutorial();
        scrollDetector = new RecyclerViewOnScrollPositionDetector(positionListener);
        getRecyclerView().addOnScrollListener(scrollDetector);

        notifyNavDrawer();
        if (!isSwipeTutorialShowing()) {
            quickActionsView = createSwipeTutorialView();
            quickActionsView.setDesignType(quickActionsDesignType);
            quickActionsView.setPresenterView(this);
        }

        quickActionView.setListener(this);
        quickActionView.loadDimensions();
        quickActionView.addView(quickActionsView);
        tutorialManager.setQuickActionsTutorialNeeded(false);

        // Skipped after recreation so that one showing is not logged twice.
        if (!orientationChanged) {
            logSwipeTutorialView();
        }
    }

    @Override
    public void refreshSwipeTutorial() {
        QuickActionView quickActionView = getQuickActionViewAt(1);

        if (quickActionView == null) {
            return;
        }

        if (quickActionView.hasTutorialView()) {
            return;
        }

        QuickActionView swipeView = getSwipeView();
        if (swipeView != null) {
            // Read before hideSwipeTutorial, which sets quickActionsView to null.
            TutorialDesignType arrowDirection = quickActionsView.getDesignType();
            hideSwipeTutorial(swipeView);
            showSwipeTutorial(arrowDirection);
        }
    }

    @Override
    public void dismissSwipeTutorial() {

        getRecyclerView().removeOnScrollListener(scrollDetector);

        final QuickActionView quickActionView = getSwipeView();

        if (quickActionView != null) {
            quickActionView.setListener(null);
            quickActionsView.cancelAnimation();
            quickActionsView.animate()
                    .setDuration(100)
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            quickActionView.removeView(quickActionsView);
                            quickActionsView = null;
                        }
                    });
        }
    }

    private void hideCurrentSwipeTutorial() {
        QuickActionView quickActionView = getSwipeView();
        if (quickActionView != null) {
            hideSwipeTutorial(quickActionView);
        }
    }

    /**
     * Immediate removal: stops the hint animation, resets the row, detaches the hint and animates
     * the row closed.
     */
    private void hideSwipeTutorial(@NonNull QuickActionView quickActionView) {
        getRecyclerView().removeOnScrollListener(scrollDetector);
        quickActionView.setListener(null);
        quickActionsView.cancelAnimation();
        quickActionView.reset();
        quickActionView.removeView(quickActionsView);
        quickActionsView = null;
        quickActionView.animateToOpen(false);
    }

    @Override
    public boolean isSwipeTutorialShowing() {
        return quickActionsView != null;
    }

    /**
     * Example: with 3 or more items, isAvatarEnabled true and tutorials enabled, the presenter
     * checks run and a shown pulsar runs only while the list offset is 0. With 2 or fewer items,
     * or isAvatarEnabled false, a shown tutorial is hidden instead.
     */
    public void checkTutorialState() {
        boolean isListLargeEnough = getListItemCount() > 2;
        boolean enabled = tutorialManager.isAvatarEnabled();
        // Presenter checks run while the list is resumed (enableTutorial() in onResume).
        if (enabled && tutorialEnabled && isListLargeEnough) {
            presenter.checkTutorials();
            if (isEditModeTutorialShowing()) {
                updateEditModeTutorial();
                boolean active = fragment.getRecyclerView().computeVerticalScrollOffset() == 0;
                setPulsarActive(active);
            }
        } else if (tutorialManager.isTutorialShown() && (!isListLargeEnough || !enabled)) {
            presenter.hideCurrentTutorial();
        }
    }

    /**
     * A bound row that holds a tutorial view counts as the swipe tutorial being shown, and the
     * Show event is logged on each such bind.
     */
    public void onQuickActionBound(QuickActionsAdapter.QaHolder qaHolder) {
        if (qaHolder.itemView instanceof QuickActionView
                && ((QuickActionView) qaHolder.itemView).hasTutorialView()) {
            swipeTutorialActive = true;
            logSwipeTutorialShown();
        }
    }

    /**
     * Logs HideNoAction once and resets the flag, so a second release without a new showing logs
     * nothing.
     */
    public void onQuickActionReleased() {
        if (swipeTutorialActive) {
            swipeTutorialActive = false;
            logSwipeTutorialHidden();
        }
    }

    /**
     * While a tutorial sits on a row this delegate is that row's listener in place of its holder,
     * so the swipe tutorial is counted as shown here when the row is swiped open.
     */
    @Override
    public void onOpened() {
        if (isSwipeTutorialShowing() && !swipeTutorialActive) {
            swipeTutorialActive = true;
            logSwipeTutorialShown();
        }
    }

    @Override
    public void onClosed() {
        onQuickActionReleased();
    }

    /**
     * Set on the decoration in place of the controller while the pulsar is shown, so it redraws
     * the list the same way.
     */
    @Override
    public void onDecorationUpdate() {
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.invalidateItemDecorations();
        recyclerView.invalidate();
    }

    /**
     * Only actions taken while the swipe tutorial counts as shown are logged.
     */
    public void logSwipeActionIfActive(String action) {
        if (swipeTutorialActive) {
            logSwipeTutorialAction(action);
        }
    }

    /**
     * The view event is logged only the first time, because editModeShown then stays true and is
     * carried across recreation.
     */
    private void markEditModeShown(TutorialManager.EditModeTutorialType editModeTutorialType) {
        if (!editModeShown) {
            editModeShown = true;
            switch (editModeTutorialType) {
                case LIST:
                    logMultiSelectView();
                    break;
                case SLIDE:
                    logMultiSelectSlideView();
                    break;
                default:
                    break;
            }
        }
    }

    public void onTutorialClosed() {
        logMultiSelectAction("Close");
    }

    /**
     * Each log method builds an insertion-ordered parameter map and skips logging when the
     * fragment's context is a DummyContext.
     */
    @Analytics
    private void logMultiSelectAction(@Analytics.Param String action) {
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Action", String.valueOf(action));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                    "MultiSelectTutorial_Action",
                    eventParams
            );
        }
    }

    @Analytics
    private void logMultiSelectView() {
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                    "MultiSelectTutorial_View",
                    eventParams
            );
        }
    }

    @Analytics
    private void logMultiSelectSlideView() {
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                    "MultiSelectTutorialSlide_View",
                    eventParams
            );
        }
    }

    @Analytics
    private void logSwipeTutorialAction(@Analytics.Param String action) {
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Action", String.valueOf(action));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                    "SwipeTutorial_Action",
                    eventParams
            );
        }
    }

    @Analytics
    private void logSwipeTutorialView() {
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                    "SwipeTutorial_View",
                    eventParams
            );
        }
    }

    @Analytics
    private void logSwipeTutorialShown() {
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Action", String.valueOf("Show"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                    "SwipeTutorial_Action",
                    eventParams
            );
        }
    }

    @Analytics
    private void logSwipeTutorialHidden() {
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Action", String.valueOf("HideNoAction"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                    "SwipeTutorial_Action",
                    eventParams
            );
        }
    }

    private int getListItemCount() {
        return fragment.getAdapter().getItemCount();
    }

    @Keep
    private Context getContext() {
        return fragment.getContext();
    }

    /**
     * The hint's parent is the row it was added to.
     */
    @Nullable
    private QuickActionView getSwipeView() {
        return isSwipeTutorialShowing() ? ((QuickActionView) quickActionsView.getParent()) : null;
    }

    @Nullable
    private QuickActionView getEditModeView() {
        return isEditModeTutorialShowing() ? ((QuickActionView) pulsarView.getParent()) : null;
    }

    private RecyclerView getRecyclerView() {
        return fragment.getRecyclerView();
    }

    private MailsTutorialPresenter createPresenter() {
        //noinspection ConstantConditions
        return Locator.from(fragment.getContext()).locate(PresenterFactory.class).createMailsTutorialPresenter(this, editModeProvider, this);
    }

    @NonNull
    private QuickActionsTutorialView createSwipeTutorialView() {
        return QuickActionsTutorialView.inflate(LayoutInflater.from(fragment.getContext()));
    }

    @Nullable
    public AvatarParams getAvatarParams() {
        // Returns null unless the top row is fully visible, tagged for the tutorial and contains a
        // checkbox or icon view.
        AvatarsSize avatarsSize = BaseSettingsActivity.isLargeAvatars(fragment.getContext()) ? AvatarsSize.LARGE : AvatarsSize.SMALL;
        QuickActionView quickActionView = getTopQuickActionView(0);
        if (quickActionView == null) {
            return null;
        }
        if (quickActionView.getTag(R.id.tutorial_tag_key) == null) {
            return null;
        }
        Point properPosition = getAvatarPosition(quickActionView);
        if (properPosition != null) {
            return new AvatarParams(properPosition, avatarsSize);
        } else {
            return null;
        }
    }

    /**
     * Unlike getAvatarParams this does no checks and passes on whatever getAvatarPosition returns.
     */
    private AvatarParams createAvatarParams(QuickActionView quickActionView) {
        AvatarsSize avatarsSize = BaseSettingsActivity.isLargeAvatars(fragment.getContext()) ? AvatarsSize.LARGE : AvatarsSize.SMALL;
        Point properPosition = getAvatarPosition(quickActionView);
        return new AvatarParams(properPosition, avatarsSize);
    }

    @Nullable
    private QuickActionView getQuickActionViewAt(int position) {
        LinearLayoutManager layoutManager = fragment.getLayoutManager();
        if (layoutManager != null && layoutManager.getChildCount() > position) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            android.view.View childAt = layoutManager.findViewByPosition(firstVisibleItemPosition + position);
            if (childAt instanceof QuickActionView) {
                return (QuickActionView) childAt;
            }
        }
        return null;
    }

    @Nullable
    public QuickActionView getTopQuickActionView(int position) {
        LinearLayoutManager layoutManager = fragment.getLayoutManager();
        if (layoutManager != null && layoutManager.getChildCount() > position) {
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            android.view.View childAt = layoutManager.findViewByPosition(0);
            if (firstVisibleItemPosition == 0 && childAt instanceof QuickActionView) {
                return (QuickActionView) childAt;
            }
        }
        return null;
    }

    @Nullable
    private Point getAvatarPosition(QuickActionView quickActionView) {
        android.view.View view = findFirstExistingView(quickActionView, R.id.checkbox, R.id.icon);
        if (view != null) {
            int[] listViewLocation = new int[2];
            getRecyclerView().getLocationInWindow(listViewLocation);
            int[] avatarViewLocation = new int[2];
            view.getLocationInWindow(avatarViewLocation);
            return new Point(avatarViewLocation[0] - listViewLocation[0], avatarViewLocation[1] - listViewLocation[1]);
        }
        return null;
    }

    @Nullable
    private android.view.View findFirstExistingView(@NonNull android.view.View viewToProcess, @IdRes int... ids) {
        android.view.View result = null;
        for (int id : ids) {
            result = viewToProcess.findViewById(id);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    private void notifyNavDrawer() {
        // The activity is cast without a check, so it must implement NavDrawerResolver.
        NavDrawerResolver navDrawer = (NavDrawerResolver) fragment.getActivity();
        if (navDrawer != null) {
            navDrawer.closeNavigationDrawer();
        }
    }

    @Override
    public boolean isEditModeTutorialShowing() {
        return pulsarView != null;
    }

    /**
     * Weak references let the adapter hold this observer without keeping the delegate reachable;
     * on a full data change it moves a shown swipe hint and refreshes a shown pulsar.
     */
    private static class MailsAdapterObserver extends RecyclerView.AdapterDataObserver {

        private final WeakReference<QuickActionsTutorialProvider> quickActionsRef;
        private final WeakReference<EditModeTutorialProvider> editModeRef;
        private final WeakReference<MailsTutorialPresenter.View> viewRef;

        private MailsAdapterObserver(QuickActionsTutorialProvider quickActionsListener,
                                     EditModeTutorialProvider editModeListener,
                                     MailsTutorialPresenter.View listener) {
            quickActionsRef = new WeakReference<>(quickActionsListener);
            editModeRef = new WeakReference<>(editModeListener);
            viewRef = new WeakReference<>(listener);
        }

        @Override
        public void onChanged() {
            QuickActionsTutorialProvider quickActionsListener = quickActionsRef.get();
            EditModeTutorialProvider editModeListener = editModeRef.get();
            MailsTutorialPresenter.View view = viewRef.get();
            if (quickActionsListener != null && view != null && quickActionsListener.isSwipeTutorialShowing()) {
                view.refreshSwipeTutorial();
            }
            if (editModeListener != null && view != null && editModeListener.isEditModeTutorialShowing()) {
                view.updateEditModeTutorial();
            }
        }
    }

    /**
     * RecyclerView listener
     */
    static interface RecyclerDetectPositionListener {

        void onPositionPassed();

        int getThreshold();
    }

    /**
     * Checks the first visible position on every scroll event, so onPositionPassed can fire
     * repeatedly past the threshold; the layout manager must be a LinearLayoutManager.
     */
    public static class RecyclerViewOnScrollPositionDetector extends RecyclerView.OnScrollListener {

        private final RecyclerDetectPositionListener listener;

        public RecyclerViewOnScrollPositionDetector(RecyclerDetectPositionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager.findFirstVisibleItemPosition() > listener.getThreshold()) {
                listener.onPositionPassed();
            }
        }
    }
}
