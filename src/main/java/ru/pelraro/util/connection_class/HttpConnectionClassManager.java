/*
 * Estimates connection quality by timing small raw exchanges with a configured host and mapping
 * the averaged speed onto ConnectionQuality levels. Each test is an HttpSamplingCommand run
 * through the RequestArbiter; its result is observed on the main thread, passed to onCompleted and
 * then to updateQuality. Tests start from start(), reset(), every return of the app to the
 * foreground, and connectivity broadcasts that show a new mobile subtype or a switch to Wi-Fi. All
 * commands share one ExponentialMovingAverage, so the estimate carries over between tests until a
 * batch with a non-positive total speed resets it.
 */
package ru.pelraro.util.connection_class;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CompleteObserver;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;
import ru.pelraro.utils.safeutils.ContextUtil;

public class HttpConnectionClassManager extends MailRuConnectionClassManager implements OnCommandCompleted, StackedActivityLifecycleHandler.AppVisibilityListener {

    /**
     * Shared by every command this manager creates, so averages accumulate across test runs for
     * the manager's whole life.
     */
    private final ExponentialMovingAverage movingAverage = new ExponentialMovingAverage();
    private final BroadcastReceiver networkReceiver;
    /**
     * Last connection type seen: TYPE_WIFI, TYPE_MOBILE, or -1 for none; compared against
     * broadcasts to detect a switch to Wi-Fi.
     */
    private int connectionType = -1;
    /**
     * Starts at -1 so the first mobile broadcast counts as a change and starts a test; set back to
     * -1 when a switch to Wi-Fi or a loss of network is handled.
     */
    private int lastSubtype = -1; // only for mobile

    public HttpConnectionClassManager(Context context, NetworkInfoProvider networkInfoProvider) {
        super(context, networkInfoProvider);
        // Seeds the type from the live network, so a Wi-Fi broadcast for the network already
        // active at construction does not start a second test.
        connectionType = getCurrentConnectionType();
        networkReceiver = new NetworkStateChangeReceiver(new NetworkStateListener());
    }

