/*
 * Makes a random UUID on first use and stores it in a private file. It reads the id back from that
 * file and keeps it in a static field. The method is synchronized, so within a process the file is
 * created and read only once. Every later call returns the cached string.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A random id of this installation of the app, made on first use and kept in a private file, so
 * it lives until the app data is cleared.
 */
public class Installation {

    private static final String INSTALLATION_FILE = "INSTALLATION";
    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Cached id for the whole process; it stays null until a read succeeds.
     */
    private static String sId;

    private Installation() {
    }

    public static synchronized String getInstallationId(Context context) {
        if (sId == null) {
            // The file lives in the app's private files directory, so clearing the app data
            // removes it and a new id is made next time.
            File installation = new File(context.getFilesDir(), INSTALLATION_FILE);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                // The id is always read back from the file, even just after it was written, so the
                // cached value matches what is stored.
                sId = readInstallationFile(installation);
            } catch (IOException e) {
                // An I/O failure is rethrown unchecked and leaves sId null, so the next call tries
                // the file again.
                throw new RuntimeException(e);
            }
        }
        return sId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile file = new RandomAccessFile(installation, "r");
        try {
            // The whole file is read; it holds only the 36-character UUID text that
            // writeInstallationFile wrote.
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return new String(bytes, CHARSET);
        } finally {
            file.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(UUID.randomUUID().toString().getBytes(CHARSET));
        } finally {
            out.close();
        }
    }
}
