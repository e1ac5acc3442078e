/*
 * Combines up to four connection-quality sources into one ConnectionQuality: Facebook bandwidth
 * sampling, an HTTP-based manager, the hardware network type and a test preference. Each setter
 * stores its source and registers a listener on it. When a source reports, computeQuality reads
 * every source under this object's lock, derives a single class and publishes it through the
 * inherited updateQuality. start and stop flip the started flag and forward only to the managers
 * already set at that moment. Listeners wrapped in ListeningEnablingDecorator ignore reports while
 * the composite is stopped.
 */
package ru.pelraro.util.connection_class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "CompositeConnectionClassManager")
public class CompositeConnectionClassManager extends MailRuConnectionClassManager {
	private static final Log log = Log.getLog(CompositeConnectionClassManager.class);

	@Nullable
	private ConnectionClassManager facebookManager;
	@Nullable
	private HardwareCachingManagerDecorator hardwareManager;
	@Nullable
	private ConnectionClassManager httpManager;
	@Nullable
	private ConnectionClassManager testPreferenceManager;

	/**
	 * Lets each start or stop act only once per transition, and ListeningEnablingDecorator reads
	 * it to drop callbacks while stopped.
	 */
	private final AtomicBoolean started = new AtomicBoolean();

	public CompositeConnectionClassManager(@NonNull Context context,
										   @NonNull NetworkInfoProvider networkInfoProvider) {
		super(context, networkInfoProvider);
	}

	public CompositeConnectionClassManager(@NonNull Context context) {
		this(context, new DefaultNetworkInfoProvider(context));
	}

	/**
	 * The listener is wrapped so that Facebook reports trigger a recompute only while the
	 * composite is started.
	 */
	public void setFacebookManager(@NonNull ConnectionClassManager facebookManager) {
		synchronized (this) {
			this.facebookManager = facebookManager;
			this.facebookManager.addListener(new ListeningEnablingDecorator(new ConnectionClassListener()));
		}
	}

	public synchronized ConnectionClassManager getFacebookManager() {
		return facebookManager;
	}

	public void setHardwareManager(@NonNull ConnectionClassManager hardwareManager) {
		setHardwareManager(hardwareManager, TimeUnit.MINUTES.toMillis(5));
	}

	/**
	 * Wraps the hardware source in a caching decorator; the one-argument overload uses five
	 * minutes. The decorator's addListener forwards to the wrapped manager. Registering the
	 * decorator on this composite feeds every combined quality the composite reports into the
	 * decorator's cache.
	 */
	public void setHardwareManager(@NonNull ConnectionClassManager hardwareManager,
								   long cashingDuration) {
		synchronized (this) {
			this.hardwareManager = new HardwareCachingManagerDecorator(getContext(), getNetworkInfoProvider(), hardwareManager, cashingDuration);
			this.hardwareManager.addListener(new ListeningEnablingDecorator(new HardwareConnectionClassListener()));
			addListener(this.hardwareManager);
		}
	}

	public synchronized ConnectionClassManager getHardwareManager() {
		return hardwareManager;
	}

	public void setHttpManager(@NonNull ConnectionClassManager httpManager) {
		synchronized (this) {
			this.httpManager = httpManager;
			this.httpManager.addListener(new ListeningEnablingDecorator(new ConnectionClassListener()));
		}
	}

	public synchronized ConnectionClassManager getHttpManager() {
		return httpManager;
	}

	/**
	 * This listener is not wrapped, so test preference changes recompute the quality even while
	 * stopped. start and stop never start or stop this manager.
	 */
	public void setTestPreferenceManager(@NonNull ConnectionClassManager testPreferenceManager) {
		synchronized (this) {
			this.testPreferenceManager = testPreferenceManager;
			this.testPreferenceManager.addListener(new ConnectionClassListener());
		}
	}

