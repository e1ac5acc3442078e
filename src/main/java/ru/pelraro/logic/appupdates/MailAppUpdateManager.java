/*
 * Drives Google Play in-app updates under the configured update rules. checkForUpdate stops early
 * when updates are disabled, already started, known to be unavailable, unmatched by a rule or not
 * yet due. Otherwise it asks Play for update info, and for flexible flows it first registers an
 * install-state listener. A successful fetch with an available update stores it, bumps the dialog
 * counter and notifies the flow listener, after which startUpdateFlow can launch Play's flow from
 * an activity. Once Play reports the download finished, a visibility listener is registered, so
 * moving the app to the background, or an explicit completeUpdate, asks Play to install it.
 */
package ru.pelraro.logic.appupdates;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.concurrent.TimeUnit;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.ActivityLifecycleHandler;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

/**
 * Realisation of {@link AppUpdateManager} based on Google Play APi.
 */
@LogConfig(
        logLevel = Level.D,
        logTag = "MailAppUpdateManager")
public class MailAppUpdateManager extends BaseAppUpdateManager {

    private static final Log logger = Log.getLog(MailAppUpdateManager.class);
    private final AppUpdateRuleSearcher ruleSearcher;
    private final com.google.android.play.core.appupdate.AppUpdateManager playUpdateManager;

    /**
     * Latest fetched info that reported an available update; null before a fetch or after a fetch
     * that found none. startUpdateFlow cannot start without it.
     */
    @Nullable
    private AppUpdateInfo updateInfo;

    /**
     * Reused by checkForUpdate when an update is already under way, replaced by
     * startFlexibleUpdate, and unregistered in onPause.
     */
    @Nullable
    private InstallStateUpdatedListener installStateListener;

    @Nullable
    private AppUpdateFlowListener flowListener;

    /**
     * Created lazily and cleared on unregister, so this field holds at most one listener at a
     * time.
     */
    @Nullable
    private StackedActivityLifecycleHandler.AppVisibilityListener visibilityListener;

    private final Context context;

    public MailAppUpdateManager(Context context) {
        super(context);
        this.context = context;
        // Rules come from the app configuration, and the searcher returns the first one that
        // matches.
        ruleSearcher = new AppUpdateRuleSearcherImpl(new ConfigUpdateRulesResolver(context));
        playUpdateManager = AppUpdateManagerFactory.create(context);
    }

    @Override
    public void setFlowListener(@Nullable AppUpdateFlowListener flowListener) {
        this.flowListener = flowListener;
    }

    @Override
    public void checkForUpdate() {
        // The gates run in a fixed order and each returns early: a disabled configuration stops
        // everything, and an update already in progress only reattaches the install listener
        // without fetching.
        if (!ConfigurationRepository.getInstance(context).getConfiguration().getAppUpdateInfo().getEnabled()) {
            logger.d("Application update is disabled");
            return;
        }
        if (isUpdateInProgress()) {
            logger.d("Application updating");
            // Created once and then reused, so the same listener object is registered again on
            // later calls after onPause removed it.
            if (installStateListener == null) {
                installStateListener = createInstallStateListener();
            }
            playUpdateManager.registerListener(installStateListener);
            return;
        } else if (isUpdateNotAvailable()) {
            logger.d("Update not available");
            return;
        }

        // The first matching rule is cached, and later calls skip the search while it is non-null.
        if (rule == null) {
            rule = ruleSearcher.findRule(getVersionCode(), getNewVersionTime());
        }
        if (rule == null) {
            logger.d("Rule for application update not found");
            return;
        }

        if (!isUpdateDialogDue()) {
            logger.d("No update application info required");
            return;
        }

        // Only IMMEDIATE goes straight to a fetch; every other flow type registers the install
        // listener first.
        switch (rule.getFlowType()) {
            case IMMEDIATE:
                loadAppUpdateInfo();
                break;
            default:
                startFlexibleUpdate();
                break;
        }
    }

