/*
 * Turns app events and device conditions into prefetcher input along two paths. The public
 * on-methods and connection-quality changes each build a Bundle of event extras and pass it to
 * requestSync. requestSync stamps the event's int code on the bundle and asks the data manager for
 * a sync on the active login's account, but only when that account is registered. Network and
 * battery receivers skip the sync step and push their state straight to every prefetcher through
 * PrefetcherManager; battery changes are debounced on the main thread first. PrefetcherEvent maps
 * each event to its int code and back, and chooses the handler class that processes it.
 */
package ru.pelraro.logic.prefetch;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sync.BecameActiveEventHandler;
import ru.pelraro.logic.sync.CancelPrefetcherEventHandler;
import ru.pelraro.logic.sync.CheckNewPrefetcherEventHandler;
import ru.pelraro.logic.sync.ConnectionQualityPrefetcherEventHandler;
import ru.pelraro.logic.sync.EmailBodyLoadedPushPrefetcherEventHandler;
import ru.pelraro.logic.sync.FolderChangedPrefetcherEventHandler;
import ru.pelraro.logic.sync.LogoutPrefetcherEventHandler;
import ru.pelraro.logic.sync.ManualSyncPrefetcherEventHandler;
import ru.pelraro.logic.sync.PrefetcherEventHandler;
import ru.pelraro.logic.sync.PushPrefetcherEventHandler;
import ru.pelraro.logic.sync.SnippetsPrefetcherEventHandler;
import ru.pelraro.logic.sync.ThreadPrefetchEventHandler;
import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.ContextUtil;

@LogConfig(logLevel = Level.D, logTag = "PrefetcherStateListener")
public class PrefetcherStateListener {

	private final static Log log = Log.getLog(PrefetcherStateListener.class);

	/**
	 * Kept as fields so the same registered instances keep their last-seen state between
	 * callbacks.
	 */
	private final ChangeableNetworkState mNetworkState;
	private final ChangeableBatteryState mBatteryState;
	private final ChangeConnectionQualityListener mConnectionQualityListener;
	private final CommonDataManager commonDataManager;
	private final Context context;
	/**
	 * Main-looper handler used only to debounce battery dispatches; its whole queue is cleared on
	 * each new battery state.
	 */
	private final Handler handler;

	/**
	 * Construction registers every listener, so updates can arrive as soon as it returns. Context
	 * and handler are assigned first because the receivers and registerListeners use them.
	 */
	public PrefetcherStateListener(CommonDataManager commonDataManager) {
		this.commonDataManager = commonDataManager;
		this.context = commonDataManager.getApplication();
		this.handler = new Handler(Looper.getMainLooper());
		mNetworkState = new ChangeableNetworkState(context);
		mBatteryState = new ChangeableBatteryState();
		mConnectionQualityListener = new ChangeConnectionQualityListener();
		registerListeners();
	}

