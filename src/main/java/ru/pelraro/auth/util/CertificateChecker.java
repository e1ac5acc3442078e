/*
 * Decides whether a package may be treated as an allowed client by handing the package name to one
 * of three interchangeable CheckStrategy implementations, and reports each kind of rejection with
 * its own checked exception. The legacy remote strategy downloads a JSON whitelist over HTTP and
 * compares SHA-1 fingerprints of the package's signing certificates. The remote strategy sends the
 * client id, the package name and a SHA-256 fingerprint through ClientCheckRequest and reads back
 * a boolean. The local strategy loads certificates named in a JSON asset and compares them with
 * the installed package's signatures. Each strategy reloads its configuration on every call and
 * blocks until done.
 */
package ru.pelraro.auth.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.ClientCheckRequest;
import ru.pelraro.auth.sdk.Utils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Check package integrity
 */
@LogConfig(logLevel = Level.D, logTag = "CertificateChecker")
public class CertificateChecker {

    /**
     * Fixed at construction, so one checker always applies the same rule to every package it is
     * asked about.
     */
    private final CheckStrategy strategy;
    private static final Log log = Log.getLog(CertificateChecker.class);

    public CertificateChecker(CheckStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Check package integrity, current strategy. Method block until all checks was finished.
     * @param packageName package name to check
     * @throws ru.pelraro.auth.util.CertificateChecker.InvalidCertificate package cert does not match allowed certs
     * @throws ru.pelraro.auth.util.CertificateChecker.UnknownPackage package is not allowed in a whitelist
     * @throws ru.pelraro.auth.util.CertificateChecker.NotInternalClient package is external OAuth client
     */
    public void check(String packageName) throws InvalidCertificate, UnknownPackage, NotInternalClient {
        // Returns normally only when the strategy accepts the package; any rejection surfaces as
        // one of the three exceptions below.
        strategy.check(packageName);
    }

    /**
     * Implementations signal acceptance by returning and rejection by throwing, so callers never
     * inspect a result value.
     */
    public interface CheckStrategy {
        void check(String packageName) throws InvalidCertificate, UnknownPackage, NotInternalClient;
    }

    /**
     * Used for a certificate mismatch and also for any failure while fetching or reading the data
     * needed to compare certificates.
     */
    public static class InvalidCertificate extends Exception {}

    public static class UnknownPackage extends Exception {}

    public static class NotInternalClient extends Exception {}

    public static class CheckRemoteFingerprintConfigLegacy implements CheckStrategy {

        private final String url;
        private final Context context;

        /**
         * A null or empty url is rejected here, so downloadConfig can rely on a non-empty address.
         */
        CheckRemoteFingerprintConfigLegacy(String url, Context context) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("Specify remoteSlot url");
            }
            this.url = url;
            this.context = context;
        }

        public CheckRemoteFingerprintConfigLegacy(@StringRes int resId, Context context) {
            this(context.getString(resId), context);
        }

        @Override
        public void check(String packageName) throws InvalidCertificate {
            try {
                // The whitelist is downloaded again on every call; nothing is cached between
                // checks.
                String jsonConfig = downloadConfig();
                Map<String, String> allowedApps = parseAllowedApps(jsonConfig);

                if (allowedApps.containsKey(packageName)) {
                    final String expectedFingerprint = allowedApps.get(packageName);
                    String[] actualFingerprints = Utils.getCertificateFingerprints(context, packageName, Utils.DigestAlgorithm.SHA1);
                    // all certificates should match
                    for (String actualCertificate : actualFingerprints) {
                        // Each fingerprint of the installed package must equal the single
                        // whitelisted value, compared without regard to case, so a package signed
                        // by two certificates passes only if both hash to that value.
                        if (!expectedFingerprint.equalsIgnoreCase(actualCertificate)) {
                            throw new InvalidCertificate();
                        }
                    }
                } else {
                    // Not declared by this method: the catch for Exception below turns it into
                    // InvalidCertificate, so callers see an unlisted package as
                    // InvalidCertificate.
                    throw new UnknownPackage();
                }
            } catch (RuntimeException re) {
                // Unchecked exceptions are rethrown as they are rather than being converted by the
                // broader catch that follows.
                throw re;
            } catch (Exception e) {
                // Download, parse and fingerprint failures, plus the mismatch and unknown-package
                // signals thrown above, all end up as InvalidCertificate here.
                throw new InvalidCertificate();
            }
        }

