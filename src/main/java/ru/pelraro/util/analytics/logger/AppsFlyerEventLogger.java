/*
 * Forwards selected analytics events to AppsFlyer. An incoming name is mapped to an Event
 * constant, and that constant's predicate decides whether the event is sent under the constant's
 * own name. Most names map to constants that always pass, and a sent-message event passes only
 * when its result is OK. The welcome screen becomes a registration or authorization event, and
 * each of those is sent at most once per flag kept in default shared preferences. Unknown names
 * map to EMPTY, which is never sent.
 */
package ru.pelraro.util.analytics.logger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.my.mail.R;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.analytics.StubRadarEventLogger;
import ru.pelraro.deviceinfo.DeviceId;
import ru.pelraro.registration.Statistic;
import ru.pelraro.util.analytics.AppsFlyerListener;

/**
 * Логгер для AppsFlyer
 */
public class AppsFlyerEventLogger extends StubRadarEventLogger {

    private final Context appContext;

    public AppsFlyerEventLogger(final Context context) {
        appContext = context.getApplicationContext();
        final AppsFlyerListener appsFlyerListener = new AppsFlyerListener(appContext);

        // SDK setup is posted to the main looper instead of running inline, so it happens after
        // the constructor returns. The cast inside it assumes the application context is the
        // Application.
        new Handler(appContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppsFlyerLib.getInstance().init(context.getString(R.string.flyer_id), appsFlyerListener, appContext);
                AppsFlyerLib.getInstance().startTracking((Application) appContext, context.getString(R.string.flyer_id));
                AppsFlyerLib.getInstance().setCollectAndroidID(true);
                AppsFlyerLib.getInstance().setCustomerUserId(new DeviceId().getDeviceId(context));
            }
        });
    }


    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        Event event = resolveEvent(eventName);
        if (event.needTrackEvent(appContext, params)) {
            // Params are copied into a new Object-valued map because trackEvent takes that type,
            // so the caller's map itself is not passed on.
            AppsFlyerLib.getInstance().trackEvent(appContext, event.getEventName(), new HashMap<String, Object>(params));
        }
    }

    private Event resolveEvent(String eventName) {
        if (eventName.equals("AppLaunch_State")) {
            return Event.APP_START;
        } else if (eventName.equals("MessageList_View")) {
            return Event.MESSAGES_LIST_VIEW;
        } else if (eventName.equals("Mail_View")) {
            return Event.MESSAGE_VIEW;
        } else if (eventName.equals("Request_cgi-bin_sentmsg_Event")) {
            return Event.SENT_MESSAGE;
        } else if (eventName.equals("Welcome_View")) {
            // Handling Welcome_View consumes the stored entry state: the enter type is reset to 0
            // before its old value is checked. A later Welcome_View therefore sees 0 and falls
            // through to EMPTY unless something sets the value again.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            boolean regVal = Statistic.getRegistrationFlag(prefs);
            int ver = Statistic.getEnterType(prefs);
            Statistic.setEnterType(prefs, 0);

            // Registration takes priority over the enter type, and clearing the flag here means
            // only this one view reports it.
            if (regVal) {
                Statistic.setRegistrationFlag(prefs, false);
                return Event.REGISTRATION;
            }

            // Enter type 2 maps to AUTHORIZATION and 3 to AUTHORIZATION_MULTIPLE; any other value,
            // such as the reset 0, ends in EMPTY.
            if (ver == 2) {
                return Event.AUTHORIZATION;
            } else if (ver == 3) {
                return Event.AUTHORIZATION_MULTIPLE;
            }
        }

        return Event.EMPTY;
    }

    @Override
    public void endSession(Context context) {

    }

    @Override
    public void startSession(Context context) {

    }


    /**
     * The key is the prefix plus the Event name, so each once-only event has its own boolean,
     * defaulting to false when absent.
     */
    private static final void setFlag(SharedPreferences prefs, String name, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("flyer_event" + name, value);
        editor.apply();
    }

    private static final boolean getFlag(SharedPreferences prefs, String name) {
        return prefs.getBoolean("flyer_event" + name, false);
    }

    private static class SentMessageEventPredicate implements Predicate {
        @Override
        public boolean matches(String eventName, Map<String, String> params, Context context) {
            // Requires a result entry equal to OK; a map without the key, or with any other value,
            // skips the event.
            return params.containsKey("result") && params.get("result").equals("OK");
        }
    }

    public interface Predicate {
        boolean matches(String eventName, Map<String, String> params, Context context);
    }

    /**
     * Returns true only the first time a given event name is seen in this preference store,
     * setting its flag in the same call. Later calls return false for as long as the flag stays
     * stored.
     */
    private static class OncePredicate implements Predicate {

        @Override
        public boolean matches(String eventName, Map<String, String> params, Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean flag = AppsFlyerEventLogger.getFlag(prefs, eventName);

            if (!flag) {
                AppsFlyerEventLogger.setFlag(prefs, eventName, true);
                return true;
            }
            return false;
        }
    }

    private static class NegativePredicate implements Predicate {
        @Override
        public boolean matches(String eventName, Map<String, String> params, Context context) {
            return false;
        }
    }

    private static class PositivePredicate implements Predicate {
        @Override
        public boolean matches(String eventName, Map<String, String> params, Context context) {
            return true;
        }
    }

    private enum Event {
        APP_START("AppLaunch_State"),
        AUTHORIZATION("authorization", new OncePredicate()),
        AUTHORIZATION_MULTIPLE("authorization_multiple", new OncePredicate()),
        REGISTRATION("registration", new OncePredicate()),
        MESSAGES_LIST_VIEW("MessageList_View"),
        MESSAGE_VIEW("Mail_View"),
        SENT_MESSAGE("Request_cgi-bin_sentmsg_Event", new SentMessageEventPredicate()),
        EMPTY("", new NegativePredicate());

        private String mEventName;
        private Predicate mPredicate;

        /**
         * The one-argument constructor pairs the name with the always-true predicate.
         */
        Event(String eventName) {
            mEventName = eventName;
            mPredicate = new PositivePredicate();
        }

        Event(String eventName, Predicate predicate) {
            mEventName = eventName;
            mPredicate = predicate;
        }

        public String getEventName() {
            return mEventName;
        }

        public boolean needTrackEvent(Context context, Map<String, String> params) {
            return mPredicate.matches(mEventName, params, context);
        }
    }
}