    @Override
    public void startUpdateFlow(Activity activity) {
        // Requires an earlier successful fetch that reported an available update; otherwise
        // nothing starts.
        if (updateInfo == null) {
            logger.e("Missing intent to start the flow!");
            return;
        }
        if (rule != null) {
            try {
                logger.d("Starting update flow...");
                // The shown event is logged before the Play call, so it is recorded even if
                // sending the intent then fails.
                logDialogShown();
                // The result comes back to the activity under the APP_UPDATE_TRIGGERED request
                // code.
                playUpdateManager.startUpdateFlowForResult(updateInfo, mapFlowType(rule.getFlowType()), activity, RequestCode.APP_UPDATE_TRIGGERED.id());
            } catch (IntentSender.SendIntentException e) {
                logger.e("Sending pending intent failed :" + e);
            }
        } else {
            logger.e("UpdateRule is null object");
        }
    }

    @Override
    public void onPause() {
        // Stops install-state callbacks while paused; checkForUpdate registers the listener again
        // when an update is in progress.
        if (installStateListener != null) {
            playUpdateManager.unregisterListener(installStateListener);
        }
        // With an update under way, moving the app to the background will complete it through the
        // visibility listener.
        if (isUpdateInProgress()) {
            registerVisibilityListener();
        }
    }

    @Override
    public void completeUpdate() {
        // Logs first, then removes the visibility listener so a later background event cannot
        // request completion a second time, then asks Play to install.
        logReinstallStarted();
        unregisterVisibilityListener();
        requestUpdateCompletion();
    }

    public boolean isUpdateInProgress() {
        // && binds tighter than ||, so a non-empty stored flow is enough on its own; otherwise the
        // cached info must report a developer-triggered update in progress.
        return !TextUtils.isEmpty(getStartedFlow()) || updateInfo != null && updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
    }

