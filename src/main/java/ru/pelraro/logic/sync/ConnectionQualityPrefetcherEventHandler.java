/*
 * Carries a connection-quality value through a Bundle and hands it to the prefetcher.
 * putConnectionQuality stores the enum's name, and getConnectionQuality reads that name back under
 * the same extras key.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ConnectionQualityPrefetcherEventHandler")
public class ConnectionQualityPrefetcherEventHandler extends PrefetcherEventHandler {
    private static final Log log = Log.getLog(ConnectionQualityPrefetcherEventHandler.class);

    public ConnectionQualityPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void handle(MailboxContext mailbox) {
        // The mailbox argument is not used, since the value is set on the prefetcher as a whole.
        ConnectionQuality prefetchReason = getConnectionQuality();
        getPrefetcher().setConnectionQuality(prefetchReason);
    }

    private ConnectionQuality getConnectionQuality() {
        // valueOf throws when the extra is missing or is not a constant name, for example in a
        // bundle that never went through putConnectionQuality.
        return ConnectionQuality.valueOf(getExtras().getString("EXTRA_CONNECTION_QUALITY"));
    }

    public static void putConnectionQuality(Bundle bundle, ConnectionQuality connectionQuality) {
        bundle.putString("EXTRA_CONNECTION_QUALITY", connectionQuality.toString());
    }
}
