/*
 * Drives two tutorials inside a SlideStackActivity. The edit-mode tutorial is a fragment in
 * R.id.container, found by its tag. Start and avatar-finish show or update it; finish, skip and a
 * final completed slide reset the TutorialManager flag and remove it. The Leeloo redesign promo is
 * a full-screen dialog shown at most once. Two default SharedPreferences flags and the Leeloo
 * feature flag read at construction decide whether it appears.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.LeelooRedesignTutorial;
import ru.pelraro.ui.fragments.tutorial.AvatarParams;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorial;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialProvider;
import ru.pelraro.utils.Locator;

public class ActivityTutorialDelegate implements EditModeTutorialListener, EditModeTutorialProvider {

    /**
     * Every lookup, replace and remove of the edit-mode tutorial goes through this tag, so they
     * must match for updates and removal to find the fragment.
     */
    private static final String EDIT_MODE_TUTORIAL_TAG = "EDIT_MODE_TUTORIAL";
    private static final String LEELOO_TUTORIAL_DIALOG_TAG = "leeloo_tutorial_dialog_tag";
    /**
     * Two separate flags: PREF_FIRST_LEELOO_LAUNCH defaults to true and is cleared once the promo
     * is shown. PREF_LEELOO_FIRST_LAUNCH defaults to false and is set when the app's first usage
     * already had Leeloo enabled.
     */
    private static final String PREF_FIRST_LEELOO_LAUNCH = "app_first_leeloo_launch";
    private static final String PREF_LEELOO_FIRST_LAUNCH = "first_usage_with_leeloo";
    private final SlideStackActivity activity;
    /**
     * Read once here, so a feature change after construction is not seen by this delegate.
     */
    private boolean leelooFeatureEnabled;

    ActivityTutorialDelegate(final SlideStackActivity activity) {
        this.activity = activity;
        leelooFeatureEnabled = CommonDataManager.getInstance(activity).isFeatureEnabled(MailFeature.leelooDesignFeature, activity);
    }

    @Analytics
    private void sendLeelooPromoAnalytics() {
        Context applicationContext = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // The event carries no parameters and is skipped when the application context is a
        // DummyContext.
        if (!(applicationContext instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(applicationContext).logEvent("LeelooDesignPromoView_Event", params);
        }
    }

    @Override
    public void onAvatarTutorialStart(AvatarParams params) {
        // The navigation drawer is closed before the tutorial fragment replaces the container
        // content.
        collapseSlideStack();
        EditModeTutorial tutorialFragment = new EditModeTutorial();
        Bundle bundle = new Bundle();
        bundle.putParcelable("avatar_params", params);
        tutorialFragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, tutorialFragment, EDIT_MODE_TUTORIAL_TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void onAvatarTutorialFinish(final AvatarParams params) {
        // If the tutorial is already showing it gets the new avatar params in place; otherwise
        // finishing starts it with those params.
        Fragment toUpdate = findEditModeTutorial();
        if (toUpdate != null) {
            ((EditModeTutorial) toUpdate).setAvatarParams(params);
        } else {
            onAvatarTutorialStart(params);
        }
    }

    @Override
    public void onTutorialStart() {
        removeEditModeFragment();
    }

    @Override
    public void onTutorialFinish() {
        disableTutorialAndRemove();
    }

    @Override
    public void onTutorialSkip() {
        disableTutorialAndRemove();
        logTutorialAction("Close");
    }

    @Override
    public void onTutorialComplete() {
        // The fragment stays unless the configured edit-mode slide is marked final.
        if (ConfigurationRepository.getInstance(activity.getApplicationContext())
                .getConfiguration().getEditModeTutorial().getSlide().isFinal()) {
            disableTutorialAndRemove();
        }
    }

    @Override
    public boolean isEditModeTutorialShowing() {
        return findEditModeTutorial() != null;
    }

    @Nullable
    private Fragment findEditModeTutorial() {
        return activity.getSupportFragmentManager().findFragmentByTag(EDIT_MODE_TUTORIAL_TAG);
    }

    private void collapseSlideStack() {
        // The drawer is closed only while the activity is resumed.
        if (activity.isActivityResumed()) {
            activity.closeNavigationDrawer();
        }
    }

    private void removeEditModeFragment() {
        Fragment fragment = findEditModeTutorial();
        // Does nothing when no tutorial fragment is present under the tag.
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
        }
    }

    private void disableTutorialAndRemove() {
        TutorialManager tutorialManager = TutorialManager.getInstance(activity.getApplicationContext());
        // The shown flag is reset before the fragment is removed.
        tutorialManager.setTutorialShown(false);
        removeEditModeFragment();
    }

    @Analytics
    private void logTutorialAction(@Analytics.Param String action) {
        Context applicationContext = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf(action));
        if (!(applicationContext instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(applicationContext).logEvent("MultiSelectTutorial_Action", params);
        }
    }

    @Keep
    private Context getContext() {
        return activity.getApplicationContext();
    }

    /**
     * Example: on the first usage with Leeloo enabled, only the first-usage-with-Leeloo flag is
     * set and no dialog appears, so such users never get the promo. For a later usage where the
     * promo banner and Leeloo are both enabled, that flag is still false and the launch flag is
     * still true, so the dialog is shown and the launch flag is cleared. Any later call then skips
     * the dialog.
     */
    void showLeelooTutorialIfNeeded() {
        collapseSlideStack();
        NotificationAnalyticsManager analyticsManager = Locator.from(activity).locate(NotificationAnalyticsManager.class);
        if (analyticsManager.isFirstUsage()) {
            if (leelooFeatureEnabled) {
                markFirstUsageWithLeeloo();
            }
        } else if (Locator.from(activity).locate(ConfigurationRepository.class).getConfiguration().isPromoBannerEnabled()) {
            if (leelooFeatureEnabled) {
                if (!isFirstUsageWithLeeloo() && isFirstLeelooLaunch()) {
                    LeelooRedesignTutorial leelooTutorialDialogFragment = new LeelooRedesignTutorial();
                    leelooTutorialDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                    // The dialog is added as a tagged fragment; commitAllowingStateLoss lets this
                    // run even after state was saved instead of throwing.
                    activity.getSupportFragmentManager().beginTransaction().add(leelooTutorialDialogFragment,
                            LEELOO_TUTORIAL_DIALOG_TAG).commitAllowingStateLoss();
                    sendLeelooPromoAnalytics();
                    markLeelooLaunched();
                }
            }
        }
    }

    private void markLeelooLaunched() {
        // apply writes asynchronously, but the in-memory value seen by isFirstLeelooLaunch changes
        // at once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PREF_FIRST_LEELOO_LAUNCH, false).apply();
    }

    private boolean isFirstLeelooLaunch() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PREF_FIRST_LEELOO_LAUNCH, true);
    }

    private boolean isFirstUsageWithLeeloo() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PREF_LEELOO_FIRST_LAUNCH, false);
    }

    private void markFirstUsageWithLeeloo() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PREF_LEELOO_FIRST_LAUNCH, true).apply();
    }
}
