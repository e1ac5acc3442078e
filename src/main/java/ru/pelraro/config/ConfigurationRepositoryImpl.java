/*
 * Holds the app's current configuration and refreshes it from the server. At construction it reads
 * the bundled asset (etalon) configuration and the locally stored one, then uses the local copy if
 * present, else the etalon copy, else a built-in default. Every loaded set of typed raw
 * configurations is merged in type priority order, with the etalon configuration merged last, and
 * wrapped with an issue time. A server load fills in missing types from local storage, then saves
 * the raw pairs locally. It records the issue time once saving succeeds and replaces the in-memory
 * configuration only on an OK status.
 */
package ru.pelraro.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.logic.plates.StorageProviderImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.NullCheckMapper;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.util.ApplicationUpgradeChecker;
import ru.pelraro.util.PreferencesChecker;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;

@LogConfig(logLevel = Level.D, logTag = "ConfigurationRepository")
public class ConfigurationRepositoryImpl extends ConfigurationRepository implements ActualConfigurationLoader {
	private static final Log log = Log.getLog(ConfigurationRepositoryImpl.class);

	private final Context context;
	private final ConfigStorageFactory storageFactory;
	private final RequestArbiter arbiter;
	private final ApplicationUpgradeChecker upgradeChecker;
	/**
	 * volatile, so a replacement written by one thread is visible to readers on other threads
	 * without locking.
	 */
	private volatile Configuration configuration;
	/**
	 * Merged asset configuration, set by loadEtalonConfiguration and folded into every later local
	 * and server merge. It stays null if the asset read fails.
	 */
	private DTOConfigurationImpl etalonConfiguration;

	/**
	 * Per-type checkers handed to the network storage params. Each downloadable type starts with a
	 * generic checker, and its entry is replaced when local results are loaded.
	 */
	private Map<ConfigurationType, ConfigurationOutdatingChecker> outdatingCheckers = new HashMap<>();

	public ConfigurationRepositoryImpl(Context context, ConfigStorageFactory storageFactory) {
		this(context, storageFactory, new PreferencesChecker());
	}

	ConfigurationRepositoryImpl(Context context, ConfigStorageFactory storageFactory, ApplicationUpgradeChecker upgradeChecker) {
		// Only the application context is kept, so the repository never holds on to a
		// shorter-lived context.
		this.context = context.getApplicationContext();
		this.storageFactory = storageFactory;
		this.arbiter = Locator.locate(this.context, RequestArbiter.class);
		this.upgradeChecker = upgradeChecker;
		// The checkers must exist before the initial load, because the local load overwrites
		// entries such as RB's. In the opposite order, the generic checkers would overwrite them.
		initOutdatingCheckers();
		setConfiguration(loadInitialConfiguration());
	}

	private TimeProvider getTimeProvider() {
		return TimeUtils.Time.forContext(context);
	}

	private void initOutdatingCheckers() {
		for (ConfigurationType configurationType : ConfigurationType.values()) {
			if (configurationType.isDownloadable()) {
				outdatingCheckers.put(configurationType, new ConfigurationOutdatingChecker.ConfigurationOutdatedChecker());
			}
		}
	}

	public static long getLastConfigurationRequest(Context context) {
		// Returns -1 when no request time has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("prefs_key_last_configuration_request", -1);
	}
	public static void setLastConfigurationRequest(Context context, long timestamp){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prefs_key_last_configuration_request", timestamp).apply();
	}

	/**
	 * Конфигурация преобразуется из последнего приема конфигурации и из первичной эталонной конфигурации
	 */
	private Configuration loadInitialConfiguration() {
		// The etalon configuration is loaded first even when a local one exists, because loading
		// it sets the etalonConfiguration field that the local merge then folds in.
		Configuration etalonConfiguration = loadEtalonConfiguration();
		Configuration localConfiguration = loadLocalConfiguration();
		if (localConfiguration != null) {
			return localConfiguration;
		}
		if (etalonConfiguration != null) {
			return etalonConfiguration;
		}
		// Reached when both reads yield null, for example after a timeout, a read failure or an
		// ERROR status.
		return MailAppConfiguration.createDefault(StorageProviderImpl.locate(context), getTimeProvider());
	}

