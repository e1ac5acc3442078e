/*
 * Wires the bar's views to a BottomAppBarPresenter obtained from the locator's PresenterFactory:
 * the presenter drives the bar through showAccount, setAccountSwitchEnabled and
 * openAccountsDrawer, while taps and flings on the account area go back to it through
 * AccountGestureListener. initialize has to run before anything shows, since until then every view
 * field is null and the methods skip the views. Visibility lives in one flag that show and hide
 * flip, animate from and report to the FadeListener, and that saveState and initialize carry
 * across recreation.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.accessevent.AccessProcessorState;
import ru.pelraro.accessevent.Lifecycle;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.ui.fragments.view.toolbar.bottom.BottomToolBar;
import ru.pelraro.ui.presenter.BottomAppBarPresenter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;

/**
 * Bottom app bar of the leeloo design under the mail list: the menu button opens the drawer of
 * folders, the current account (avatar and name) opens the drawer of accounts, and a horizontal
 * swipe over the account switches to the neighbouring one. The bar slides out of sight and back
 * with the list's scrolling; the screen fades along with it.
 */
@LogConfig(logLevel = Level.D, logTag = "BottomAppBarView")
public class BottomAppBarView implements BottomToolBar, BottomAppBarPresenter.View {

    private static final Log LOG = Log.getLog(BottomAppBarView.class);
    /**
     * Bundle key under which saveState stores the visibility flag and initialize reads it back.
     */
    private static final String STATE_VISIBLE = "bottom_app_bar_visible";
    /**
     * Slide duration in milliseconds, used until setAnimationDuration replaces it.
     */
    private static final long DEFAULT_ANIMATION_DURATION = 200;

    private final Activity activity;
    private final FadeListener fadeListener;
    private final BottomAppBarPresenter presenter;

    /**
     * Null until initialize finds R.id.bottom_app_bar, and it stays null when the layout lacks it;
     * show, hide and getHiddenTranslation check for that.
     */
    @Nullable
    private View barView;
    @Nullable
    private ImageView avatarView;
    @Nullable
    private TextView accountNameView;
    /**
     * Starts true because the bar starts at translation zero; show and hide return early on an
     * unchanged flag, so the FadeListener hears each change once.
     */
    private boolean visible = true;
    /**
     * Off until the presenter turns it on; while off, onFling leaves flings unconsumed.
     */
    private boolean accountSwitchEnabled;
    private long animationDuration = DEFAULT_ANIMATION_DURATION;

    public BottomAppBarView(Activity activity, Lifecycle lifecycle, AccessProcessorState accessProcessorState,
                            AccountSelectionListener accountSelectionListener, FadeListener fadeListener,
                            AccessibilityErrorDelegate accessibilityErrorDelegate) {
        this.activity = activity;
        this.fadeListener = fadeListener;
        // The presenter is created here, before initialize, so it exists even when the layout has
        // no bar.
        PresenterFactory presenterFactory = Locator.from(activity).locate(PresenterFactory.class);
        this.presenter = presenterFactory.createBottomAppBarPresenter(this, lifecycle, accessProcessorState,
                accountSelectionListener, accessibilityErrorDelegate);
    }