        private String downloadConfig() throws IOException, InvalidCertificate {
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.setRequestMethod("GET");
            // Connecting may take up to 7 seconds and each read may wait up to 10 seconds before
            // an IOException aborts the check.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(10000);
            connection.connect();
            // Any status other than 200 is treated as a certificate failure rather than an I/O
            // error.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                try {
                    String line;
                    while((line = reader.readLine()) != null){
                        // readLine drops line terminators, so the lines are joined without
                        // separators, which JSON parsing tolerates.
                        sb.append(line);
                    }
                } finally {
                    reader.close();
                }
                return sb.toString();
            } else {
                throw new InvalidCertificate();
            }
        }

        private Map<String, String> parseAllowedApps(String config) {
            Map<String, String> allowedApps = new HashMap<>();
            try {
                JSONObject jsonConfig = new JSONObject(config);
                // Expects the shape {"android-whitelist": {"apps": [{"appid": ..., "fingerprint":
                // ...}, ...]}}.
                JSONArray allowedAppsConfig = jsonConfig.getJSONObject("android-whitelist").getJSONArray("apps");
                for (int i = 0; i < allowedAppsConfig.length(); i++) {
                    JSONObject appConfig = (JSONObject) allowedAppsConfig.get(i);
                    String name = appConfig.getString("appid");
                    String fingerprint = appConfig.getString("fingerprint");
                    // If two entries share an appid, the later fingerprint replaces the earlier
                    // one.
                    allowedApps.put(name, fingerprint);
                }
            } catch (JSONException e) {
                // A parse error is only logged; entries read before the error stay in the map, and
                // a malformed config yields an empty map, which makes every package unknown.
                log.e("JSON parse error", e);
            }
            return allowedApps;
        }
    }

    public static class CheckRemoteFingerprint implements CheckStrategy {

        private final Context context;
        private final String clientId;

        public CheckRemoteFingerprint(Context context, String clientId) {
            this.context = context;
            this.clientId = clientId;
        }

        @Override
        public void check(String packageName) throws InvalidCertificate, UnknownPackage, NotInternalClient {
            // Only the first signing certificate's SHA-256 fingerprint is sent, so any further
            // signers are not part of this check.
            ClientCheckRequest.Params params = new ClientCheckRequest.Params(
                    clientId,
                    packageName,
                    // SHA256 fingerprint of the first signing certificate
                    Utils.getCertificateFingerprints(context, packageName, Utils.DigestAlgorithm.SHA256)[0]
            );

            CommandStatus<?> status;
            try {
                // get() blocks the calling thread until the request has run on the default
                // executor.
                status = (CommandStatus<?>) new ClientCheckRequest(context, params)
                        .execute(ExecutorSelectors.defaultSelector()).get();
            } catch (Exception e) {
                log.e("Unable to read certificate", e);
                // Any failure to run or await the request is reported as a certificate problem,
                // not as an unknown package.
                throw new InvalidCertificate();
            }

            if (status instanceof CommandStatus.OK) {
                // An OK status carries a boolean; false means the package is known but is not an
                // internal client.
                if (!(boolean) status.getData()) {
                    throw new NotInternalClient();
                }
            } else {
                // Every non-OK status is treated as the package not being recognised.
                throw new UnknownPackage();
            }
        }
    }

    public static class CheckLocalAllowedAppsConfig implements CheckStrategy {

        private final String configPath;
        private final Context context;

        /**
         * Read local config as an asset in json format
         * { someAppId: "path/to/certificate.pem" }
         * then check package
         * @param configPath path to json config with identifiers and certificates locations
         */
        public CheckLocalAllowedAppsConfig(Context context, String configPath) {
            this.configPath = configPath;
            this.context = context;
        }

        @SuppressLint("PackageManagerGetSignatures")
        @Override
        public void check(String packageName) throws InvalidCertificate, UnknownPackage {
            // The asset config and its certificates are read again on every call.
            final Map<String, X509Certificate> certsMap = loadAllowedCertificates(configPath);
            // check the package against its allowed certificate
            if (certsMap.containsKey(packageName)) {

                X509Certificate expectedCert = certsMap.get(packageName);
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo;
                try {
                    // A package that is not installed is reported the same way as one missing from
                    // the config.
                    packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new UnknownPackage();
                }
                Signature[] signatures = packageInfo.signatures;
                // Every signature must decode to a certificate equal to the configured one; the
                // first mismatch stops the check.
                for (final Signature signature : signatures) {
                    try {
                        InputStream in = new ByteArrayInputStream(signature.toByteArray());
                        CertificateFactory cf = CertificateFactory.getInstance("X509");
                        final X509Certificate realCert = (X509Certificate) cf.generateCertificate(in);
                        if (!realCert.equals(expectedCert)) {
                            throw new InvalidCertificate();
                        }
                    } catch (CertificateException e) {
                        log.e("Unable to check certificate", e);
                        // A signature that cannot be parsed as X.509 counts as a mismatch.
                        throw new InvalidCertificate();
                    }
                }
            } else {
                throw new UnknownPackage();
            }
        }

        private Map<String, X509Certificate> loadAllowedCertificates(String configPath) {
            final Map<String, X509Certificate> certMap = new HashMap<>();
            try {
                final String allowedAppsStr = readAsset(configPath);
                final JSONObject allowedAppsJsonObj = new JSONObject(allowedAppsStr);
                for (final Iterator<String> iterator = allowedAppsJsonObj.keys(); iterator.hasNext();) {
                    final String key = iterator.next();
                    // Each value is the asset path of one certificate, for example a key such as
                    // someAppId mapping to path/to/certificate.pem.
                    final String certPath = allowedAppsJsonObj.getString(key);
                    final X509Certificate cert = readCertificate(certPath);
                    // Certificates that cannot be read are left out, so their package is later
                    // rejected as unknown instead of failing the whole load.
                    if (cert != null) {
                        certMap.put(key, cert);
                    }
                }
            } catch (IOException | JSONException e) {
                // A missing or malformed config is only logged and leaves whatever entries were
                // loaded so far.
                log.e("Unable to parse allowed apps configuration", e);
            }
            return certMap;
        }

        private String readAsset(String path) throws IOException {
            BufferedReader reader = null;
            try {
                InputStream in = context.getAssets().open(path);
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                final StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are concatenated without their terminators, which is enough for
                    // parsing the JSON config.
                    sb.append(line);
                }
                return sb.toString();
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        @Nullable
        private X509Certificate readCertificate(String path) {
            X509Certificate cert = null;
            try {
                InputStream input = context.getAssets().open(path);
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                // Returns null on any read or parse error so the caller can skip that entry.
                cert = (X509Certificate) certFactory.generateCertificate(input);
            } catch (CertificateException | IOException e) {
                log.e("Unable to read certificate", e);
            }
            return cert;
        }
    }
}
