/*
 * Loads an asset into a String: readAssetFile reads the stream to its end, and readAsString calls
 * readAssetFile unchanged.
 */
package ru.pelraro.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads text files from the application's assets.
 */
public class AssetsUtils {

    /**
     * The whole asset decoded as UTF-8.
     *
     * @throws IOException when the asset is missing or cannot be read
     */
    @NonNull
    public static String readAssetFile(@NonNull Context context, @NonNull String fileName) throws IOException {
        // try-with-resources closes the asset stream on return and on every exception.
        try (InputStream input = context.getAssets().open(fileName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // The bytes are decoded only once at the end, so a UTF-8 character split between two
            // 8192-byte reads still decodes correctly.
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @NonNull
    public static String readAsString(@NonNull Context context, @NonNull String fileName) throws IOException {
        return readAssetFile(context, fileName);
    }
}
