/*
 * Measures how long each connection-quality estimator stays at each quality level and stores those
 * seconds through a background handler thread. One listener per estimator (the composite manager
 * and its facebook, http and hardware sub-managers) keeps the current quality and the time of its
 * last change. On each change it posts the elapsed seconds of the outgoing quality as a message.
 * An "init" start intent registers the listeners. A "com.my.mail.send_stats" intent posts the open
 * span of every listener and then a flush message, so the handler thread writes and reports in the
 * order posted. onCreate must run first, because it creates the handler that every listener posts
 * to.
 */
package ru.pelraro.util.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.connection_class.CompositeConnectionClassManager;
import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "NetworkAnalyticsService")
public class NetworkAnalyticsService extends Service {

    private static final Log log = Log.getLog(NetworkAnalyticsService.class);

    /**
     * Fixed mapping from estimator kind to its listener. The sample name given to each listener is
     * the manager value that its database updates match on.
     */
    private final EnumMap<ConnectionListener, NetworkAnalyticsService.ConnectionChangeListener> connectionListeners = new EnumMap<ConnectionListener, ConnectionChangeListener>(ConnectionListener.class) {
        {
            put(ConnectionListener.FACEBOOK, new ConnectionChangeListener("facebook_sample"));
            put(ConnectionListener.COMPOSITE, new ConnectionChangeListener("composite_sample"));
            put(ConnectionListener.HARDWARE, new ConnectionChangeListener("hardware_sample"));
            put(ConnectionListener.HTTP, new ConnectionChangeListener("http_sample"));
        }
    };
    /**
     * Created in onCreate on the "network_analytics" thread. Stat and flush messages are handled
     * there one at a time, in the order they were sent.
     */
    private Handler handler;

    /**
     * Listener for one estimator. It charges each non-UNKNOWN quality with the seconds it held
     * before the next change or report.
     */
    private class ConnectionChangeListener implements ConnectionClassManager.ConnectionClassChangeListener {
        private ConnectionQuality quality = ConnectionQuality.UNKNOWN;
        /**
         * elapsedRealtime of the last change or report. It is read only while quality is not
         * UNKNOWN, so its initial 0 is never used for a duration.
         */
        private long lastChangeTime;

        private String sampleName;

        ConnectionChangeListener(String sampleName) {
            this.sampleName = sampleName;
        }

        @Override
        public void onQualityChanged(ConnectionQuality newQuality) {
            log.i("new connection quality " + newQuality + " from " + sampleName);
            long now = SystemClock.elapsedRealtime();
            recordQualityDuration(now);
            quality = newQuality;
            lastChangeTime = now;
        }

        private void recordQualityDuration(long now) {
            // UNKNOWN spans are skipped. The stats table has only poor, moderate, good and
            // excellent columns.
            if (quality != ConnectionQuality.UNKNOWN) {
                // toSeconds truncates, so 59 999 ms becomes 59 s, and any sub-second rest of each
                // span is dropped.
                long elapsedSec = TimeUnit.MILLISECONDS.toSeconds(now - lastChangeTime);
                // The lower-cased enum name picks the column to add to, so GOOD becomes "good".
                Message msg = handler.obtainMessage(HandlerCallback.MSG_QUALITY_STAT, new QualityStat(sampleName, quality.name().toLowerCase(), elapsedSec));
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread runs until onDestroy quits its looper.
        final HandlerThread thread = new HandlerThread("network_analytics", Process.THREAD_PRIORITY_LOWEST);
        thread.start();
        handler = new Handler(thread.getLooper(), new HandlerCallback(getApplicationContext()));
    }

    private void registerConnectionListeners() {
        // The cast requires the located ConnectionClassManager to be the composite one. Any other
        // type throws ClassCastException.
        CompositeConnectionClassManager manager = (CompositeConnectionClassManager) Locator.from(getApplicationContext()).locate(ConnectionClassManager.class);
        manager.addListener(connectionListeners.get(ConnectionListener.COMPOSITE));
        manager.getFacebookManager().addListener(connectionListeners.get(ConnectionListener.FACEBOOK));
        manager.getHttpManager().addListener(connectionListeners.get(ConnectionListener.HTTP));
        manager.getHardwareManager().addListener(connectionListeners.get(ConnectionListener.HARDWARE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.d("on start cmd " + intent);
        if (intent != null) {
            // TextUtils.equals treats a null action as unequal to both actions, so an intent
            // without an action does nothing.
            if (TextUtils.equals(intent.getAction(), "init")) {
                registerConnectionListeners();
            } else if (TextUtils.equals(intent.getAction(), "com.my.mail.send_stats")) {
                sendStats();
            }
        }

        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above covers.
        return START_STICKY;
    }

    private void sendStats() {
        // Open spans are posted before the flush message, so the handler thread adds them to the
        // table before it reports and clears it.
        reportElapsedTime();
        final Message message = handler.obtainMessage(HandlerCallback.MSG_SEND_STATS);
        message.sendToTarget();
    }

    /**
     * lastChangeTime is reset here, so a later change or flush reports only the span since this
     * report.
     */
    private void reportElapsedTime() {
        // Every listener gets its time reset, including those still UNKNOWN, which post nothing.
        for (ConnectionChangeListener listener : connectionListeners.values()) {
            long now = SystemClock.elapsedRealtime();
            listener.recordQualityDuration(now);
            listener.lastChangeTime = now;
        }
    }

    @Override
    public void onDestroy() {
        log.d("onDestroy");
        // Quitting the looper ends the thread. Messages still in its queue are discarded.
        handler.getLooper().quit();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is driven only by start intents.
        return null;
    }

    /**
     * Payload of one MSG_QUALITY_STAT message: sample name, lower-cased quality name and whole
     * seconds.
     */
    private static class QualityStat {

        final long seconds;
        final String manager;
        final String quality;

        private QualityStat(String manager, String quality, long seconds) {
            this.manager = manager;
            this.quality = quality;
            this.seconds = seconds;
        }
    }

    private enum ConnectionListener {
        FACEBOOK,
        COMPOSITE,
        HARDWARE,
        HTTP
    }

    /**
     * Runs on the handler thread and owns the SQLite helper, so the service touches the database
     * only from that thread.
     */
    private static class HandlerCallback implements Handler.Callback {

        static final int MSG_QUALITY_STAT = 0;
        static final int MSG_SEND_STATS = 1;

        private NetworkAnalyticsSqliteHelper sqliteHelper;

        public HandlerCallback(Context context) {
            sqliteHelper = new NetworkAnalyticsSqliteHelper(context);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUALITY_STAT:
                    handleQualityStat(msg);
                    break;
                case MSG_SEND_STATS:
                    flushToDatabase();
                    break;
                default:
                    // Only the two message codes above are ever sent. Any other code throws on the
                    // handler thread.
                    throw new IllegalStateException();
            }
            // Returning true marks the message handled, so the Handler's own handleMessage is not
            // called.
            return true;
        }

        private void handleQualityStat(Message msg) {
            QualityStat qualityStat = (QualityStat) msg.obj;
            sqliteHelper.incrementSample(qualityStat.quality, qualityStat.manager, qualityStat.seconds);
        }

        private void flushToDatabase() {
            sqliteHelper.flushSamples();
        }
    }
}
