/*
 * Chooses one plate to display from a list of candidates and turns the view's callbacks into rule
 * events, actions and analytics. onCreate builds the candidate list, with permission plates first
 * when plates are enabled and then the configured plates. It attaches extra rules and shows the
 * first plate whose show rules all pass, keeping it in currentPlate. onShow rechecks that plate
 * and either records an impression or hides it. onClose, onAction and onSkip each log an analytics
 * event, then either redraw the plate or run its action, record the event, mark it shown and hide
 * it; rules get their storage from the StorageProvider, keyed by plate id or plate type and event
 * name.
 */
package ru.pelraro.ui.presentation;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.StorageProvider;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.parser.PermissionsParser;
import ru.pelraro.logic.plates.ConditionRule;
import ru.pelraro.logic.plates.CounterRule;
import ru.pelraro.logic.plates.OnePlatePerDayRule;
import ru.pelraro.logic.plates.Period;
import ru.pelraro.logic.plates.PlateType;
import ru.pelraro.logic.plates.PredefinedLegacyPlate;
import ru.pelraro.logic.plates.ShowDaysSequenceRule;
import ru.pelraro.logic.plates.ShowRule;
import ru.pelraro.logic.plates.TutorialRule;
import ru.pelraro.mailapp.BuildConfig;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.DaysOfUsageCounter;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;

public class PlatePresenterImpl implements PlatePresenter {
    private final Plate.PlateActionExecutor actionExecutor;
    private final StorageProvider storageProvider;
    private final PermissionsDelegate permissionsDelegate;
    private final Context context;
    private final View view;
    private final TimeProvider timeProvider;
    /**
     * Plate currently on screen; null before onCreate finds a qualifying plate and after onShow
     * hides one whose rules no longer pass. onClose, onAction and onSkip never clear it.
     */
    private Plate currentPlate;
    private ConfigurationRepository configurationRepository;
    /**
     * Built once in the constructor, so the plates-enabled setting is read only at creation; later
     * changes to it don't reach this presenter.
     */
    private ExtraPlateSupplier extraPlateSupplier;

    /**
     * Derives the TimeProvider from the context; the package-private overload lets tests inject
     * their own clock.
     */
    public PlatePresenterImpl(View view,
                              ConfigurationRepository configurationRepository,
                              StorageProvider storageProvider,
                              Plate.PlateActionExecutor actionExecutor,
                              PermissionsDelegate permissionsDelegate,
                              Context context) {
        this(view,
                configurationRepository,
                storageProvider,
                actionExecutor,
                permissionsDelegate,
                TimeUtils.Time.forContext(context),
                context);
    }

    @VisibleForTesting
    PlatePresenterImpl(View view,
                       ConfigurationRepository configurationRepository,
                       StorageProvider storageProvider,
                       Plate.PlateActionExecutor actionExecutor,
                       PermissionsDelegate permissionsDelegate,
                       TimeProvider timeProvider,
                       Context context) {
        this.view = view;
        this.configurationRepository = configurationRepository;
        this.storageProvider = storageProvider;
        this.actionExecutor = actionExecutor;
        this.permissionsDelegate = permissionsDelegate;
        this.context = context;
        this.timeProvider = timeProvider;
        this.extraPlateSupplier = new ExtraPlateSupplier(BaseSettingsActivity.isPlatesEnabled(context));

    }

    @Override
    public void onShow() {
        // Nothing happens when onCreate picked no plate.
        if (currentPlate != null) {
            // Rules are evaluated again because conditions may have changed since selection; a
            // permission plate must also still have its permission requestable, so a granted
            // permission hides it.
            if (areRulesSatisfied(currentPlate.getShowRules()) && isPermissionStillRequested(currentPlate)) {
                currentPlate.onEvent(EventsAcceptor.Event.IMPRESSION);
                logPlateView();
            } else {
                // Clearing the plate makes the later getters report no plate (empty location, zero
                // views, index -1) and keeps onClose and onAction from acting on it.
                currentPlate = null;
                view.hidePlate();
            }
        }
    }