	private Configuration loadLocalConfiguration() {
		try {
			log.d("Configuration loaded in started");
			long start = System.nanoTime();
			// Waits at most 2 seconds for local storage. A timeout or failure goes to the catch
			// block and yields null, so the etalon or default configuration is used instead.
			Configuration mailAppConfiguration = storageFactory.createLocalStorage().readConfiguration().execute(arbiter).map(new NullCheckMapper<Object, Configuration>() {
				@Nullable
				@Override
				public Configuration mapNonNull(@NonNull Object input) {
					if (input instanceof LoadConfigurationResult) {
						LoadConfigurationResult loadConfigurationResult = (LoadConfigurationResult) input;
						MailAppConfiguration configuration = new MailAppConfiguration(mergeConfigurations(loadConfigurationResult.getResults(), etalonConfiguration),
								loadConfigurationResult.getResults(), StorageProviderImpl.locate(context), getTimeProvider());
						// The issue time is the stored last request time, or -1 if none was ever
						// saved.
						configuration.setIssueTime(getLastConfigurationRequest(context));
						// Rebuilds the checkers from the stored types so that RB gets its
						// update-period checker.
						updateOutdatingCheckers(loadConfigurationResult.getResults());
						return configuration;
					} else if (input instanceof CommandStatus.ERROR || input instanceof CommandStatus.CANCELLED) {
						reportError((CommandStatus) input, "Unable to load local configuration");
					}
					return null;
				}
			}).get(2, TimeUnit.SECONDS);
			long timeElapsed = System.nanoTime() - start;
			log.d("Configuration loaded in ms: " + TimeUnit.NANOSECONDS.toMillis(timeElapsed));
			return mailAppConfiguration;
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			log.e("Unable to load local configuration", e);
			sendLocalLoadError(context);
			return null;
		}
	}

