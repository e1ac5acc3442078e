// Part of the stand-in servers (see StubMailServer): points the app at them through the settings
// the app already reads. Not part of the product.
package ru.pelraro.stubserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the host preferences of PreferenceHostProvider ("ru.pelraro.preference_scheme_&lt;key&gt;"
 * and "ru.pelraro.preference_host_&lt;key&gt;") for every host key whose requests StubMailServer
 * answers, so they go to http://127.0.0.1:&lt;port&gt;; and builds the IMAP provider JSON of the
 * configuration ("config" / "imap_redirect") for IMAP/SMTP servers on this machine.
 * <p>
 * Host keys and what goes there: "auth" (password login cgi-bin/auth, token refresh oauth/token),
 * "mail_api" (cgi-bin/*), "new_mail_api" (api/v1/*), "config_content" (configuration: mobile/{slot},
 * api/v1/omicron/get), "rb" (translations: mobile/218463), "registration" (sign-up: api/v1/user/exists,
 * api/v1/user/signup/mobile/confirm), "pubnative_cmd" (ads: it serves none), "bonus" (bonus cards:
 * api/offline/promos.main). The other keys (external tokens "oauth",
 * "track_adv", "avatar", "attach_preview", "cloud_referer", "radar", "hockeyapp_cmd", "libero_api",
 * "virgilio_api", "google_apis", "ping") keep their defaults.
 */
public final class StubServerSettings {

    public static final String[] HOST_KEYS = {
            "auth", "mail_api", "new_mail_api", "config_content", "rb", "registration",
            "pubnative_cmd", "bonus"
    };

    /**
     * The system folders that the provider JSON names ("mailboxes": sent, drafts, trash, spam); the IMAP server
     * of a test makes them for its user.
     */
    public static final String[] IMAP_FOLDERS = {"Sent", "Drafts", "Trash", "Spam"};

    private static final String SCHEME_PREFIX = "ru.pelraro.preference_scheme_";
    private static final String HOST_PREFIX = "ru.pelraro.preference_host_";

    private StubServerSettings() {
    }

    /**
     * Points the host keys at the stand-in server on the port.
     */
    public static void apply(Context context, int port) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : HOST_KEYS) {
            editor.putString(SCHEME_PREFIX + key, "http");
            editor.putString(HOST_PREFIX + key, "127.0.0.1:" + port);
        }
        editor.commit();
    }

    /**
     * Takes the host keys back to the app's defaults.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : HOST_KEYS) {
            editor.remove(SCHEME_PREFIX + key).remove(HOST_PREFIX + key);
        }
        editor.commit();
    }

    /**
     * A provider JSON (the format of the configuration's "imap_redirect" and of the asset
     * debug_imap_configuration.json): accounts of the domains matching the pattern (e.g.
     * "localhost") use plain IMAP and SMTP on 127.0.0.1 at the given ports, with the system folders IMAP_FOLDERS.
     */
    public static String imapProviders(String providerName, String domainPattern, int imapPort, int smtpPort) {
        try {
            JSONObject servers = new JSONObject()
                    .put("imap", new JSONArray().put(server(imapPort)))
                    .put("smtp", new JSONArray().put(server(smtpPort)));
            JSONObject provider = new JSONObject()
                    .put("for-testing", true)
                    .put("domain-match", new JSONArray().put(domainPattern))
                    .put("mailboxes", new JSONObject().put("sentmail", IMAP_FOLDERS[0]).put("drafts", IMAP_FOLDERS[1])
                            .put("trash", IMAP_FOLDERS[2]).put("spam", IMAP_FOLDERS[3]))
                    .put("servers", servers);
            return new JSONObject().put(providerName, provider).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A configuration whose only setting is that provider JSON, for StubMailStore.setConfiguration.
     */
    public static String imapConfiguration(String domainPattern, int imapPort, int smtpPort) {
        try {
            return new JSONObject().put("config", new JSONObject()
                    .put("imap_redirect", imapProviders("local-test", domainPattern, imapPort, smtpPort))).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject server(int port) throws JSONException {
        return new JSONObject().put("hostname", "127.0.0.1").put("port", port).put("ssl", false).put("starttls", false);
    }
}