    /**
     * Called only from onShow after the plate passed its checks, so currentPlate is non-null when
     * its statistics are tracked.
     */
    @Analytics
    private void logPlateView() {
        CommonDataManager.getInstance(getContext()).getAdsManager()
                .createStatisticsTracker(currentPlate.getStatistics()).trackShow();

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        PlateLabelEvaluator evaluator = new PlateLabelEvaluator(getPlate());
        // format must run before isPlateMissing, because the evaluator sets its missing flag only
        // as a side effect of format.
        params.put("panelName", String.valueOf(evaluator.format("")));
        boolean plateMissing = evaluator.isPlateMissing();
        params.put("viewCount", String.valueOf(getTimesShown()));
        params.put("location", String.valueOf(getLocation()));
        params.put("showSequenceIndex", String.valueOf(getShowSequenceIndex()));
        params.put("leelooEnabled", String.valueOf(isLeelooEnabled()));
        // Nothing is logged for dummy contexts or when there is no plate
        if (!(context instanceof DummyContext) && !plateMissing) {
            AnalyticsLogger.from(context).logEvent("MessageListPanel_View", params);
        }
    }

    @Keep
    private boolean isLeelooEnabled() {
        return CommonDataManager.getInstance(getContext()).isFeatureEnabled(MailFeature.leelooDesignFeature, getContext());
    }

    @Analytics
    @Override
    public void onClose() {
        // The analytics event is built before any state change, so it describes the plate as it
        // was shown.
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        PlateLabelEvaluator evaluator = new PlateLabelEvaluator(getPlate());
        params.put("panelName", String.valueOf(evaluator.format("")));
        boolean plateMissing = evaluator.isPlateMissing();
        params.put("viewCount", String.valueOf(getTimesShown()));
        params.put("location", String.valueOf(getLocation()));
        params.put("showSequenceIndex", String.valueOf(getShowSequenceIndex()));
        params.put("leelooEnabled", String.valueOf(isLeelooEnabled()));
        // The DummyContext test is made on the application context returned by getContext, not on
        // the context field.
        if (!(context instanceof DummyContext) && !plateMissing) {
            AnalyticsLogger.from(context).logEvent("MessageListPanel_action1_Action", params);
        }

        // A removable plate is only redrawn through displayCurrentPlate and stays on screen; any
        // other plate runs its primary action and is recorded as POSTPONED before being hidden.
        if (currentPlate != null && currentPlate.isRemovable()) {
            displayCurrentPlate();
        } else if (currentPlate != null) {
            actionExecutor.execute(currentPlate, currentPlate.getPrimaryAction());
            currentPlate.onEvent(EventsAcceptor.Event.POSTPONED);
            currentPlate.markShown();
            view.hidePlate();
        }
    }

    @Analytics
    @Override
    public void onAction() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        PlateLabelEvaluator evaluator = new PlateLabelEvaluator(getPlate());
        params.put("panelName", String.valueOf(evaluator.format("")));
        boolean plateMissing = evaluator.isPlateMissing();
        params.put("viewCount", String.valueOf(getTimesShown()));
        params.put("location", String.valueOf(getLocation()));
        params.put("showSequenceIndex", String.valueOf(getShowSequenceIndex()));
        params.put("leelooEnabled", String.valueOf(isLeelooEnabled()));
        if (!(context instanceof DummyContext) && !plateMissing) {
            AnalyticsLogger.from(context).logEvent("MessageListPanel_action2_Action", params);
        }

