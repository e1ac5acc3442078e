/*
 * Stands in for the phone verification service's entry points as the push code calls them, and
 * keeps no state. Every call returns at once: the sender id is a fixed constant, a token refresh
 * is only logged, and a delivered message is logged with its sender and whole data map.
 */
package ru.pelraro.libverify.api;

import android.content.Context;

import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Entry point of the phone verification service, as the app's push handling talks to it. This
 * build carries no verification service: it has no push sender of its own (so no push is ever
 * routed to it), keeps no push token, and a message handed to it is only logged.
 */
@LogConfig(logLevel = Level.D, logTag = "VerificationFactory")
public final class VerificationFactory {

    private static final Log LOG = Log.getLog(VerificationFactory.class);

    /**
     * Push senders are numeric project ids or "/topics/..." paths, so this id matches no sender.
     */
    private static final String GCM_SERVER_ID = "libverify";

    /**
     * No instances are made; every member is static.
     */
    private VerificationFactory() {
    }

    /**
     * The push sender id of the verification service.
     */
    public static String getGcmServerId() {
        return GCM_SERVER_ID;
    }

    /**
     * Told that the app's push token changed; the service would register the new one.
     */
    public static void refreshGcmToken(Context context) {
        LOG.d("Push token refreshed, no verification service to register it with");
    }

    /**
     * Hands over a push of the verification service's sender.
     */
    public static void deliverGcmMessageIntent(Context context, String from, Map<String, String> data) {
        // The whole data map goes into the debug log in its string form, together with the sender.
        LOG.d("Verification push from " + from + " dropped, no verification service: " + data);
    }
}
