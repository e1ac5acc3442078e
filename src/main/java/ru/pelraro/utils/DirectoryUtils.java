/*
 * Lists the storage roots a file browser can start from and derives each root's camera folder.
 * getStorageRoots reads the primary external storage from Environment and the SECONDARY_STORAGE
 * environment variable, and keeps insertion order in a LinkedHashMap. getRootDirectories and
 * getCameraDirectories both go through it, so all three see the same roots in the same order.
 */
package ru.pelraro.utils;

import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage roots the file browser starts from. The primary external storage is always present
 * under the key "sdCard"; removable cards the platform announces in SECONDARY_STORAGE follow as
 * "externalSdCard", "externalSdCard2" and so on, when they are readable directories.
 */
public class DirectoryUtils {

    private static final String PRIMARY_STORAGE_KEY = "sdCard";
    private static final String SECONDARY_STORAGE_KEY = "externalSdCard";

    /**
     * Roots in order, primary first.
     */
    @NonNull
    public static Map<String, File> getStorageRoots() {
        Map<String, File> roots = new LinkedHashMap<>();
        File primary = Environment.getExternalStorageDirectory();
        // The primary root is added without checking that it exists or can be read.
        roots.put(PRIMARY_STORAGE_KEY, primary);

        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondaryStorages)) {
            int index = 1;
            // The variable holds paths joined by File.pathSeparator; empty segments, such as those
            // from a doubled separator, are skipped.
            for (String path : secondaryStorages.split(File.pathSeparator)) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File dir = new File(path);
                if (dir.isDirectory() && dir.canRead() && !dir.equals(primary)) {
                    // index grows only for accepted directories, so the keys have no gaps: the
                    // first accepted card is "externalSdCard" and the second is "externalSdCard2".
                    roots.put(index == 1 ? SECONDARY_STORAGE_KEY : SECONDARY_STORAGE_KEY + index, dir);
                    index++;
                }
            }
        }
        return roots;
    }

    @NonNull
    public static Map<String, File> getRootDirectories() {
        return getStorageRoots();
    }

    /**
     * The camera folder (DCIM/Camera) of every storage root, as absolute paths.
     */
    @NonNull
    public static String[] getCameraDirectories() {
        List<String> paths = new ArrayList<>();
        for (File root : getStorageRoots().values()) {
            // Builds root/DCIM/Camera for every root, whether or not that folder exists.
            paths.add(new File(new File(root, Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }
}
