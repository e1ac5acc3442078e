/*
 * Hands out network services: OkHttp once a loaded configuration enables it, and HttpURLConnection
 * until then. The constructor registers a configuration-load listener that builds or replaces the
 * shared OkHttp client. createService reads that client on each call.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.network.NetworkServiceFactory;
import ru.pelraro.network.service.HttpURLConnectionService;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.network.service.OkHttpService;

public class NetworkServiceFactoryImpl implements NetworkServiceFactory {
    /**
     * Written by the configuration listener and read by createService; volatile makes a newly
     * built client visible to other threads.
     */
    private volatile OkHttpClient okHttpClient;

    public NetworkServiceFactoryImpl(final Context context) {
        InitConfigurationRepoManager.getInstance(context)
                .addListener(new InitConfigurationRepoManager.LoadActualConfigurationListener() {

                    @Override
                    public void onLoaded() {
                        final Configuration config = ConfigurationRepository.getInstance(context).getConfiguration();
                        if (config.isOkHttpNetworkServiceEnabled()) {
                            // The client is replaced on each qualifying load. When a load has
                            // the OkHttp service disabled, the earlier client is kept.
                            okHttpClient = createHttpClient(config.getRefreshInterval());
                        }
                    }
                });
    }

    @Override
    public NetworkService createService() {
        // Read once into a local, so the null check and the use see the same client even if a load
        // replaces it in between.
        final OkHttpClient client = okHttpClient;
        if (client != null) {
            return new OkHttpService(client);
        }
        return new HttpURLConnectionService();
    }

    private OkHttpClient createHttpClient(long refreshInterval) {
        // Keeps up to 6 idle connections for up to 10000 ms each. The configuration's refresh
        // interval becomes the ping interval in milliseconds, and failed connections are not
        // retried automatically.
        final ConnectionPool connectionPool = new ConnectionPool(6, 10000, TimeUnit.MILLISECONDS);
        return new OkHttpClient.Builder()
                .connectionPool(connectionPool)
                .pingInterval(refreshInterval, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }
}
