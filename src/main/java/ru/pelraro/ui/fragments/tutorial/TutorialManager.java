/*
 * Decides when the edit-mode and quick-action tutorials should be shown by combining configuration
 * from ConfigurationRepository with counters and flags kept in default SharedPreferences. Every
 * construction counts as an app launch and bumps both a total-launch counter and a
 * launches-without-interaction counter. resetUserInteractionCounter clears the second counter, and
 * markEditModeTutorialShown clears the first. The edit-mode tutorial advances through a persisted
 * NEVER_SHOWN, SHOWN_ONCE, SHOWN_TWICE status, with different thresholds at each step.
 * Configuration enums are mapped onto local design types, and the pulsar animation strategy for
 * the list tutorial is built here.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.fragments.tutorial.pulsarView.AnimationType;
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarStrategy;
import ru.pelraro.util.DaysOfUsageCounter;
import ru.pelraro.utils.Locator;

public class TutorialManager {
    private static final String KEY_TUTORIAL_QUICK_ACTIONS = "tutorial_quick_actions_key";
    private static final String PREF_KEY_APPEARANCE_AVATARS = "prefs_key_appearance_avatar";
    private static final String KEY_TUTORIAL_EDIT_MENU_STATUS = "tutorial_edit_menu_status_key";
    /**
     * The two launch counters are stored as ints and are removed rather than zeroed on reset,
     * which reads back as 0 through the getInt default.
     */
    private static final String KEY_APP_LAUNCHES = "common_app_launches";
    private static final String KEY_APP_LAUNCHES_WITHOUT_USER_INTERACTION = "app_launches_without_user_interaction";

    private final Context context;

    /**
     * In-memory only: it is set by markEditModeTutorialShown or setTutorialShown and is lost with
     * this instance, unlike the persisted status.
     */
    private boolean tutorialShown;

    /**
     * Resolves through Locator rather than the constructor; calling the constructor directly would
     * count one more launch.
     */
    public static TutorialManager getInstance(Context context) {
        return Locator.from(context).locate(TutorialManager.class);
    }

    public TutorialManager(Context context) {
        this.context = context;
        // Counting here ties one launch to each construction of this object.
        init();
    }

    /**
     * Returns false when the configuration disables the tutorial; otherwise the persisted status
     * picks the thresholds. Before the first showing, the two counters must exceed getShowCount
     * and getDelayMs. Before the second, they must exceed getMaxShows and getIconRes. After two
     * showings the tutorial is not needed. The comparisons are strict. For example, with status
     * NEVER_SHOWN, 5 launches, 2 launches without interaction and thresholds 3 and 2, the result
     * is false because 2 is not greater than 2.
     */
    public boolean isEditModeTutorialNeeded() {
        final Configuration.EditModeTutorial tutorialConfig = getConfiguration().getEditModeTutorial();
        if (!tutorialConfig.isEnabled()) {
            return false;
        }
        boolean result = false;
        EditModeTutorialStatus currentStatus = getEditModeTutorialStatus();
        switch (currentStatus) {
            case NEVER_SHOWN: {
                final int appLaunchesCount = getAppLaunches();
                final int appLaunchesWithoutUserInteractionCount = getAppLaunchesWithoutUserInteraction();
                if (appLaunchesCount > tutorialConfig.getShowCount()
                        && appLaunchesWithoutUserInteractionCount > tutorialConfig.getDelayMs()) {
                    result = true;
                }
                break;
            }
            case SHOWN_ONCE: {
                final int appLaunchesCount = getAppLaunches();
                final int appLaunchesWithoutUserInteractionCount = getAppLaunchesWithoutUserInteraction();
                if (appLaunchesCount > tutorialConfig.getMaxShows()
                        && appLaunchesWithoutUserInteractionCount > tutorialConfig.getIconRes()) {
                    result = true;
                }
                break;
            }
            case SHOWN_TWICE:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Sets the in-memory flag, clears the total launch counter so the next threshold counts from
     * zero, and advances the status one step. For example, NEVER_SHOWN becomes SHOWN_ONCE, and a
     * second call gives SHOWN_TWICE. After that, calls change only the flag and the counter. The
     * no-interaction counter is left untouched.
     */
    void markEditModeTutorialShown() {
        tutorialShown = true;
        resetAppLaunches();
        EditModeTutorialStatus currentStatus = getEditModeTutorialStatus();
        switch (currentStatus) {
            case NEVER_SHOWN:
                setEditModeTutorialStatus(EditModeTutorialStatus.SHOWN_ONCE);
                break;
            case SHOWN_ONCE:
                setEditModeTutorialStatus(EditModeTutorialStatus.SHOWN_TWICE);
                break;
            case SHOWN_TWICE:
                break;
        }
    }

    /**
     * Needs the feature enabled, a days-of-usage count of at least getShowCount (inclusive, unlike
     * the edit-mode thresholds) and the stored flag. The flag defaults to true, so a fresh install
     * qualifies once the day count is reached.
     */
    boolean isQuickActionsTutorialNeeded() {
        final Configuration.QuickActionsTutorial tutorialConfig = getConfiguration().getQuickActionsTutorial();
        if(!tutorialConfig.isEnabled()) {
            return false;
        }
        final int appDaysOfUsage = DaysOfUsageCounter.getDaysOfUsage(getContext());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final boolean shouldShowQuickActions = prefs.getBoolean(KEY_TUTORIAL_QUICK_ACTIONS, true);
        return appDaysOfUsage >= tutorialConfig.getShowCount() && shouldShowQuickActions;
    }
    
    /**
     * Written with apply, so it is stored asynchronously. Storing false keeps
     * isQuickActionsTutorialNeeded false until true is stored again.
     */
    void setQuickActionsTutorialNeeded(boolean needed) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.edit().putBoolean(KEY_TUTORIAL_QUICK_ACTIONS, needed).apply();
    }

    /**
     * Falls back to the boolean resource default while the appearance preference has never been
     * written.
     */
    boolean isAvatarEnabled() {
        boolean defValue = getContext().getResources().getBoolean(R.bool.prefs_appearance_avatar_default_value);
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(PREF_KEY_APPEARANCE_AVATARS, defValue);
    }
    
    TutorialDesignType getQuickActionsDesignType() {
        return toDesignType(getConfiguration().getQuickActionsTutorial().getDesign());
    }

    EditModeTutorialType getEditModeTutorialType() {
        return toEditModeTutorialType(getConfiguration().getEditModeTutorial());
    }

    /**
     * Builds the highlight animation for the edit-mode list tutorial. The ICON list type gets an
     * icon pulsar driven by the avatar parameters. Any other type gets a double pulsar with a
     * contrast-colored border, a fixed 400L argument and the pulsar border dimension, sized to the
     * avatar size.
     */
    PulsarStrategy createPulsarStrategy(AvatarParams avatarParams) {
        final Configuration.EditModeTutorialList tutorialList = ConfigurationRepository.getInstance(getContext())
                .getConfiguration().getEditModeTutorial().getList();

        final int iconBorderColor = ContextCompat.getColor(getContext(), R.color.contrast_primary);

        switch(tutorialList.getListType()) {
            case ICON: {
                AnimationType.PulsarIconType pulsarIconType = new AnimationType.PulsarIconType();

                final PulsarStrategy pulsarAnimation = pulsarIconType.createStrategy(avatarParams, getContext());

                return pulsarAnimation;
            }
            default:
                int size = avatarParams.getAvatarsSize().getSize(getContext());
                AnimationType.PulsarDoubleType doublePulsarType = new AnimationType.PulsarDoubleType(
                                new AnimationType.PulsarBorderType(iconBorderColor),
                        400L,
                                getContext().getResources().getDimensionPixelSize(R.dimen.pulsar_view_border)
                        );

                final PulsarStrategy pulsarAnimation = doublePulsarType.createStrategy(size, getContext());
                
                return pulsarAnimation;
        }
    }

    /**
     * Restarts the no-interaction launch count from zero, which delays the edit-mode tutorial's
     * second threshold check.
     */
    public void resetUserInteractionCounter() {
        resetAppLaunchesWithoutUserInteraction();
    }

    private Configuration getConfiguration() {
        return ConfigurationRepository.getInstance(getContext()).getConfiguration();
    }

    /**
     * Any design name not listed falls back to the small swipe variant.
     */
    private TutorialDesignType toDesignType(Configuration.QuickActionsTutorial.DesignName designName) {
        switch (designName) {
            case SMALL_SWIPE_WITH_BACKGROUND:
                return TutorialDesignType.SMALL_SWIPE_WITH_BACKGROUND;
            case MIDDLE_SWIPE_WITH_BACKGROUND:
                return TutorialDesignType.MIDDLE_SWIPE_WITH_BACKGROUND;
            case MIDDLE_SWIPE_WITHOUT_BACKGROUND:
                return TutorialDesignType.MIDDLE_SWIPE_WITHOUT_BACKGROUND;
            default:
                return TutorialDesignType.SMALL_SWIPE_WITH_BACKGROUND;
        }
    }

    /**
     * Any type other than SLIDE or LIST falls through to SLIDE after the switch.
     */
    private EditModeTutorialType toEditModeTutorialType(Configuration.EditModeTutorial editModeTutorial) {
        switch (editModeTutorial.getType()) {
            case SLIDE:
                return EditModeTutorialType.SLIDE;
            case LIST:
                return EditModeTutorialType.LIST;
        }
        
        return EditModeTutorialType.SLIDE;
    }

    /**
     * A missing value reads as NEVER_SHOWN. A stored string that matches no constant makes valueOf
     * throw IllegalArgumentException, so renaming a status constant breaks reading values that are
     * already stored.
     */
    private EditModeTutorialStatus getEditModeTutorialStatus() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String currentStatusName = prefs.getString(KEY_TUTORIAL_EDIT_MENU_STATUS,
                EditModeTutorialStatus.NEVER_SHOWN.name());
        return EditModeTutorialStatus.valueOf(currentStatusName);
    }

    /**
     * Stores the enum name, which is the form getEditModeTutorialStatus parses back.
     */
    void setEditModeTutorialStatus(EditModeTutorialStatus status) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.edit().putString(KEY_TUTORIAL_EDIT_MENU_STATUS, status.name()).apply();
    }

    private void init() {
        incrementAppLaunches();
        incrementAppLaunchesWithoutUserInteraction();
    }

    private int getAppLaunches() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getInt(KEY_APP_LAUNCHES, 0);
    }

    /**
     * Starts from 0 when the key is absent, so the first construction stores 1.
     */
    private void incrementAppLaunches() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int appLaunches = prefs.getInt(KEY_APP_LAUNCHES, 0);
        prefs.edit().putInt(KEY_APP_LAUNCHES, appLaunches + 1).apply();
    }

    /**
     * Removing the key makes getAppLaunches return its default of 0.
     */
    private void resetAppLaunches() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.edit().remove(KEY_APP_LAUNCHES).apply();
    }

    private int getAppLaunchesWithoutUserInteraction() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getInt(KEY_APP_LAUNCHES_WITHOUT_USER_INTERACTION, 0);
    }

    private void incrementAppLaunchesWithoutUserInteraction() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int appLaunches = prefs.getInt(KEY_APP_LAUNCHES_WITHOUT_USER_INTERACTION, 0);
        prefs.edit().putInt(KEY_APP_LAUNCHES_WITHOUT_USER_INTERACTION, appLaunches + 1).apply();
    }

    private void resetAppLaunchesWithoutUserInteraction() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.edit().remove(KEY_APP_LAUNCHES_WITHOUT_USER_INTERACTION).apply();
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Persisted by name; markEditModeTutorialShown, not the enum, enforces the order of the steps.
     */
    public enum EditModeTutorialStatus {
        NEVER_SHOWN, SHOWN_ONCE, SHOWN_TWICE
    }

    public enum EditModeTutorialType {
        SLIDE, LIST;
    }
}