    // Gets the current connection type
    private int getCurrentConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 means there is no connectivity service or no active network that is connected or
        // connecting.
        if (cm == null) {
            return -1;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityManager.TYPE_WIFI;
            }
            // Any connected type other than Wi-Fi, Ethernet for example, is reported as mobile.
            return ConnectivityManager.TYPE_MOBILE;
        }
        return -1;
    }

    private void startSampling() {
        runSpeedTest();
    }

    private void runSpeedTest() {
        // The thresholds are read from the configuration on every run, so an updated configuration
        // applies to the next test.
        final BandwidthConstants bandwidthConstants = Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration().getBandwidthConstants();
        final String host = getContext().getString(com.my.mail.R.string.speed_test_url);
        HttpSamplingCommand.Params params = new HttpSamplingCommand.Params(host, movingAverage, bandwidthConstants);
        final HttpSamplingCommand command = new HttpSamplingCommand(params);
        // The observer runs on the main thread, so updateQuality and the listener notifications it
        // triggers happen there as well.
        command.execute((RequestArbiter) Locator.locate(getContext(), RequestArbiter.class)).observe(Schedulers.mainThread(), new CompleteObserver<ConnectionQuality>() {
            @Override
            public void onComplete() {
                HttpConnectionClassManager.this.onCompleted(command);
            }
        });
    }

    @Override
    public void reset() {
        // The base reset stores UNKNOWN without notifying, so if the quality was GOOD and the new
        // test returns GOOD again, listeners still hear GOOD because the stored value now differs.
        super.reset();
        runSpeedTest();
    }

    @Override
    public void start() {
        // The first test runs before the receiver is registered, so it measures whatever network
        // is active right now.
        startSampling();
        // Connectivity broadcasts go to NetworkStateListener, and the visibility listener makes
        // each return to the foreground rerun the test; the application object must be a
        // MailApplication for the cast to work.
        ContextUtil.createRequestInitiator(getContext())
                .registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
        ((MailApplication)(getContext().getApplicationContext())).getLifecycleHandler().addAppVisibilityListener(this);
    }

    @Override
    public void stop() {
        // Undoes both registrations from start(); a test already running is not cancelled and its
        // result is still published.
        ContextUtil.createRequestInitiator(getContext())
                .unregisterReceiver(networkReceiver)
                .execute();
        ((MailApplication)(getContext().getApplicationContext())).getLifecycleHandler().removeAppVisibilityListener(this);
    }

    @Override
    public void onCompleted(Command command) {
        // A cancelled command leaves the stored quality unchanged.
        if (!command.isCancelled()) {
            final ConnectionQuality result = (ConnectionQuality) command.getResult();
            updateQuality(result);
        }
    }

    @Override
    public void onForeground(Activity activity) {
        // Each foreground entry clears the quality to UNKNOWN silently and starts a fresh test.
        reset();
    }

    /**
     * Sampling already in progress is not stopped when the app goes to the background.
     */
    @Override
    public void onBackground(Activity activity) {

    }

    /**
     * Runs one batch of timing samples on the NETWORK executor and returns the quality derived
     * from the shared moving average.
     */
    @LogConfig(logTag = "NtpSamplingCommand", logLevel = Level.D)
    private static class HttpSamplingCommand extends Command<HttpSamplingCommand.Params, ConnectionQuality> {

        private static final Log LOG = Log.getLog(HttpSamplingCommand.class);
        /**
         * Fills each request body with random bytes; one instance serves every command.
         */
        private static Random random = new Random();

        @Override
        protected ConnectionQuality onExecute(ExecutorSelector executorSelector) {
            return sample(executorSelector);
        }

        public HttpSamplingCommand(Params params) {
            super(params);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
            return executorSelector.getExecutor("NETWORK");
        }


        /**
         * Sends getSampleCount() requests one after another and sleeps getDelayMillis() after
         * each, the last included; with the defaults that is five requests and at least five
         * seconds. Failed requests are kept as samples too.
         */
        protected ConnectionQuality sample(ExecutorSelector executorSelector) {
            List<HttpStatResponse> samples = new ArrayList<>();
            for (int i = 0; i < getParams().getSampleCount(); i++) {
                HttpStatResponse response = sendSampleRequest();
                samples.add(response);
                sleepBetweenSamples(getParams().getDelayMillis());
            }
            return computeQuality(samples);
        }

        private void sleepBetweenSamples(int delayMillis) {
            try {
                TimeUnit.MILLISECONDS.sleep(delayMillis);
            } catch (InterruptedException e) {
                LOG.d("Delay interrupted", e);
            }
        }

        /**
         * Writes a request line, a Host header and 1400 random bytes to port 443 over a plain
         * socket, then times the first read of the reply. Any IOException, including a read
         * timeout, gives a sample of Long.MIN_VALUE nanoseconds and -1 bytes, whose speed works
         * out as 0.
         */
        private HttpStatResponse sendSampleRequest() {
            Socket socket = null;
            BufferedOutputStream os = null;
            InputStream is = null;
            HttpStatResponse response;
            try {
                byte[] data = new byte[1400];
                random.nextBytes(data);

                socket = new Socket(InetAddress.getByName(getParams().getHost()), 443);
                // The read waits at most one second; a longer wait throws SocketTimeoutException
                // and yields a failed sample.
                socket.setSoTimeout(1000); // 1s

                os = new BufferedOutputStream(socket.getOutputStream());
                os.write("POST /static.promo/speed-test.bin HTTP/1.1\r\n".getBytes("UTF-8"));
                os.write(("Host: " + getParams().getHost() + "\r\n").getBytes("UTF-8"));
                os.write(("\r\n").getBytes("UTF-8"));
                os.write(data);
                os.flush();

                // Timing starts after flush, so connecting and writing lie mostly outside the
                // measured span, which covers the wait for the first reply bytes.
                final long startTime = System.nanoTime();
                is = socket.getInputStream();
                // Reads into the same buffer, at most 1400 bytes; only this single read is
                // counted, and it returns -1 if the peer closed the stream first.
                final int readedSize = is.read(data);
                // At least 1 ns, so the speed never divides by zero.
                final long time = Math.max(System.nanoTime() - startTime, 1);

                // Counts sent plus received bytes: 1400 sent and 1400 read give 2800.
                response = new HttpStatResponse(time, data.length + readedSize);
            } catch (IOException e) {
                LOG.d("Exception while sampling", e);
                response = new HttpStatResponse(Long.MIN_VALUE, -1);
            } finally {
                // Each handle is closed on its own and close errors are ignored, so a failure on
                // one does not keep the others open.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return response;
        }

        /**
         * Empty input gives UNKNOWN without touching the average. If the batch's total speed is
         * not positive the shared average is reset to -1, which maps to UNKNOWN; otherwise each
         * sample's speed, failed ones counting as 0, is added in order.
         */
        private ConnectionQuality computeQuality(List<HttpStatResponse> samples) {
            if (samples == null || samples.isEmpty()) {
                return ConnectionQuality.UNKNOWN;
            }
            // With five samples of which one failed, total time is -1 + Long.MIN_VALUE + four
            // positive times, which is negative, so the total speed is negative and the average is
            // reset.
            if (computeTotalSpeed(samples) <= 0) {
                getParams().getMovingAverage().reset();
            } else {
                for (HttpStatResponse sample : samples) {
                    getParams().getMovingAverage().addSample(sample.getSpeedKbps());
                }
            }
            // The average may still include samples from earlier batches.
            final int speed = getParams().getMovingAverage().getAverage();
            return qualityFromSpeed(speed);
        }

        /**
         * Below 10 kbps, including the -1 left by a reset, is UNKNOWN; each threshold is an
         * inclusive upper bound checked from poor to good, and anything above the good threshold
         * is EXCELLENT.
         */
        private ConnectionQuality qualityFromSpeed(int speed) {
            if (speed < 10) {
                return ConnectionQuality.UNKNOWN;
            }
            if (speed <= getParams().getConstants().getPoorThreshold()) {
                return ConnectionQuality.POOR;
            } else if (speed <= getParams().getConstants().getModerateThreshold()) {
                return ConnectionQuality.MODERATE;
            } else if (speed <= getParams().getConstants().getGoodThreshold()) {
                return ConnectionQuality.GOOD;
            } else {
                return ConnectionQuality.EXCELLENT;
            }
        }

        /**
         * Sums the batch into one combined sample; both totals start at -1, and the speed uses the
         * same kbps formula as a single sample.
         */
        private int computeTotalSpeed(List<HttpStatResponse> responses) {
            long totalTime = -1;
            long totalBytes = -1;
            for (HttpStatResponse response : responses) {
                totalBytes += response.getSizeBytes();
                totalTime += response.getTimeNanos();
            }
            return new HttpStatResponse(totalTime, totalBytes).getSpeedKbps();
        }

        /**
         * One measurement: elapsed nanoseconds and bytes counted.
         */
        private static class HttpStatResponse {
            private final long timeNanos;
            private final long sizeBytes;

            private HttpStatResponse(long timeNanos, long sizeBytes) {
                this.timeNanos = timeNanos;
                this.sizeBytes = sizeBytes;
            }

            public long getTimeNanos() {
                return timeNanos;
            }

            public long getSizeBytes() {
                return sizeBytes;
            }

            /**
             * Kilobits per second with 1024 as the divisor: 2800 bytes in 100000000 ns give 8 *
             * 2800 / 1024 / 0.1 = 218.75, truncated to 218.
             */
            public int getSpeedKbps() {
                double time = ((double) timeNanos) / 1000000000d;
                return (int) (8L * sizeBytes / 1024d / time);
            }

            @Override
            public String toString() {
                return "HttpStatResponse{" + "time=" + timeNanos + ", size=" + sizeBytes + '}';
            }
        }

        /**
         * Settings for one command; sampleCount and delayMillis are fixed at 5 and 1000 here.
         */
        public static class Params {
            private final String host;
            private final ExponentialMovingAverage movingAverage;
            private final BandwidthConstants constants;
            private int sampleCount = 5;
            private int delayMillis = 1000;

            public Params(String host, ExponentialMovingAverage movingAverage, BandwidthConstants constants) {
                this.host = host;
                this.movingAverage = movingAverage;
                this.constants = constants;
            }

            public String getHost() {
                return host;
            }

            public int getSampleCount() {
                return sampleCount;
            }

            public int getDelayMillis() {
                return delayMillis;
            }

            public BandwidthConstants getConstants() {
                return constants;
            }

            public ExponentialMovingAverage getMovingAverage() {
                return movingAverage;
            }

            /**
             * Equality and hashCode use host, sampleCount and delayMillis only; the moving average
             * and constants are ignored.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Params params = (Params) o;
                if (sampleCount != params.sampleCount) return false;
                if (delayMillis != params.delayMillis) return false;
                return !(host != null ? !host.equals(params.host) : params.host != null);
            }

            @Override
            public int hashCode() {
                int result = host != null ? host.hashCode() : 0;
                result = 31 * result + sampleCount;
                result = 31 * result + delayMillis;
                return result;
            }
        }
    }

    /**
     * Running average of speeds shared across commands; every method locks the instance, so
     * concurrent commands see a matching average and count.
     */
    private static class ExponentialMovingAverage {

        /**
         * 0 before any sample and -1 after reset(); both map to UNKNOWN.
         */
        private int average;
        private int sampleCount;

        public void addSample(int speed) {
            synchronized (this) {
                // The first sample after creation or reset replaces the average outright.
                if (sampleCount == 0) {
                    average = speed;
                } else {
                    // the first samples are folded in directly, later ones are smoothed exponentially
                    if (sampleCount < 5) {
                        // Plain mean over the first five samples, in long so average * count
                        // cannot overflow: average 100 from one sample plus 200 gives (100 * 1 +
                        // 200) / 2 = 150.
                        average = (int) (((long) average * sampleCount + speed) / (sampleCount + 1));
                    } else {
                        // From the sixth sample on, each new speed weighs 5%: average 100 with a
                        // new 200 gives 200 * 0.05 + 100 * 0.95 = 105.
                        average = (int) (speed * 0.05 + average * 0.95);
                    }
                }
                sampleCount++;
            }
        }

        public int getAverage() {
            synchronized (this) {
                return average;
            }
        }

        public void reset() {
            synchronized (this) {
                average = -1;
                sampleCount = 0;
            }
        }
    }

    /**
     * Starts a new test when the mobile subtype changes or the type switches to Wi-Fi; other types
     * are ignored, and a null network clears the state and publishes UNKNOWN at once.
     */
    private class NetworkStateListener implements NetworkStateChangeListener {

        @Override
        public void onNetworkStateChanged(NetworkInfo networkInfo) {
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile retesting depends on the subtype alone, so a move between two mobile
                    // subtypes retests but a reconnect with the same subtype does not.
                    connectionType = ConnectivityManager.TYPE_MOBILE;
                    if (networkInfo.getSubtype() != lastSubtype) {
                        lastSubtype = networkInfo.getSubtype();
                        runSpeedTest();
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (connectionType != networkInfo.getType()) {
                        // Clearing the subtype makes the next mobile broadcast count as a change
                        // and retest.
                        lastSubtype = -1;
                        connectionType = networkInfo.getType();
                        runSpeedTest();
                    }
                }
            } else {
                // Clearing both fields makes the next Wi-Fi or mobile broadcast start a test.
                connectionType = -1;
                lastSubtype = -1;
                updateQuality(ConnectionQuality.UNKNOWN);
            }
        }
    }
}