        // A persistent plate is redrawn and stays; any other plate runs its secondary action and
        // is recorded as ACTION before being hidden.
        if (currentPlate != null && currentPlate.isPersistent()) {
            displayCurrentPlate();
        } else if (currentPlate != null) {
            actionExecutor.execute(currentPlate, currentPlate.getSecondaryAction());
            currentPlate.onEvent(EventsAcceptor.Event.ACTION);
            currentPlate.markShown();
            view.hidePlate();
        }
    }

    /**
     * Requires currentPlate to be non-null. A header plate is drawn with showPlate and a popup
     * plate is refreshed with updatePlate; any other location throws IllegalStateException, so a
     * new location value needs its own case here.
     */
    private void displayCurrentPlate() {
        PlateViewModel viewModel = currentPlate.getViewModelMapper()
                .createViewModel(currentPlate, context);
        switch (currentPlate.getLocation()) {
            case MESSAGE_LIST_HEADER:
                view.showPlate(viewModel);
                break;
            case MESSAGE_LIST_POPUP:
                view.updatePlate(viewModel);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    @Analytics
    @Override
    public void onSkip() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        PlateLabelEvaluator evaluator = new PlateLabelEvaluator(getPlate());
        params.put("panelName", String.valueOf(evaluator.format("")));
        boolean plateMissing = evaluator.isPlateMissing();
        params.put("viewCount", String.valueOf(getTimesShown()));
        params.put("location", String.valueOf(getLocation()));
        params.put("showSequenceIndex", String.valueOf(getShowSequenceIndex()));
        params.put("leelooEnabled", String.valueOf(isLeelooEnabled()));
        if (!(context instanceof DummyContext) && !plateMissing) {
            AnalyticsLogger.from(context).logEvent("MessageListPanel_Skip_Action", params);
        }

        // Unlike onClose and onAction there is no null check here, so onSkip must only be called
        // while a plate is set.
        actionExecutor.execute(currentPlate, currentPlate.getCloseAction());
        currentPlate.onEvent(EventsAcceptor.Event.ABANDONED);
        currentPlate.markShown();
        view.hidePlate();
    }

    @Override
    public void onCreate() {
        // Picks the plate to show from the latest configuration.
        showPlateFromConfiguration(configurationRepository.getConfiguration());
    }

    private void showPlateFromConfiguration(Configuration configuration) {
        List<Plate> plates = new ArrayList<>();
        // Extra plates go in first, so when plates are enabled a pending permission plate is
        // checked ahead of every configured plate.
        extraPlateSupplier.addExtraPlates(plates);
        plates.addAll(configuration.getPlates());

        // If no plate passes, currentPlate and the view keep whatever state they had.
        for (Plate plate : plates) {
            // Extra rules are attached just before each plate is checked; because of the break,
            // plates after the chosen one are left untouched.
            extraPlateSupplier.addExtraRules(plate);
            if (areRulesSatisfied(plate.getShowRules())) {
                currentPlate = plate;
                // The plate is marked shown at selection time, before the view draws it.
                currentPlate.markShown();
                displayCurrentPlate();

                break;
            }
        }
    }

    private void addPlateRules(final Plate plate) {
        // The anonymous creators ignore their arguments and use the captured plate's id and the
        // presenter's own storageProvider.
        addEventRuleIfMissing(plate, EventsAcceptor.Event.POSTPONED, new RuleCreator() {
            @Override
            public ShowRule createRule(String plateId, StorageProvider storageProvider) {
                return createPostponedRule(plate.getPlateId(), PlatePresenterImpl.this.storageProvider);
            }
        });
        addEventRuleIfMissing(plate, EventsAcceptor.Event.ABANDONED, new RuleCreator() {
            @Override
            public ShowRule createRule(String plateId, StorageProvider storageProvider) {
                return createAbandonedRule(plate.getPlateId(), PlatePresenterImpl.this.storageProvider);
            }
        });
        addOnePlatePerDayRule(plate);
        addTutorialRule(plate);
    }

    /**
     * Returns early when the plate already holds a OnePlatePerDayRule, so calling it again on the
     * same plate leaves its rules as they are.
     */
    private void addOnePlatePerDayRule(Plate plate) {
        for (ShowRule showRule : plate.getShowRules()) {
            if (showRule instanceof OnePlatePerDayRule) {
                return;
            }
        }
        plate.setShowRules(Collections.singletonList(createOnePlatePerDayRule(plate.getPlateId(), storageProvider)));
    }

    /**
     * Same early return as addOnePlatePerDayRule, keyed on the presence of a TutorialRule.
     */
    private void addTutorialRule(Plate plate) {
        for (ShowRule showRule : plate.getShowRules()) {
            if (showRule instanceof TutorialRule) {
                return;
            }
        }
        plate.setShowRules(Collections.singletonList((ShowRule) new TutorialRule()));
    }

    /**
     * The storage plate is added before the contacts plate, so when both permissions can still be
     * requested the storage plate is checked first.
     */
    private void addPermissionPlates(List<Plate> plates) {
        if (permissionsDelegate.shouldRequestPermission(Permission.WRITE_EXTERNAL_STORAGE)) {
            plates.add(createStoragePlate());
        }
        if (permissionsDelegate.shouldRequestPermission(Permission.READ_CONTACTS)) {
            plates.add(createContactsPlate());
        }
    }

    /**
     * Types other than the two permission types always count as still requested, so only
     * permission plates can be hidden by this check.
     */
    private boolean isPermissionStillRequested(Plate plate) {
        PlateType platePermission = plate.getType();
        switch (platePermission) {
            case PERMISSION_CONTACTS:
                return permissionsDelegate.shouldRequestPermission(Permission.READ_CONTACTS);
            case PERMISSION_EXTERNAL_STORAGE:
                return permissionsDelegate.shouldRequestPermission(Permission.WRITE_EXTERNAL_STORAGE);
            default:
                return true;
        }
    }

    /**
     * Stops at the first failing rule, so later rules' isShown is not called; an empty list
     * passes.
     */
    private boolean areRulesSatisfied(List<ShowRule> rules) {
        for (ShowRule rule : rules) {
            if (!rule.isShown(context)) {
                return false;
            }
        }
        return true;
    }

    private void addEventRuleIfMissing(Plate plate,
                                       EventsAcceptor.Event event,
                                       RuleCreator ruleCreator) {
        List<ShowRule> rules = plate.getShowRules();
        if (!hasCounterRuleFor(rules, event)) {
            plate.setShowRules(Collections.singletonList(ruleCreator.createRule(plate.getPlateId(), storageProvider)));
        }
    }

    /**
     * Matches only CounterRule instances whose event equals the given one; rules of other types
     * are skipped and an empty list gives false.
     */
    private boolean hasCounterRuleFor(List<ShowRule> rules, EventsAcceptor.Event event) {
        for (ShowRule rule : rules) {
            if (rule instanceof CounterRule) {
                CounterRule counterRule = (CounterRule) rule;
                if (counterRule.getEvent() == event) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Storage is keyed by the plate id and the name ABANDONED, so each plate keeps this counter
     * apart from other plates and events.
     */
    private ShowRule createAbandonedRule(String key, StorageProvider storageProvider) {
        return new CounterRule(
                0,
                0,
                EventsAcceptor.Event.ABANDONED,
                new Period.DatePeriod(
                        storageProvider.getPeriodStorage(key, EventsAcceptor.Event.ABANDONED.name()), 1, timeProvider),
                timeProvider,
                storageProvider.getPeriodStorageFor(key, EventsAcceptor.Event.ABANDONED.name()));
    }

    /**
     * Same construction as createAbandonedRule, keyed by the plate id and the name POSTPONED.
     */
    private ShowRule createPostponedRule(String key, StorageProvider storageProvider) {
        return new CounterRule(
                0,
                0,
                EventsAcceptor.Event.POSTPONED,
                new Period.DatePeriod(
                        storageProvider.getPeriodStorage(key, EventsAcceptor.Event.POSTPONED.name()), 1, timeProvider),
                timeProvider,
                storageProvider.getPeriodStorageFor(key, EventsAcceptor.Event.POSTPONED.name()));
    }

    /**
     * Every plate's rule gets the same period storage under "_root" with an empty name; only the
     * key passed as the first argument differs between plates.
     */
    private ShowRule createOnePlatePerDayRule(String key, StorageProvider storageProvider) {
        return new OnePlatePerDayRule(key, storageProvider.getPeriodStorage("_root", ""), timeProvider);
    }

    @Keep
    private String getLocation() {
        // Locale.ENGLISH keeps lowercasing independent of the device locale; for example
        // MESSAGE_LIST_HEADER becomes message_list_header, provided the location's toString
        // returns the constant name.
        return currentPlate == null ? "" : currentPlate.getLocation().toString().toLowerCase(Locale.ENGLISH);
    }

    @Keep
    private int getTimesShown() {
        // Returns the period count of the IMPRESSION CounterRule; if there are several, the last
        // one wins, and 0 is returned when there is none or no plate.
        int count = 0;
        if (currentPlate == null) {
            return count;
        }

        for (ShowRule showRule : currentPlate.getShowRules()) {
            if (showRule instanceof CounterRule) {
                CounterRule counterRule = (CounterRule) showRule;
                if (counterRule.getEvent() == EventsAcceptor.Event.IMPRESSION) {
                    count = counterRule.getPeriod().getCount();
                }
            }
        }

        return count;
    }

    @Keep
    private int getShowSequenceIndex() {
        // -1 means no plate or no ShowDaysSequenceRule; with several sequence rules the last one
        // decides. Days of usage are counted once and handed to the sequence to find the current
        // position.
        int showSequenceIndex = -1;
        if (currentPlate == null) {
            return showSequenceIndex;
        }

        int daysOfUsage = DaysOfUsageCounter.countDaysOfUsage(context);

        for (ShowRule showRule : currentPlate.getShowRules()) {
            if (showRule instanceof ShowDaysSequenceRule) {
                showSequenceIndex = ((ShowDaysSequenceRule) showRule).getSequence().getIndexWithinSequence(daysOfUsage);
            }
        }

        return showSequenceIndex;
    }

    /**
     * Analytics and CommonDataManager always receive the application context rather than the one
     * passed in.
     */
    @Keep
    public Context getContext() {
        return context.getApplicationContext();
    }

    @Keep
    private Plate getPlate() {
        return currentPlate;
    }

    private Plate createContactsPlate() {
        return createPredefinedPlate(PlateType.PERMISSION_CONTACTS, Permission.READ_CONTACTS);
    }

    private Plate createStoragePlate() {
        return createPredefinedPlate(PlateType.PERMISSION_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The plate id is the type's toString, while counters are stored under type.getPrefKey() and
     * the event name. Rules are checked in this order: a LAUNCH counter with bounds 5 and
     * Integer.MAX_VALUE, an IMPRESSION counter with bounds 0 and BuildConfig.maxRetries (both over
     * version periods), the ACTION date counter, the permission condition, then the POSTPONED and
     * ABANDONED date counters. A failing early rule skips the rest.
     */
    private Plate createPredefinedPlate(PlateType type, Permission permission) {
        final PredefinedLegacyPlate plate = new PredefinedLegacyPlate();
        plate.setType(type);
        plate.setPlateId(type.toString());
        plate.setShowRules(Arrays.asList(
                createVersionCounterRule(type, 5, Integer.MAX_VALUE, EventsAcceptor.Event.LAUNCH),
                createVersionCounterRule(type, 0, BuildConfig.maxRetries, EventsAcceptor.Event.IMPRESSION),
                createDateCounterRule(type, EventsAcceptor.Event.ACTION),
                createPermissionRule(permission),
                createDateCounterRule(type, EventsAcceptor.Event.POSTPONED),
                createDateCounterRule(type, EventsAcceptor.Event.ABANDONED)));

        return plate;
    }

    /**
     * Unlike createAbandonedRule and createPostponedRule, the DatePeriod here gets 0 as its third
     * argument instead of the timeProvider, and storage is keyed by the type's pref key.
     */
    private ShowRule createDateCounterRule(PlateType type, EventsAcceptor.Event action) {
        return new CounterRule(
                0,
                0,
                action,
                new Period.DatePeriod(storageProvider.getPeriodStorage(type.getPrefKey(), action.name()), 1, 0),
                timeProvider,
                storageProvider.getPeriodStorageFor(type.getPrefKey(), action.name()));
    }

    /**
     * The event passed in sets both what the counter tracks and its storage name; VersionPeriod
     * takes only the storage.
     */
    private ShowRule createVersionCounterRule(PlateType type, int min, int max, EventsAcceptor.Event launch) {
        return new CounterRule(
                min,
                max,
                launch,
                new Period.VersionPeriod(storageProvider.getPeriodStorage(type.getPrefKey(), launch.name())),
                timeProvider,
                storageProvider.getPeriodStorageFor(type.getPrefKey(), launch.name()));
    }

    /**
     * The single condition compares the value at the permission's path with the string "false"
     * using EQUAL.
     */
    private ShowRule createPermissionRule(Permission permission) {
        return new ConditionRule(Collections.singletonList(new Condition(
                PermissionsParser.getPermissionPath(permission),
                Condition.Clause.EQUAL,
                "false")));
    }

    /**
     * Builds a show rule on demand, so addEventRuleIfMissing creates one only when the plate lacks
     * a counter for that event.
     */
    interface RuleCreator {
        ShowRule createRule(String plateId, StorageProvider storageProvider);
    }

    /**
     * Supplies the plate's label for analytics; a null plate yields an empty label and sets
     * plateMissing, which callers read afterwards to suppress the event.
     */
    static class PlateLabelEvaluator implements LogEvaluator<String> {

        private final Plate plate;
        /**
         * Stays false until format sees a null plate, so isPlateMissing is meaningful only after
         * format has run.
         */
        private boolean plateMissing;

        PlateLabelEvaluator(Plate plate) {
            this.plate = plate;
        }

        @Override
        public String format(String key) {
            if (plate == null) {
                plateMissing = true;
                return "";
            } else {
                return plate.getLabel();
            }
        }

        public boolean isPlateMissing() {
            return plateMissing;
        }
    }

    /**
     * Gates both the permission plates and the extra rules behind the single plates-enabled flag;
     * when it is false, onCreate uses only the configured plates with their rules as given.
     */
    private class ExtraPlateSupplier {

        private final boolean enabled;

        private ExtraPlateSupplier(boolean enabled) {
            this.enabled = enabled;
        }

        private void addExtraRules(final Plate plate) {
            if (enabled) {
                addPlateRules(plate);
            }
        }

        private void addExtraPlates(List<Plate> plates) {
            if (enabled) {
                addPermissionPlates(plates);
            }
        }
    }
}
