/*
 * Headless fragment that loads an interstitial ad description, then tries its ad providers one at
 * a time and shows the first ad that loads, within time limits. Progress is an enum state machine.
 * setStatus stores a state and runs its action, which may move straight on, so one call can run a
 * chain such as LOADING_ADS, FAILED, RETURN. The ads loader reports through onSuccess and onError,
 * provider binders report through onAdLoadSuccess, onAdLoadFailed and onInterstitialClosed, and
 * two main-thread timeouts can cut either stage short. RETURN hands control back to the host
 * through OnResumeAppListener.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.data.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.adapter.InterstitialsBinder;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.BuildVariantHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.lifecycle.ActivityLifecycleHandler;

@LogConfig(logLevel = Level.D, logTag = "InterstitialsFragment")
public class InterstitialsFragment extends Fragment implements AdsManager.AdsLoadListener, OnInterstitialLoadListener {

    /**
     * Default cap in milliseconds on the data-loading stage; SPLASH locations use SPLASH_TIMEOUT
     * instead.
     */
    private static final int INTERSTITIAL_TIMEOUT = 15000;
    private static final int SPLASH_TIMEOUT = 5000;
    private static final Log log = Log.getLog(InterstitialsFragment.class);
    private static final String PARAM_LOAD_IMMEDIATELY = "load_immediately";
    private static final String PARAM_INTERSTITIAL = "interstitial_params";
    private static final String START_TIME_PARAM = "start_time";
    private static final String INTERSTITIAL_TAG = "INTERSTITIAL";
    private static final String LOAD_TIMEOUT_PARAM = "load_timeout";
    /**
     * RETURN calls this listener without a null check, and onAttach sets it only when the host
     * activity implements OnResumeAppListener.
     */
    @NotNull
    private OnResumeAppListener resumeListener;
    private InterstitialsBinder binder;
    /**
     * Start time in milliseconds copied from the arguments; getRemainingTime measures the
     * interstitial's own timeout from it.
     */
    private long totalLoadTime;

    enum InterstitialShowStatus {
        EMPTY {
            @Override
            void impl(InterstitialsFragment baseFragment) {
            }
        },
        LOADING_DATA {
            @Override
            void impl(InterstitialsFragment baseFragment) {
                log.d("loading data from DB");
                // The clock starts in newInstance, so time spent before onCreate counts against
                // the interstitial timeout.
                baseFragment.totalLoadTime = baseFragment.getArguments().getLong(START_TIME_PARAM);
                baseFragment.loadData();
            }
        },
        LOADING_ADS {
            @Override
            void impl(InterstitialsFragment baseFragment) {
                final Interstitial interstitial = baseFragment.interstitial;
                if (interstitial == null) {
                    baseFragment.setStatus(FAILED);
                    return;
                }
                // If moveToNext reports false, the attempt fails. Otherwise a binder is built for
                // the provider it now points at.
                boolean ok = interstitial.moveToNext();
                log.d("moveToNext : " + ok);
                log.d("Providers : " + Arrays.toString(interstitial.getProviders().toArray()));
                if (ok) {
                    baseFragment.createBinder(interstitial);
                } else {
                    baseFragment.setStatus(FAILED);
                }
            }
        },
        READY {
            @Override
            void impl(InterstitialsFragment baseFragment) {
                // Without load_immediately, READY waits for showIfReady. With it, showing also
                // needs the app resumed; otherwise onAppResumed completes the step later.
                if (baseFragment.getArguments().getBoolean(PARAM_LOAD_IMMEDIATELY) && baseFragment.isAppResumed()) {
                    // The ad is shown only if time is left and the host is still the top activity;
                    // otherwise the attempt fails.
                    if (baseFragment.hasTimeRemaining() && isTopActivity(baseFragment.getActivity())) {
                        baseFragment.setStatus(SHOWN);
                    } else {
                        baseFragment.setStatus(FAILED);
                    }
                }
            }

            private boolean isTopActivity(@Nullable Activity activity) {
                boolean isTopActivity = false;
                if (activity != null) {
                    ActivityLifecycleHandler handler = ((MailApplication) activity.getApplication()).getLifecycleHandler();
                    isTopActivity = handler.isTopActivity(activity);
                }
                return isTopActivity;
            }
        },
        SHOWN {
            @Override
            void impl(InterstitialsFragment baseFragment) {
                baseFragment.binder.show();
            }
        },
        FAILED {
            @Override
            void impl(InterstitialsFragment baseFragment) {
                if (baseFragment.binder != null) {
                    baseFragment.binder.cancel();
                }
                // Only the load_immediately flow returns control to the host on failure.
                if (baseFragment.getArguments().getBoolean(PARAM_LOAD_IMMEDIATELY)) {
                    baseFragment.setStatus(RETURN);
                }
            }
        },
        RETURN {
            @Override
            void impl(InterstitialsFragment baseFragment) {
                baseFragment.resumeListener.onAppResumed();
            }
        };

        abstract void impl(InterstitialsFragment baseFragment);
    }

    /**
     * Ad description from the loader, with its providers and overall timeout; it stays null until
     * onSuccess.
     */
    @Nullable
    private Interstitial interstitial;
    private boolean resumed;
    private InterstitialShowStatus status = InterstitialShowStatus.EMPTY;
    /**
     * Timeouts are posted on the main looper, so they run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loadTimeout = INTERSTITIAL_TIMEOUT;

    @NotNull
    public static InterstitialsFragment newInstance(InterstitialAdvertisingContentInfo interstitial,
                                                    boolean loadImmediately, int timeout) {
        InterstitialsFragment fragment = new InterstitialsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_INTERSTITIAL, interstitial);
        args.putBoolean(PARAM_LOAD_IMMEDIATELY, loadImmediately);
        args.putLong(START_TIME_PARAM, System.currentTimeMillis());
        args.putInt(LOAD_TIMEOUT_PARAM, timeout);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(BaseMailActivity activity,
                            InterstitialAdvertisingContentInfo interstitialInfo, boolean loadImmediately) {
        if (isEnabled(activity)) {
            InterstitialsFragment fragment = newInstance(interstitialInfo,
                    loadImmediately, getTimeoutForLocation(interstitialInfo.getLocation()));
            activity.showFragment(fragment, INTERSTITIAL_TAG);
        }
    }

    public static boolean isEnabled(Context context) {
        return BuildVariantHelper.isInterstitialsAllowed() && BaseSettingsActivity.isAdsEnabled(context);
    }

    /**
     * Only SPLASH gets the shorter 5000 ms. A null location, a null type or any other type keeps
     * 15000 ms.
     */
    private static int getTimeoutForLocation(AdLocation location) {
        int timeout = INTERSTITIAL_TIMEOUT;
        if (location != null && location.getType() != null) {
            switch (location.getType()) {
                case SPLASH:
                    timeout = SPLASH_TIMEOUT;
                    break;
            }
        }
        return timeout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before LOADING_DATA starts, because loadData posts the resume timeout with this
        // value.
        loadTimeout = getArguments().getInt(LOAD_TIMEOUT_PARAM);
        setStatus(InterstitialShowStatus.LOADING_DATA);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnResumeAppListener) {
            this.resumeListener = (OnResumeAppListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Without this, pending timeouts would fire after detach and drive the state machine with
        // no host.
        removeTimeoutCallbacks();
    }

    private void postTimeout(Runnable task, long timeout) {
        log.d("postTimeout " + timeout);
        // Removing first keeps at most one pending copy of the task, so reposting moves the
        // deadline instead of adding a second one.
        handler.removeCallbacks(task);
        handler.postDelayed(task, timeout);
    }

    private void removeTimeoutCallbacks() {
        log.d("remove timeout callbacks");
        handler.removeCallbacks(binderTimeoutRunnable);
        handler.removeCallbacks(resumeTimeoutRunnable);
    }

    /**
     * When a provider's delay runs out, its binder is cancelled and treated as a failed load,
     * which moves on to the next provider.
     */
    private final Runnable binderTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            log.d("mBinder.cancel()");
            binder.cancel();
            onAdLoadFailed();
        }
    };

    /**
     * Fires when the data load, or the interstitial's remaining time after it, runs out before any
     * ad is ready.
     */
    private final Runnable resumeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            log.d("change status to FAILED on ResumeTimeout task");
            setStatus(InterstitialShowStatus.FAILED);
        }
    };

    private void setStatus(@NotNull InterstitialShowStatus status) {
        log.d("change status to " + status);
        // The field is set before impl runs, so when a state chains into another, the later state
        // is the one stored.
        this.status = status;
        status.impl(this);
    }

    /**
     * Lets the host show a ready ad on demand; any other state returns false.
     */
    public boolean showIfReady() {
        if (status == InterstitialShowStatus.READY) {
            setStatus(InterstitialShowStatus.SHOWN);
            return true;
        } else {
            return false;
        }
    }

    private void loadData() {
        InterstitialAdvertisingContentInfo info =
                (InterstitialAdvertisingContentInfo) getArguments().getSerializable(PARAM_INTERSTITIAL);
		// The loader runs with the authorized-access, data-manager and all-folders checks turned
		// off. The resume timeout starts only once load has been called.
		try {
			((MailApplication) getActivity().getApplication()).getDataManager().getAdsManager()
					.createLoader(info)
					.withListener(this)
					.withoutAuthorizedAccessCheck()
					.withoutDataManagerCheck()
					.withoutAllFoldersAccessCheck()
					.load();
			postTimeout(resumeTimeoutRunnable, loadTimeout);
		} catch (AccessibilityException e) {
            throw new RuntimeException("Wtf ???", e);
        }
    }

    @Override
    public void onAdLoadSuccess() {
        removeTimeoutCallbacks();
        setStatus(InterstitialShowStatus.READY);
    }

    @Override
    public void onAdLoadFailed() {
        // A provider's failure goes back to LOADING_ADS, which tries the next provider.
        setStatus(InterstitialShowStatus.LOADING_ADS);
    }

    @Override
    public void onInterstitialClosed() {
        setStatus(InterstitialShowStatus.RETURN);
    }

    @Override
    public void onSuccess(AdvertisingContent<?> loaded) {
        // Results that arrive in any other state, such as after the resume timeout has already
        // failed the attempt, are ignored.
        if (status == InterstitialShowStatus.LOADING_DATA) {
            onDataLoaded(loaded);
        }
    }

    @Override
    public void onError() {
        if (status == InterstitialShowStatus.LOADING_DATA) {
            setStatus(InterstitialShowStatus.FAILED);
        }
    }

    private void onDataLoaded(AdvertisingContent<?> loaded) {
        // The cast assumes a loader built from InterstitialAdvertisingContentInfo yields an
        // Interstitial.
        interstitial = (Interstitial) loaded;
        if (hasTimeRemaining()) {
            long timeRemains = getRemainingTime();
            log.d("onDataLoadedOk, timeRemains : " + timeRemains);
            // The resume timeout is rearmed with the interstitial's remaining time, which replaces
            // the data-load deadline.
            postTimeout(resumeTimeoutRunnable, timeRemains);
            setStatus(InterstitialShowStatus.LOADING_ADS);
        } else {
            // With no time left, both timers stop and control goes straight back to the host.
            removeTimeoutCallbacks();
            setStatus(InterstitialShowStatus.RETURN);
        }
    }

    private void createBinder(@NotNull Interstitial interstitial) {
        AdsProvider provider = interstitial.getCurrent();
        Context context = getContext();
        // A binder is built only when there is a current provider, an attached context and time
        // left. Otherwise the flow returns to the host at once.
        if (provider != null && context != null && hasTimeRemaining()) {
            log.d("Create interstitial binder");
            binder = interstitial.getCurrent().getType().getBinderFactory().createInterstitialsBinder(
                    getActivity(), interstitial, this);
            // The binder starts loading; FAILED or a timeout calls cancel on it.
            binder.load();
            // A delay of 0 or less gives the provider no timeout of its own.
            if (provider.getDelayTimeout() > 0) {
                postTimeout(binderTimeoutRunnable, provider.getDelayTimeout());
            }
        } else {
            setStatus(InterstitialShowStatus.RETURN);
        }
    }

    private boolean hasTimeRemaining() {
        return getRemainingTime() > 0;
    }

    /**
     * Milliseconds left before the interstitial must be shown. With no interstitial the result is
     * 0, and a non-positive timeout means no limit, so the result is Integer.MAX_VALUE. Otherwise
     * it is start plus timeout minus now: for example, start 1000, timeout 10000 and now 4000
     * leave 7000.
     */
    private long getRemainingTime() {
        if (interstitial == null) {
            log.d("mInterstitial == null");
            return 0;
        } else if (interstitial.getTimeout() <= 0) {
            log.d("mInterstitial.getTimeout() <= 0");
            return Integer.MAX_VALUE;
        } else {
            log.d("mTotalLoadTime = " + totalLoadTime);
            log.d("mInterstitial.getTimeout() = " + interstitial.getTimeout());
            final long timeMillis = System.currentTimeMillis();
            log.d("timeMillis = " + timeMillis);
            final long result = totalLoadTime + interstitial.getTimeout() - timeMillis;
            log.d("else result = " + result);
            return result;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    private boolean isAppResumed() {
        return resumed;
    }

    /**
     * The flag is set once and never cleared. An ad already waiting in READY is shown straight
     * away.
     */
    public void onAppResumed() {
        resumed = true;
        if (status == InterstitialShowStatus.READY) {
            setStatus(InterstitialShowStatus.SHOWN);
        }
    }

    public interface OnResumeAppListener {
        void onAppResumed();
    }
}