    private boolean isUpdateNotAvailable() {
        return updateInfo != null && updateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    private boolean isUpdateDialogDue() {
        // Due when the counter is at most maxShowCount and at least intervalDays have passed since
        // the last show. Example: with maxShowCount 2 and intervalDays 3, a count of 2 with the
        // last show 4 days ago passes; a count of 3 fails, and so does a last show 1 day ago.
        return rule != null && getShowUpdateDialogCount() <= rule.getMaxShowCount()
                && System.currentTimeMillis() - TimeUnit.DAYS.toMillis(rule.getIntervalDays()) >= getLastShowUpdateDialogTime();
    }

    private void loadAppUpdateInfo() {
        fetchUpdateInfo();
    }

    private void startFlexibleUpdate() {
        // Registered before the fetch so that any status change after it reaches
        // onUpdateDownloaded.
        installStateListener = createInstallStateListener();
        playUpdateManager.registerListener(installStateListener);

        fetchUpdateInfo();
    }

    private void registerVisibilityListener() {
        // The lifecycle handler is looked up through Locator on each call rather than kept in a
        // field.
        ActivityLifecycleHandler lifecycleHandler = Locator.from(context).locate(ActivityLifecycleHandler.class);
        if (visibilityListener == null) {
            visibilityListener = createVisibilityListener();
        }
        lifecycleHandler.addAppVisibilityListener(visibilityListener);
    }

    private void unregisterVisibilityListener() {
        // Nulling the field means the next registration creates a fresh listener.
        Locator.from(context).locate(ActivityLifecycleHandler.class).removeAppVisibilityListener(visibilityListener);
        visibilityListener = null;
    }

    private StackedActivityLifecycleHandler.AppVisibilityListener createVisibilityListener() {
        return new StackedActivityLifecycleHandler.AppVisibilityListener() {
            @Override
            public void onForeground(Activity activity) {
            }

            @Override
            public void onBackground(Activity activity) {
                //when the app in the background state
                logBackgroundReload();
                completeUpdate();
            }
        };
    }

    private InstallStateUpdatedListener createInstallStateListener() {
        return new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                logger.d("State : " + installStatusName(state.installStatus())
                        + " error code : " + state.installErrorCode());
                // Only DOWNLOADED is acted on; every other status is just logged.
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    onUpdateDownloaded();
                }
            }
        };
    }

    private Task<AppUpdateInfo> fetchUpdateInfo() {
        logger.d("Loading app update info...");
        final Task<AppUpdateInfo> appUpdateInfoTask = playUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        logUpdateInfo(appUpdateInfo);
                        // Only UPDATE_AVAILABLE stores the info and counts a dialog show; any
                        // other availability clears the cached info.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            updateInfo = appUpdateInfo;
                            incrementDialogCount();
                            if (flowListener != null) {
                                logger.d("On app update available");
                                flowListener.onUpdateAvailable();
                            }
                        } else {
                            updateInfo = null;
                        }
                        // Checked separately from availability, so a download that has already
                        // finished is handled on fetch as well as through the install listener.
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            onUpdateDownloaded();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed fetch only logs; updateInfo keeps its previous value.
                        logger.e("getAppUpdateInfo failed !\n" + e);
                    }
                });
        return appUpdateInfoTask;
    }

    private Task<Void> requestUpdateCompletion() {
        logger.d("Update completion requested...");
        // The callbacks only log the outcome, except that a failure is also reported to the
        // InAppUpdatesFailure assertion category together with the exception message.
        final Task<Void> completeUpdateTask = playUpdateManager.completeUpdate();
        completeUpdateTask
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        logger.d("complete update success !");
                        logInstallSuccess();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        logger.e("complete update failed !\n" + e);
                        logInstallFailure();
                        Assertions.forCategory(context, "InAppUpdatesFailure")
                                .report("Update version failed", e, Descriptions.join(
                                        Descriptions.of("Message: " + e.getMessage()),
                                        Descriptions.of("Version: 28299")));
                    }
                });
        return completeUpdateTask;
    }

    private void onUpdateDownloaded() {
        logUpdateDownloaded();
        // From here on, a move to the background triggers completion.
        registerVisibilityListener();
        if (flowListener != null) {
            logger.d("On new version downloaded");
            // Without a rule the listener is told FLEXIBLE_ACCEPT.
            flowListener.onNewVersionDownloaded(rule != null ? rule.getFlowType() : AppUpdateFlowType.FLEXIBLE_ACCEPT);
        }
    }

    /**
     * IMMEDIATE maps to Play's immediate type; every other flow type maps to flexible.
     */
    private int mapFlowType(AppUpdateFlowType updateFlowType) {
        switch (updateFlowType) {
            case IMMEDIATE:
                return AppUpdateType.IMMEDIATE;
            default:
                return AppUpdateType.FLEXIBLE;
        }

    }

    private void logUpdateInfo(@NonNull AppUpdateInfo appUpdateInfo) {
        // %n inserts the platform line separator, so each field lands on its own log line.
        logger.d(String.format("Package Name: %s%nCurrent version code: %s%nAvailable version code: %s%nUpdate availability: %s%nCurrent install status: %s%n",
                appUpdateInfo.packageName(),
                getVersionCode(),
                appUpdateInfo.availableVersionCode(),
                updateAvailabilityName(appUpdateInfo.updateAvailability()),
                installStatusName(appUpdateInfo.installStatus())));
    }

    /**
     * Gives readable availability names for log output; any code not listed gives UNKNOWN.
     */
    private String updateAvailabilityName(@UpdateAvailability int availabilityStatus) {
        String updateAvailabilityDescription = "UNKNOWN";
        switch (availabilityStatus) {
            case UpdateAvailability.UPDATE_NOT_AVAILABLE:
                updateAvailabilityDescription = "UPDATE_NOT_AVAILABLE";
                break;
            case UpdateAvailability.UPDATE_AVAILABLE:
                updateAvailabilityDescription = "UPDATE_AVAILABLE";
                break;
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                updateAvailabilityDescription = "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS";
                break;
        }
        return updateAvailabilityDescription;
    }

    /**
     * Gives readable install status names for logs, with UNKNOWN for any code outside the eight
     * listed.
     */
    private String installStatusName(@InstallStatus int installStatus) {
        String installStatusDescription = "UNKNOWN";
        switch (installStatus) {
            case InstallStatus.PENDING:
                installStatusDescription = "PENDING";
                break;
            case InstallStatus.DOWNLOADING:
                installStatusDescription = "DOWNLOADING";
                break;
            case InstallStatus.INSTALLING:
                installStatusDescription = "INSTALLING";
                break;
            case InstallStatus.INSTALLED:
                installStatusDescription = "INSTALLED";
                break;
            case InstallStatus.FAILED:
                installStatusDescription = "FAILED";
                break;
            case InstallStatus.DOWNLOADED:
                installStatusDescription = "DOWNLOADED";
                break;
            case InstallStatus.CANCELED:
                installStatusDescription = "CANCELED";
                break;
            case InstallStatus.REQUIRES_UI_INTENT:
                installStatusDescription = "REQUIRES_UI_INTENT";
                break;
        }
        return installStatusDescription;
    }
}
