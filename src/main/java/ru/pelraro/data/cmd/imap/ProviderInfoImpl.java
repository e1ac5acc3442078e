/*
 * Builds provider settings from a persisted provider record: copies two flags, maps folder names
 * to IDs, and sorts each server entry into IMAP or SMTP endpoints. The result is filled once in
 * the constructor and then only read. Endpoint auth mode and mechanism are derived from each
 * server entry, with unknown mechanisms logged and left unset.
 */
package ru.pelraro.data.cmd.imap;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.ImapFolderName;
import ru.pelraro.logic.content.ImapPersistProviderInfo;
import ru.pelraro.logic.content.ImapServerInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ProviderInfoImpl", logLevel = Level.D)
public class ProviderInfoImpl implements ProviderInfo {
    private static final Log log = Log.getLog(ProviderInfo.class);
    private final boolean sslEnabled;
    private final boolean tlsEnabled;
    /**
     * A Hashtable rejects null keys and values, so a folder with a null name, or
     * getFolderId(null), throws NullPointerException.
     */
    private final Map<String, Long> folderIds = new Hashtable<>();
    private final List<Endpoint> imapEndpoints = new ArrayList<>();
    private final List<Endpoint> smtpEndpoints = new ArrayList<>();

    /**
     * Empty settings: both flags false, no folders and no endpoints.
     */
    public ProviderInfoImpl() {
        this.sslEnabled = false;
        this.tlsEnabled = false;
    }

    ProviderInfoImpl(ImapPersistProviderInfo pi) {
        // The flags are copied from the record's auto-discover and secure values as they stand.
        this.sslEnabled = pi.isAutoDiscover();
        this.tlsEnabled = pi.isSecure();

        for (ImapFolderName folderInfo : pi.getFolderNames()) {
            // The map is keyed by folder name with the UID validity as value; if two folders share
            // a name, the later one wins.
            putFolderId(folderInfo.getUidValidity(), folderInfo.getName());
        }

        for (ImapServerInfo serverInfo : pi.getServerInfos()) {
            // Protocol names are compared exactly, so "IMAP" or any other protocol is skipped;
            // endpoints keep the record's order.
            if (serverInfo.getProtocol().equals("imap")) {
                imapEndpoints.add(createEndpoint(serverInfo));
            } else if (serverInfo.getProtocol().equals("smtp")) {
                smtpEndpoints.add(createEndpoint(serverInfo));
            }
        }
    }

    @Override
    public boolean isSslEnabled() {
        return sslEnabled;
    }

    @Override
    public boolean isTlsEnabled() {
        return tlsEnabled;
    }

    @Override
    public long getFolderId(String imapFolderType) {
        if (folderIds.containsKey(imapFolderType)) {
            return folderIds.get(imapFolderType);
        } else {
            // -1 means no folder of that name was recorded.
            return -1;
        }
    }

    @Override
    public List<Endpoint> getImapEndpoints() {
        return imapEndpoints;
    }

    @Override
    public List<Endpoint> getSmtpEndpoints() {
        return smtpEndpoints;
    }

    private Endpoint createEndpoint(ImapServerInfo serverInfo) {
        Endpoint.Auth auth = Endpoint.Auth.NONE;
        // SSL is checked first, so a server marked both SSL and TLS gets SSL; with neither flag
        // set it gets NONE.
        if (serverInfo.isSsl()) {
            auth = Endpoint.Auth.SSL;
        } else if (serverInfo.isTls()) {
            auth = Endpoint.Auth.TLS;
        }
        Endpoint endpoint = new Endpoint(serverInfo.getHost(), serverInfo.getPort(), auth);
        Endpoint.AuthMechanism authMechanism = parseAuthMechanism(serverInfo.getAuthMechanism());
        // Only a recognised mechanism is set, so a missing or unknown one leaves the endpoint's
        // default in place.
        if (authMechanism != null) {
            endpoint.setAuthMechanism(authMechanism);
        }
        return endpoint;
    }

    private Endpoint.AuthMechanism parseAuthMechanism(String authMechanism) {
        Endpoint.AuthMechanism result = null;
        if (!TextUtils.isEmpty(authMechanism)) {
            try {
                // The name must match an enum constant exactly, case included; otherwise the
                // exception is logged and null is returned.
                result = Endpoint.AuthMechanism.valueOf(authMechanism);
            } catch (IllegalArgumentException e) {
                log.e(e.getMessage(), e);
            }
        }
        return result;
    }

    private void putFolderId(long folderId, String folderName) {
        folderIds.put(folderName, folderId);
    }
}
