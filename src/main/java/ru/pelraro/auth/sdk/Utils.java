/*
 * Identifies an app that asks for the SDK login by the certificates it was signed with.
 * getCertificateFingerprints looks the package up through PackageManager, hashes each signature's
 * bytes with the chosen DigestAlgorithm and hex-encodes each digest with toHex.
 */
package ru.pelraro.auth.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the SDK login about the apps that ask for it.
 */
public class Utils {

    private Utils() {
    }

    /**
     * The digests of the package's signing certificates as upper-case hex, one per certificate;
     * an unknown package gives none.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String[] getCertificateFingerprints(Context context, String packageName, DigestAlgorithm algorithm) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
        // A package without signature data gives an empty array rather than null, so callers can
        // always loop over the result.
        Signature[] signatures = packageInfo.signatures == null ? new Signature[0] : packageInfo.signatures;
        String[] fingerprints = new String[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            fingerprints[i] = toHex(algorithm.digest(signatures[i].toByteArray()));
        }
        return fingerprints;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // A Byte formatted with %02X prints its unsigned value as two digits, so -1 becomes
            // "FF" and 10 becomes "0A". A SHA-1 digest therefore gives 40 characters and a SHA-256
            // digest 64.
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    public enum DigestAlgorithm {
        SHA1("SHA-1"),
        SHA256("SHA-256");

        private final String algorithmName;

        DigestAlgorithm(String algorithmName) {
            this.algorithmName = algorithmName;
        }

        byte[] digest(byte[] data) {
            try {
                return MessageDigest.getInstance(algorithmName).digest(data);
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide both algorithms, so a missing one is raised as
                // an unchecked error rather than a checked one.
                throw new IllegalStateException(algorithmName + " is not available", e);
            }
        }
    }
}