	/**
	 * The four values are read under the lock and combined outside it. Order of precedence: a
	 * known test class wins, then the configuration override forces EXCELLENT, then the better of
	 * the Facebook and HTTP classes, and otherwise the hardware class.
	 */
	private ConnectionQuality computeQuality() {
		final ConnectionQuality hardwareClass;
		final ConnectionQuality facebookClass;
		final ConnectionQuality httpClass;
		final ConnectionQuality testClass;
		synchronized (this) {
			hardwareClass = qualityOf(hardwareManager);
			facebookClass = qualityOf(facebookManager);
			httpClass = qualityOf(httpManager);
			testClass = qualityOf(testPreferenceManager);
		}

		ConnectionQuality result = ConnectionQuality.UNKNOWN;
		if (testClass != ConnectionQuality.UNKNOWN) {
			result = testClass;
		} else if (isConfigOverrideEnabled()) {
			result = ConnectionQuality.EXCELLENT;
		} else if (facebookClass != ConnectionQuality.UNKNOWN || httpClass != ConnectionQuality.UNKNOWN) {
			// the better of facebook and http classes, then checked against hardware on mobile
			if (facebookClass != ConnectionQuality.UNKNOWN) {
				result = facebookClass;
			}
			// Takes the HTTP class when no Facebook class is known, or when the Facebook class
			// sorts before it in enum order. For example, Facebook MODERATE and HTTP GOOD gives
			// GOOD.
			if (httpClass != ConnectionQuality.UNKNOWN && (result == ConnectionQuality.UNKNOWN || result != ConnectionQuality.UNKNOWN && result.compareTo(httpClass) < 0)) {
				result = httpClass;
			}
			// On a mobile network with a known hardware class, a measured class that sorts below
			// it is raised to it. For example, a Facebook class of POOR on LTE (hardware
			// EXCELLENT) becomes EXCELLENT.
			NetworkInfo networkInfo = getNetworkInfo();
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (hardwareClass != ConnectionQuality.UNKNOWN
						? result != ConnectionQuality.UNKNOWN && result.compareTo(hardwareClass) < 0
						: result != ConnectionQuality.UNKNOWN && result.compareTo(ConnectionQuality.GOOD) < 0) {
					result = hardwareClass;
				}
			}
		} else { // Else report hardware class
			result = hardwareClass;
		}
		log.d("\t | Facebook class: " + facebookClass +
				"\n\t | Http class: " + httpClass +
				"\n\t | Hardware: " + hardwareClass +
				"\n\t | Test preference: " + testClass +
				"\n\t | Result: " + result);
		return result;
	}

	private ConnectionQuality qualityOf(ConnectionClassManager manager) {
		return manager == null ? ConnectionQuality.UNKNOWN : manager.getQuality();
	}

	/**
	 * True when the configuration from ConfigurationRepository disables connection classing.
	 * computeQuality then reports EXCELLENT unless a test class is set.
	 */
	boolean isConfigOverrideEnabled() {
		return !Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration().isConnectionClassEnabled();
	}

	@VisibleForTesting
	void updateQuality() {
		updateQuality(computeQuality());
	}

	/**
	 * Calling start again before stop does nothing. The test preference manager is not started
	 * here.
	 */
	@Override
	public void start() {
		if (started.compareAndSet(false, true)) {
			startManager(getFacebookManager());
			startManager(getHttpManager());
			startManager(getHardwareManager());
		}
	}

	@Override
	public void stop() {
		if (started.compareAndSet(true, false)) {
			stopManager(getFacebookManager());
			stopManager(getHttpManager());
			stopManager(getHardwareManager());
		}
	}

	private void startManager(@Nullable ConnectionClassManager manager) {
		if (manager != null) {
			manager.start();
		}
	}

	private void stopManager(@Nullable ConnectionClassManager manager) {
		if (manager != null) {
			manager.stop();
		}
	}

	/**
	 * Resets the three measuring managers under the lock. The test preference manager is left as
	 * it is.
	 */
	private void resetManagers() {
		synchronized (this) {
			if (facebookManager != null) {
				facebookManager.reset();
			}
			if (httpManager != null) {
				httpManager.reset();
			}
			if (hardwareManager != null) {
				hardwareManager.reset();
			}
		}
	}

	private class ConnectionClassListener implements ConnectionClassManager.ConnectionClassChangeListener {

		@Override
		public void onQualityChanged(ConnectionQuality quality) {
			updateQuality();
		}
	}

	/**
	 * Resets all managers when the current class is unknown or higher than the one reported
	 * by the hardware manager, then recomputes the class.
	 */
	private class HardwareConnectionClassListener implements ConnectionClassManager.ConnectionClassChangeListener {

		@Override
		public void onQualityChanged(ConnectionQuality quality) {
			// getQuality here is the composite's last published class, which is compared with the
			// class the hardware source just reported.
			if (getQuality() == ConnectionQuality.UNKNOWN || getQuality().compareTo(quality) > 0) {
				resetManagers();
			}
			updateQuality();
		}
	}

	/**
	 * Wraps a hardware manager and caches a quality on mobile connections. Within
	 * cacheDurationMillis of the last known class recorded by onQualityChanged, getQuality returns
	 * that cached class; after that window it returns the delegate's live value. On any non-mobile
	 * connection it reports MODERATE. With no active network it returns the delegate's value.
	 * Listener registration, start and stop go straight to the delegate. reset also zeroes
	 * lastUpdateTime, so the cache counts as expired.
	 */
	static class HardwareCachingManagerDecorator extends MailRuConnectionClassManager
			implements ConnectionClassManager.ConnectionClassChangeListener {
		private long lastUpdateTime;
		private ConnectionQuality cachedQuality = ConnectionQuality.UNKNOWN;
		@NonNull
		private final ConnectionClassManager delegate;
		private long cacheDurationMillis;

		protected HardwareCachingManagerDecorator(@NonNull Context context,
												  @NonNull NetworkInfoProvider networkInfoProvider,
												  @NonNull ConnectionClassManager delegate,
												  long cacheDurationMillis) {
			super(context, networkInfoProvider);
			this.delegate = delegate;
			this.cacheDurationMillis = cacheDurationMillis;
		}

		@Override
		public void addListener(ConnectionClassChangeListener listener) {
			delegate.addListener(listener);
		}

		@Override
		public void removeListener(ConnectionClassChangeListener listener) {
			delegate.removeListener(listener);
		}

		@Override
		public void reset() {
			delegate.reset();
			lastUpdateTime = 0;
		}

		@Override
		public void start() {
			delegate.start();
		}

		@Override
		public void stop() {
			delegate.stop();
		}

		@Override
		public @NonNull ConnectionQuality getQuality() {
			NetworkInfo info = getNetworkInfo();
			if (info != null) {
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					final long now = System.currentTimeMillis();
					// With the five-minute default, a class cached at time t is returned until
					// more than 300000 ms have passed; after that the delegate is read again.
					if (now - lastUpdateTime > cacheDurationMillis) {
						return delegate.getQuality();
					}
					return cachedQuality;
				}
				return ConnectionQuality.MODERATE;
			}
			return delegate.getQuality();
		}

		@Override
		public void onQualityChanged(ConnectionQuality quality) {
			// UNKNOWN reports are ignored, so the cache keeps the last known class and its
			// timestamp.
			if (quality != ConnectionQuality.UNKNOWN) {
				lastUpdateTime = System.currentTimeMillis();
				cachedQuality = quality;
			}
		}
	}

	/**
	 * Drops callbacks while the composite is stopped, so reports that arrive after stop cause no
	 * recompute.
	 */
	private class ListeningEnablingDecorator implements ConnectionClassManager.ConnectionClassChangeListener {
		private final ConnectionClassManager.ConnectionClassChangeListener delegate;

		ListeningEnablingDecorator(ConnectionClassManager.ConnectionClassChangeListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onQualityChanged(ConnectionQuality quality) {
			if(started.get()) {
				delegate.onQualityChanged(quality);
			}
		}
	}
}
