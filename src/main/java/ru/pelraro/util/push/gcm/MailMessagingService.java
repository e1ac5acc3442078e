/*
 * Receives Firebase Cloud Messaging events and routes them. When the token changes, it drops the
 * cached app token, rebuilds the push transport and asks the verification library to refresh its
 * own token. When a message arrives, messages from the verification server go to that library, but
 * only while its push feature is enabled in the configuration; every other message goes to the
 * app's transport. A message that takes the second branch is dropped if the current transport is
 * not a GcmPushTransport.
 */
package ru.pelraro.util.push.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.libverify.api.VerificationFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.PushMessagesTransport;

@LogConfig(logTag = "MailMessagingService", logLevel = Level.D)
public class MailMessagingService extends FirebaseMessagingService {


    private static final Log LOG = Log.getLog(MailMessagingService.class);

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LOG.i("Firebase instance ID refreshed");
        ((MailApplication)getApplicationContext()).getPushTransport().clearToken();
        ((MailApplication) getApplicationContext()).updatePushTransport();
        VerificationFactory.refreshGcmToken(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (null != remoteMessage) {
            final ConfigurationRepository configurationRepository = ConfigurationRepository.getInstance(getApplicationContext());
            final boolean libVerifyEnabled = configurationRepository.getConfiguration().isLibVerifyPushEnabled();
            final String from = remoteMessage.getFrom();
            // If the feature is disabled, even messages from the verification server take the else
            // branch and reach the app's transport.
            if (libVerifyEnabled && VerificationFactory.getGcmServerId().equals(from)) {
                final Map<String, String> data = remoteMessage.getData();
                LOG.d(String.format("message delivered to libverify from %s with data %s", from, data));
                sendLibVerifyAnalytic();
                VerificationFactory.deliverGcmMessageIntent(this,from, data);
            } else {
                // The transport is fetched again for each message, so a transport replaced by
                // updatePushTransport is picked up at once.
                final PushMessagesTransport messagesTransport = ((MailApplication) this.getApplicationContext()).getPushTransport();
                if (messagesTransport instanceof GcmPushTransport) {
                    final GcmPushTransport gcmTransport = (GcmPushTransport) messagesTransport;
                    LOG.d("On notify push intent received");
                    gcmTransport.notifyPushIntentReceived(remoteMessage);
                }
            }
        }
    }

    @Analytics
    private void sendLibVerifyAnalytic() {
        final EventLogger logger;
        final LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
        // Analytics are skipped when the running context is a DummyContext; otherwise a single
        // event is logged with an empty parameter map.
        if (!((Object) this instanceof DummyContext)) {
            logger = AnalyticsLogger.getEventLogger(MailMessagingService.this);
            logger.logEvent("DeliveredToLibVerify_Event", items);
        }
    }

}