	void registerListeners() {
		// Network changes come from the connectivity broadcast. The battery receiver takes low,
		// okay and changed actions, so plain level updates reach it as well as threshold
		// crossings.
		ContextUtil.createRequestInitiator(context).registerReceiver(mNetworkState, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")).execute();
		IntentFilter batteryStateFilter = new IntentFilter("android.intent.action.BATTERY_LOW");
		batteryStateFilter.addAction("android.intent.action.BATTERY_OKAY");
		batteryStateFilter.addAction("android.intent.action.BATTERY_CHANGED");
		ContextUtil.createRequestInitiator(context).registerReceiver(mBatteryState, batteryStateFilter).execute();
		// Quality changes come from the located ConnectionClassManager, not from a broadcast.
		getConnectionClassManager().addListener(mConnectionQualityListener);
	}

	private ConnectionClassManager getConnectionClassManager() {
		return Locator.from(context).locate(ConnectionClassManager.class);
	}

	/**
	 * Null when the mailbox context has no profile; requestSync then drops the event.
	 */
	@Nullable
	private String getActiveLogin() {
		MailboxProfile profile = commonDataManager.getMailboxContext().getProfile();
		return profile != null ? profile.getLogin() : null;
	}

	public void onBecameActive() {
		requestSync(PrefetcherEvent.BECAME_ACTIVE, getActiveLogin(), newBundle());
	}

	/**
	 * Virtual folders are skipped entirely, so they never trigger a FOLDER_CHANGED sync.
	 */
	public void onFolderChanged(MailboxContext mailboxContext) {
		if (!MailBoxFolder.isVirtual(mailboxContext.getFolderId())) {
			Bundle bundle = newBundle();
			PrefetcherEventHandler.putFolderId(bundle, mailboxContext.getFolderId());
			requestSync(PrefetcherEvent.FOLDER_CHANGED, getActiveLogin(), bundle);
		}
	}

	/**
	 * A null content is logged as an error and ignored instead of throwing.
	 */
	public void onEmailBodyLoaded(@Nullable MailMessageContent mailMessageContent) {
		if (mailMessageContent == null) {
			log.e("onEmailBodyLoaded() mailMessageContent == null");
			return;
		}
		Bundle data = newBundle();
		EmailBodyLoadedPushPrefetcherEventHandler.putMailId(data, mailMessageContent.getId());
		requestSync(PrefetcherEvent.MAIL_BODY_LOADED, getActiveLogin(), data);
	}

	/**
	 * The delay only travels in the bundle; this method does not wait.
	 */
	public void onCheckNew(long delayInSec) {
		Bundle bundle = newBundle();
		CheckNewPrefetcherEventHandler.putDelay(bundle, delayInSec);
		requestSync(PrefetcherEvent.CHECK_NEW, getActiveLogin(), bundle);
	}

	public void onCancel() {
		requestSync(PrefetcherEvent.CANCEL, getActiveLogin(), newBundle());
	}

	public void onThreadLoaded(String mailId) {
		Bundle data = newBundle();
		ThreadPrefetchEventHandler.putThreadId(data, mailId);
		requestSync(PrefetcherEvent.THREAD_LOADED, getActiveLogin(), data);
	}

	public void onSnippetsPrefetch(List<String> messageIds) {
		Bundle data = newBundle();
		SnippetsPrefetcherEventHandler.putMessageIds(data, messageIds);
		requestSync(PrefetcherEvent.SNIPPETS_PREFETCH, getActiveLogin(), data);
	}

	/**
	 * Single funnel for every sync request in this class. Example: onCancel while login x is
	 * active. If x matches a registered account of the type, the bundle gets
	 * EXTRA_EVENT_TYPE_KEY=107 and the sync is requested. With a null or unregistered login, only
	 * a debug line is logged.
	 */
	private void requestSync(final PrefetcherEvent event, @Nullable String login, Bundle bundle) {
		log.d("requestSync " + event + " login=" + login + " bundle =" + bundle);
		// The shown callers always pass a fresh bundle, so this only rejects other callers' nulls.
		if (bundle == null) {
			throw new IllegalArgumentException("bundle == null");
		}

		if (login != null && isAccountRegistered(context, login)) {
			Account account = new Account(login, "com.my.mail");
			// The event code is written into the caller's bundle, and only on the path that syncs;
			// that is why each request starts from a new Bundle.
			putEventType(event, bundle);
			commonDataManager.requestSync(account, "com.my.mailbox.content", bundle);
		} else {
			log.d("requestSync stop login =" + login);
		}
	}

	/**
	 * The receiving side can turn this int back into the event with fromInt.
	 */
	public static void putEventType(PrefetcherEvent eventType, Bundle bundle) {
		bundle.putInt("EXTRA_EVENT_TYPE_KEY", eventType.getValue());
	}

	/**
	 * Compares the login with every account name of the type using exact, case-sensitive equals.
	 * Returns false when no such accounts exist.
	 */
	public static boolean isAccountRegistered(Context context, String login) {
		final Account[] accounts = Authenticator.getAccountManagerWrapper(context.getApplicationContext()).getAccountsByType("com.my.mail");
		for (Account account : accounts) {
			if (account.name.equals(login)) {
				return true;
			}
		}
		return false;
	}

	private Bundle newBundle() {
		return new Bundle();
	}

	/**
	 * Forwards every reported network state to all prefetchers and does not filter out repeats.
	 */
	private class ChangeableNetworkState extends NetworkStateReceiver {

		ChangeableNetworkState(Context context) {
			super(context);
		}

		@Override
		protected void onStateChanged(final NetworkStateReceiver.NetworkState state) {
			Locator.from(PrefetcherStateListener.this.context).locate(PrefetcherManager.class).dispatchToAll(new PrefetcherManager.ChangeStateEvent() {
				@Override
				public void apply(Prefetcher prefetcher) {
					prefetcher.setNetworkState(state);
				}
			});
		}
	}

	private class ChangeableBatteryState extends BatteryStateReceiver {

		/**
		 * Starts null, so the first battery report is always dispatched; an identical later report
		 * is ignored.
		 */
		private BatteryState state;

		@Override
		protected void onBatteryStateChanged(final BatteryState state) {
			if (this.state != state) {
				this.state = state;
				log.d("BatteryState = " + state);
				dispatchState(state);
			}
		}

		/**
		 * Clearing the handler drops any dispatch still pending. So of several changes within 100
		 * ms, only the last one reaches the prefetchers, and it runs on the main thread.
		 */
		private void dispatchState(final BatteryState state) {
			PrefetcherStateListener.this.handler.removeCallbacksAndMessages(null);
			PrefetcherStateListener.this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Locator.from(PrefetcherStateListener.this.context).locate(PrefetcherManager.class).dispatchToAll(new PrefetcherManager.ChangeStateEvent() {
						@Override
						public void apply(Prefetcher prefetcher) {
							prefetcher.setBatteryState(state);
						}
					});
				}
			}, 100);
		}
	}

	private class ChangeConnectionQualityListener implements ConnectionClassManager.ConnectionClassChangeListener {

		/**
		 * Starts at UNKNOWN, so an initial UNKNOWN report requests nothing; only a real change
		 * triggers a CONNECTION_QUALITY_CHANGED sync.
		 */
		private ConnectionQuality quality = ConnectionQuality.UNKNOWN;

		@Override
		public void onQualityChanged(ConnectionQuality connectionQuality) {
			if (quality != connectionQuality) {
				quality = connectionQuality;
				log.d("ConnectionQuality = " + connectionQuality);
				Bundle bundle = newBundle();
				ConnectionQualityPrefetcherEventHandler.putConnectionQuality(bundle, connectionQuality);
				requestSync(PrefetcherEvent.CONNECTION_QUALITY_CHANGED, getActiveLogin(), bundle);
			}
		}
	}

	/**
	 * The codes travel through sync bundles, so fromInt must be kept in step with these constants;
	 * the codes are not contiguous.
	 */
	public enum PrefetcherEvent {

		PUSH(100),
		CHECK_NEW(101),
		BECAME_ACTIVE(104),
		FOLDER_CHANGED(105),
		MAIL_BODY_LOADED(106),
		CANCEL(107),
		THREAD_LOADED(108),
		LOGOUT(109),
		MANUAL_SYNC(110),
		SNIPPETS_PREFETCH(111),
		CONNECTION_QUALITY_CHANGED(112);

		final int mValue;

		PrefetcherEvent(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Reverse of getValue. An unmatched code such as 102 is logged as an error and returns
		 * null, so callers must handle null.
		 */
		@Nullable
		public static PrefetcherEvent fromInt(int value) {
			switch (value) {
				case 100:
					return PUSH;
				case 101:
					return CHECK_NEW;
				case 104:
					return BECAME_ACTIVE;
				case 105:
					return FOLDER_CHANGED;
				case 106:
					return MAIL_BODY_LOADED;
				case 107:
					return CANCEL;
				case 108:
					return THREAD_LOADED;
				case 109:
					return LOGOUT;
				case 110:
					return MANUAL_SYNC;
				case 111:
					return SNIPPETS_PREFETCH;
				case 112:
					return CONNECTION_QUALITY_CHANGED;
				default:
					log.e("error value = " + String.valueOf(value));
					return null;
			}
		}

		/**
		 * Each of the eleven constants has its own case, and each builds a handler from the same
		 * account, prefetcher and extras. A constant added without a case would reach the default
		 * and throw.
		 */
		public PrefetcherEventHandler getEventHandler(Prefetcher prefetcher, Account account, Bundle extras) {
			switch (this) {
				case PUSH: {
					return new PushPrefetcherEventHandler(account, prefetcher, extras);
				}
				case CHECK_NEW: {
					return new CheckNewPrefetcherEventHandler(account, prefetcher, extras);
				}
				case MAIL_BODY_LOADED: {
					return new EmailBodyLoadedPushPrefetcherEventHandler(account, prefetcher, extras);
				}
				case BECAME_ACTIVE: {
					return new BecameActiveEventHandler(account, prefetcher, extras);
				}
				case FOLDER_CHANGED: {
					return new FolderChangedPrefetcherEventHandler(account, prefetcher, extras);
				}
				case CANCEL: {
					return new CancelPrefetcherEventHandler(account, prefetcher, extras);
				}
				case THREAD_LOADED:{
					return new ThreadPrefetchEventHandler(account, prefetcher, extras);
				}
				case LOGOUT:{
					return new LogoutPrefetcherEventHandler(account, prefetcher, extras);
				}
				case MANUAL_SYNC:{
					return new ManualSyncPrefetcherEventHandler(account, prefetcher, extras);
				}
				case SNIPPETS_PREFETCH:{
					return new SnippetsPrefetcherEventHandler(account, prefetcher, extras);
				}
				case CONNECTION_QUALITY_CHANGED:{
					return new ConnectionQualityPrefetcherEventHandler(account, prefetcher, extras);
				}
				default: {
					throw new IllegalArgumentException("unknow event type");
				}
			}
		}
	}
}