    @Override
    public void initialize(@NonNull View view, @NonNull Activity activity, @NonNull final NavDrawerResolver navDrawerResolver,
                           @Nullable Bundle savedInstanceState) {
        barView = view.findViewById(R.id.bottom_app_bar);
        // Without the bar the method returns before wiring anything, which leaves the avatar and
        // name views null so showAccount skips them.
        if (barView == null) {
            LOG.w("No bottom app bar in the layout");
            return;
        }
        barView.setVisibility(View.VISIBLE);
        barView.findViewById(R.id.bottom_app_bar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navDrawerResolver.openNavigationDrawer();
            }
        });
        avatarView = barView.findViewById(R.id.bottom_app_bar_account_avatar);
        accountNameView = barView.findViewById(R.id.bottom_app_bar_account_name);
        View account = barView.findViewById(R.id.bottom_app_bar_account);
        // The detector turns the raw touches on the account area into the taps and flings that
        // AccountGestureListener handles.
        final GestureDetector swipeDetector = new GestureDetector(activity, new AccountGestureListener());
        account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's answer decides whether the touch is consumed; since
                // onDown answers true, every gesture that starts on the account stays with this
                // view.
                return swipeDetector.onTouchEvent(event);
            }
        });

        // A fresh start (no bundle) or a bundle without the key both mean visible; only a saved
        // false restores the hidden position.
        boolean restoredVisible = savedInstanceState == null || savedInstanceState.getBoolean(STATE_VISIBLE, true);
        visible = restoredVisible;
        // The hidden position is the bar's height, read from the view at this moment.
        barView.setTranslationY(restoredVisible ? 0 : getHiddenTranslation());
    }

    @Override
    public void saveState(@NonNull Bundle outState) {
        outState.putBoolean(STATE_VISIBLE, visible);
    }

    @Override
    public void setAnimationDuration(long durationInMillis) {
        animationDuration = durationInMillis;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void show() {
        // The early return keeps a repeated show from calling onFadeIn again; the flag still
        // changes when there is no bar to animate.
        if (visible) {
            return;
        }
        visible = true;
        if (barView != null) {
            barView.animate().translationY(0).setDuration(animationDuration).start();
        }
        fadeListener.onFadeIn();
    }

    @Override
    public void hide() {
        if (!visible) {
            return;
        }
        // Same rule as show: the flag and the fade callback change even without a bar.
        visible = false;
        if (barView != null) {
            barView.animate().translationY(getHiddenTranslation()).setDuration(animationDuration).start();
        }
        fadeListener.onFadeOut();
    }

    /**
     * The bar slides down by its full height: a 56-pixel bar gets translationY 56, just below its
     * place; with no bar the offset is 0.
     */
    private float getHiddenTranslation() {
        return barView == null ? 0 : barView.getHeight();
    }

    @Override
    public void showAccount(@NonNull String login, @Nullable String firstName, @Nullable String lastName) {
        // The full name wins over the login: ("Ann", null) shows "Ann", while two empty names give
        // "" and the login is shown instead.
        String name = joinNames(firstName, lastName);
        if (accountNameView != null) {
            accountNameView.setText(TextUtils.isEmpty(name) ? login : name);
        }
        if (avatarView != null) {
            // The avatar loader is picked by login, and the joined name, possibly empty, goes
            // along to the load.
            Locator.from(activity).locate(ImageLoaderRepository.class)
                    .getSafeAvatarLoader(login)
                    .loadAvatar(avatarView, name, activity);
        }
    }

    /**
     * Joins the non-empty parts with one space: ("Ann", "Lee") gives "Ann Lee", (null, "Lee")
     * gives "Lee", and two empty or null names give an empty string.
     */
    private static String joinNames(@Nullable String firstName, @Nullable String lastName) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            builder.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(lastName);
        }
        return builder.toString();
    }

    @Override
    public void setAccountSwitchEnabled(boolean enabled) {
        accountSwitchEnabled = enabled;
    }

    @Override
    public void openAccountsDrawer() {
        // The hosting activity is cast to BottomDrawerResolver, so it has to implement that
        // interface for the drawer to open.
        CastUtils.cast(activity, BottomDrawerResolver.class).attachAccountsDrawer();
    }

    /**
     * A tap on the account opens the accounts; a horizontal fling switches the account (a fling
     * to the left goes to the next one).
     */
    private class AccountGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the detector go on to report the tap or fling
            // of the same gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap itself does nothing in the view; the presenter decides and may call back
            // openAccountsDrawer.
            presenter.onAccountClicked();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A disabled switch or a fling with a missing event is left unconsumed.
            if (!accountSwitchEnabled || e1 == null || e2 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Only mostly horizontal flings count: dx -120, dy 40 is a swipe, dx 30, dy -80 is
            // not, and a tie goes to vertical.
            if (Math.abs(dx) <= Math.abs(dy)) {
                return false;
            }
            // The argument is true for a leftward move, e.g. from x 300 to x 100 (dx -200).
            presenter.onAccountSwiped(dx < 0);
            return true;
        }
    }
}