	@Analytics
	private void sendLocalLoadError(Context context) {
		Map<String, String> eventParams = new LinkedHashMap<>();
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("LocalConfigurationLoad_Error", eventParams);
		}
	}

	private void updateOutdatingCheckers(List<Pair<ConfigurationType, DTORawConfiguration>> results) {
		for (Pair<ConfigurationType, DTORawConfiguration> pair : results) {
			// RB gets a checker built from the last request time and the RB update period from its
			// stored config. Every other type gets a fresh generic checker.
			if (pair.first == ConfigurationType.RB) {
				outdatingCheckers.put(ConfigurationType.RB,
						new ConfigurationOutdatingChecker.RbConfigurationOutdatingChecker(
								context, upgradeChecker,
								getLastConfigurationRequest(context), pair.second.getConfiguration().getConfig().getRbUpdatePeriod()));
			} else {
				outdatingCheckers.put(pair.first, new ConfigurationOutdatingChecker.ConfigurationOutdatedChecker());
			}
		}
	}

	/**
	 * Sorts results in place by ascending type priority, merges each non-null configuration in
	 * that order, then merges the etalon configuration last. For example, with types of priority 1
	 * and 2, the priority 1 configuration is merged first. Which value wins on a conflict is
	 * decided by DTOConfigurationImpl.mergeFrom. The caller's list is reordered by this call.
	 */
	public static DTOConfigurationImpl mergeConfigurations(List<Pair<ConfigurationType, DTORawConfiguration>> results, @Nullable DTOConfigurationImpl etalonConfiguration) {
		DTOConfigurationImpl merged = new DTOConfigurationImpl();
		Collections.sort(results, new ConfigurationMerger.ConfigurationComparator());
		for (Pair<ConfigurationType, DTORawConfiguration> result : results) {
			if (result.second != null && result.second.getConfiguration() != null) {
				merged.mergeFrom(result.second.getConfiguration());
			}
		}
		if (etalonConfiguration != null) {
			merged.mergeFrom(etalonConfiguration);
		}
		return merged;
	}

	/**
	 * Загружает эталонную конфигурацию и запоминает её для последующих слияний.
	 */
	private Configuration loadEtalonConfiguration() {
		try {
			Configuration mailAppConfiguration = storageFactory.createAssetsStorage().readConfiguration().execute(arbiter).map(new NullCheckMapper<Object, Configuration>() {
				@Nullable
				@Override
				public Configuration mapNonNull(@NonNull Object input) {
					if (input instanceof LoadConfigurationResult) {
						LoadConfigurationResult loadConfigurationResult = (LoadConfigurationResult) input;
						// The asset results are merged with no etalon, and the result is stored
						// for all later merges.
						etalonConfiguration = mergeConfigurations(loadConfigurationResult.getResults(), (DTOConfigurationImpl)null);
						MailAppConfiguration configuration = new MailAppConfiguration(etalonConfiguration, loadConfigurationResult.getResults(),
								StorageProviderImpl.locate(context), getTimeProvider());
						// The asset configuration gets issue time 0, while a local one uses the
						// stored request time.
						configuration.setIssueTime(0);
						return configuration;
					} else if (input instanceof CommandStatus.ERROR || input instanceof CommandStatus.CANCELLED) {
						reportError((CommandStatus) input, "Unable to load etalon configuration");
					}
					return null;
				}
			}).get();
			return mailAppConfiguration;
		} catch (InterruptedException | ExecutionException e) {
			log.e("Unable to load etalon configuration", e);
			Assertions.createDefault(context).handleFailure("Unable to load etalon configuration", e,
					Descriptions.appLogs(context));
			return null;
		}
	}

	private void reportError(@NonNull CommandStatus CommandStatus, String description) {
		try {
			// Only an exception carried as data is reported, and other failed statuses pass
			// silently. An IllegalStateException from getData is logged here instead of
			// propagating.
			if (CommandStatus.getData() instanceof Exception) {
				final Exception exception = (Exception) CommandStatus.getData();
				Assertions.createDefault(context).handleFailure(description, exception, Descriptions.appLogs(context));
			}
		} catch (IllegalStateException e) {
			log.e("Data in result null", e);
		}
	}

	private ObservableFuture<CommandStatus<Configuration>> loadServerConfiguration(final List<String> urls, final String key) {
		ConfigStorageFactory.NetworkStorageParams params = createStorageParams(urls, key);
		// Two mapping stages run in turn. The first fills in missing types on the raw result. The
		// second merges that result into an OK status, and turns anything else into ERROR.
		return storageFactory.createNetworkStorage(params).readConfiguration().execute(arbiter)
				.map(new NullCheckMapper<Object, Object>() {
					@Nullable
					@Override
					public Object mapNonNull(@NonNull Object input) {
						if (input instanceof LoadConfigurationResult) {
							LoadConfigurationResult loadConfigurationResult = (LoadConfigurationResult) input;
							fillMissingTypes(loadConfigurationResult);
						}
						return input;
					}
				}).map(new NullCheckMapper<Object, CommandStatus<Configuration>>() {
					@Nullable
					@Override
					public CommandStatus<Configuration> mapNonNull(@NonNull Object input) {
						if (input instanceof LoadConfigurationResult) {
							LoadConfigurationResult loadConfigurationResult = (LoadConfigurationResult) input;
							DTOConfigurationImpl configuration = mergeConfigurations(loadConfigurationResult.getResults(), etalonConfiguration);
							MailAppConfiguration mailAppConfiguration = new MailAppConfiguration(configuration, loadConfigurationResult.getResults(),
									StorageProviderImpl.locate(context), getTimeProvider());
							// A server configuration carries the current wall-clock time as its
							// issue time. After a successful save, this time becomes the stored
							// last request time.
							mailAppConfiguration.setIssueTime(System.currentTimeMillis());
							return new CommandStatus.OK<>(mailAppConfiguration);
						} else if (input instanceof CommandStatus.ERROR || input instanceof CommandStatus.CANCELLED) {
							reportError((CommandStatus)input, "Unable to load configuration from server");
						}
						// Any input other than a load result, including ERROR and CANCELLED,
						// becomes a new ERROR without data.
						return new CommandStatus.ERROR<>();
					}
				});
	}

	@NonNull
	protected ConfigStorageFactory.NetworkStorageParams createStorageParams(List<String> urls, String key) {
		// Start URL, base URL and version name come from the configuration in use now, so each
		// request is built from the previous result.
		return new ConfigStorageFactory.NetworkStorageParams(outdatingCheckers, urls, key, configuration.getStartUrl(), configuration.getBaseUrl(), configuration.getAppVersionName());
	}

	/**
	 * Если с сервера пришла не полная конфигурация, берем недостающие части из локального хранилища
	 */
	private void fillMissingTypes(LoadConfigurationResult loadConfigurationResult) {
		for (ConfigurationType configurationType : ConfigurationType.values()) {
			// Only downloadable types are filled in. For example, if the server returned one of
			// three downloadable types, the other two are read from local storage one at a time.
			if (configurationType.isDownloadable() && !containsType(loadConfigurationResult.getResults(), configurationType)) {
				// A failed local read adds a null entry, and mergeConfigurations later skips it.
				loadConfigurationResult.addResult(configurationType, loadLocalRawConfiguration(configurationType));
			}
		}
	}

	private boolean containsType(List<Pair<ConfigurationType, DTORawConfiguration>> configurations, ConfigurationType type) {
		for (Pair<ConfigurationType, DTORawConfiguration> result : configurations) {
			if (result.first == type) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	private DTORawConfiguration loadLocalRawConfiguration(ConfigurationType configurationType) {
		log.d("Loading local configuration for " + configurationType);
		DTORawConfiguration value = null;
		try {
			// Blocks with no timeout. Any exception, including a failed cast or an empty result
			// list, leaves value null.
			LoadConfigurationResult result = (LoadConfigurationResult) storageFactory.createLocalStorage().readConfigurationTypes(Collections.singletonList(configurationType)).execute(arbiter).get();
			value = result.getResults().get(0).second;
		} catch (Exception e) {
			log.w("Loading local configuration for " + configurationType + " failed", e);
		}
		return value;
	}

	private ObservableFuture<CommandStatus<Configuration>> observeActualConfiguration(final ObservableFuture<CommandStatus<Configuration>> loadServerConfiguration) {
		final PerformanceMonitor performanceMonitor = PerformanceMonitor.fromContext(context);
		// The observer stops the loading trace started in requestActualConfiguration for every
		// outcome, and only a successful result reaches applyConfiguration.
		return loadServerConfiguration.observe(Schedulers.immediate(), new ActualConfigurationObserver(performanceMonitor) {
			@Override
			void applyConfiguration(final Configuration configuration) {

				// Saves the raw pairs, not the merged result, so a later local load merges them
				// again with the etalon configuration.
				storageFactory.createLocalStorage().updateConfiguration(configuration.getRawConfigurationPairs())
						.execute(arbiter).observe(Schedulers.immediate(), new SuccessObserver<Object>() {

					@Override
					public void onDone(Object result) {
						if (result instanceof Boolean && (Boolean) result) {

							// The issue time is stored under the last request key only after
							// the save reports true.
							setLastConfigurationRequest(context, configuration.getIssueTime());
						}
					}
				});
			}
		});
	}

	@Override
	@NonNull
	public Configuration getConfiguration() {
		// Holds the initial configuration until a server load returns OK, and a failed load never
		// replaces it.
		return configuration;
	}

	private void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Запрашиваем конфигурацию с сервера (если это возможно), сохраняем в локальное хранилище, и применяем.
	 */
	@NotNull
	@Override
	public ObservableFuture<CommandStatus<Configuration>> loadActualConfiguration() {
		return requestActualConfiguration().map(new ObservableFuture.Mapper<CommandStatus<Configuration>, CommandStatus<Configuration>>() {
			@Override
			public CommandStatus<Configuration> apply(CommandStatus<Configuration> result) {
				// Only an OK status replaces the configuration. In every case the status passes
				// through unchanged to the caller.
				if (ServerCommandBase.statusOK(result)) {
					configuration = result.getData();
				}
				return result;
			}
		});
	}

	private ObservableFuture<CommandStatus<Configuration>> requestActualConfiguration() {
		// Started here and stopped by the ActualConfigurationObserver once the load finishes,
		// whatever the outcome.
		PerformanceMonitor.fromContext(context).getConfigLoadingTrace().start();
		// The values of the current header params are passed as the urls list, and the behavior
		// name as the key.
		ObservableFuture<CommandStatus<Configuration>> result = loadServerConfiguration(new ArrayList<>(configuration.getHeaderParams().values()), configuration.getBehaviorName());
		result = wrapRequest(result);
		// observe returns the future that loadActualConfiguration maps, so saving and replacing
		// both follow the same server result.
		result = observeActualConfiguration(result);
		return result;
	}

	// Returns the server request unchanged.
	private ObservableFuture<CommandStatus<Configuration>> wrapRequest(ObservableFuture<CommandStatus<Configuration>> future) {
		return future;
	}
}
