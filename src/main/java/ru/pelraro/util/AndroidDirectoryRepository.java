/*
 * Maps the app's storage areas to concrete directories. Logs, temp and other fixed folders sit
 * under internal storage, shared folders sit under the external cache with an internal fallback,
 * and per-account folders are named by the MD5 hex of the account name. The Source enum picks the
 * storage root for each request and returns null for external roots when the write permission is
 * missing or the volume is unavailable. containsName and deleteNamed share a synchronized set of
 * blocked paths. computeShrinkData compares the account folders found on disk with the hashes of
 * the given accounts to decide which folders to delete.
 */
package ru.pelraro.util;

import android.accounts.Account;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.MD5;

@LogConfig(logLevel = Level.D, logTag = "AndroidDirectoryRepository")
public class AndroidDirectoryRepository extends DirectoryRepository {
    private final static Log logger = Log.getLog(AndroidDirectoryRepository.class);

    private final Context context;
    private final String appDataDirPath;
    private final String packageDataPath;
    /**
     * Paths passed to deleteNamed; containsName matches them as given, before any
     * canonicalization.
     */
    private final Set<String> blockedPaths;

    /**
     * Storage roots; each constant resolves a relative path against its own root. EXT_FILE and
     * EXT_CACHE may return null, the other three never do.
     */
    private enum Source {
        EXT_FILE {
            @Override
            public File getDir(Context context, String path) {
                if (!hasStoragePermission(context)) {
                    return null;
                }
                // getExternalFilesDir and getExternalCacheDir return null when shared storage is
                // not available, so the root is then treated as missing, just as it is without
                // permission.
                File externalDir = context.getExternalFilesDir(null);
                if (externalDir == null) {
                    return null;
                }
                return new File(externalDir, path);
            }
        },
        EXT_CACHE {
            @Override
            public File getDir(Context context, String path) {
                if (!hasStoragePermission(context)) {
                    return null;
                }
                File externalDir = context.getExternalCacheDir();
                if (externalDir == null) {
                    return null;
                }
                return new File(externalDir, path);
            }
        },
        INT_CACHE {
            @NonNull
            @Override
            public File getDir(Context context, String path) {
                return new File(context.getCacheDir(), path);
            }
        },
        EXT_OR_INT_CACHE {
            @NonNull
            @Override
            public File getDir(Context context, String path) {
                // Tries the external cache first, so the result lands under the internal cache
                // only when permission is missing or external storage is unavailable.
                File cacheDir = EXT_CACHE.getDir(context, path);
                if (cacheDir != null) {
                    return cacheDir;
                }
                return INT_CACHE.getDir(context, path);
            }
        },
        INTERNAL {
            @NonNull
            @Override
            public File getDir(Context context, String path) {
                return new File(context.getFilesDir(), path);
            }
        };

        @Nullable
        public abstract File getDir(Context context, String path);
    }

    public AndroidDirectoryRepository(Context context) {
        this.context = context;
        // Synchronized so deleteNamed and containsName may run on different threads.
        this.blockedPaths = Collections.synchronizedSet(new HashSet<String>());

        // The parent of the files dir is the app's data root; containsName accepts paths below it
        // or below the /data/data/<package> form built next.
        appDataDirPath = this.context.getFilesDir().getParent();
        packageDataPath = String.format("/data/data/%s", this.context.getPackageName());
    }

    @Override
    public boolean containsName(String file) {
        if (blockedPaths.contains(file)) {
            return false;
        }
        // Only paths inside the application's own data directory are accepted
        try {
            // The canonical form resolves . and .. and symbolic links, so a path such as
            // <root>/files/../../other ends up outside the root and is refused. An IOException
            // while resolving gives false.
            String canonical = new File(file).getCanonicalPath();
            return isInsideDir(canonical, appDataDirPath)
                    || isInsideDir(canonical, packageDataPath);
        } catch (IOException ignore) {
        }
        return false;
    }

    private static boolean isInsideDir(String path, String dir) {
        if (dir == null) {
            return false;
        }
        // The trailing separator in the prefix stops a sibling from matching: with dir
        // /data/app_x, /data/app_xy/f does not start with /data/app_x/ and is refused, while the
        // dir itself matches through equals.
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return path.equals(dir) || path.startsWith(prefix);
    }

    @Override
    public void deleteNamed(String name) {
        // Nothing shown removes entries, so a blocked name stays refused for the life of this
        // instance.
        blockedPaths.add(name);
    }

    @Nullable
    private File getAccountsDir(Source source) {
        return source.getDir(context, "accounts");
    }

    @Nullable
    private File getAccountDir(@NonNull String accountName, Source source) {
        File accountsDir = getAccountsDir(source);
        if (accountsDir == null) {
            return null;
        }
        // Each account gets a folder under <root>/accounts named by the hash of its name;
        // hashAccountName throws for names it cannot hash.
        return new File(accountsDir, hashAccountName(accountName));
    }

    @Override
    public List<String> listNames() {
        // Returns one relative path accounts/<hash> per account of this type, with no check that
        // the folder exists.
        Account[] accounts = Authenticator.getAccountManagerWrapper(context).getAccountsByType("com.my.mail");
        List<String> allDirs = new ArrayList<>(accounts.length);
        for (Account account : accounts) {
            allDirs.add("accounts" + File.separatorChar + hashAccountName(account.name));
        }
        return allDirs;
    }

    @Override
    public ShrinkFilesData computeShrinkData(Iterable<String> accounts) {
        // Collects every entry under the accounts folder of each root. EXT_OR_INT_CACHE points to
        // the same place as EXT_CACHE or INT_CACHE, and the HashSet drops those duplicates because
        // File compares by path.
        Set<File> allDirs = listExistingFiles();

        Set<File> accountImageDirs = new HashSet<>();
        List<String> hashNames = new ArrayList<>();
        for (String accountName : accounts) {
            // Image dirs exist only on the external cache, so no account gets one here when that
            // root is unavailable.
            File imageDir = getImageDirFor(accountName);
            if (imageDir != null) {
                accountImageDirs.add(imageDir);
            }
            hashNames.add(hashAccountName(accountName));
        }

        Set<File> toDeleteNames = new HashSet<>();
        // Example: for accounts {a} with hash H and entries accounts/H and accounts/K on disk, K
        // is marked for deletion and H is kept in every root, since isNamedIn compares only the
        // last name segment.
        for (File dir : allDirs) {
            if (!isNamedIn(dir, hashNames)) {
                toDeleteNames.add(dir);
            }
        }
        return new ShrinkFilesData(accountImageDirs, toDeleteNames);
    }

    @NonNull
    private Set<File> listExistingFiles() {
        Set<File> allDirs = new HashSet<>();
        for (Source source : Source.values()) {
            File accountsDir = getAccountsDir(source);
            if (accountsDir == null || !accountsDir.exists()) {
                continue;
            }
            File[] unmanaged = accountsDir.listFiles();
            if (unmanaged == null) {
                continue;
            }
            allDirs.addAll(Arrays.asList(unmanaged));
        }
        return allDirs;
    }

    private boolean isNamedIn(File nameToTest, List<String> refNames) {
        for (String ref : refNames) {
            if (nameToTest.getName().equals(ref)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @NonNull
    public File getBaseDir() {
        return Source.INTERNAL.getDir(context, "logs");
    }

    @Override
    @NonNull
    public File getTempDir() {
        return Source.INTERNAL.getDir(context, "temp");
    }

    @Override
    @NonNull
    public File getImageDir() {
        // This getter and the next three build a subfolder of <root>/shared. The root is the
        // external cache if it is usable and the internal cache otherwise, so the location can
        // change when permission changes.
        return new File(Source.EXT_OR_INT_CACHE.getDir(context, "shared"), "files");
    }

    @Override
    @NonNull
    public File getCacheDir() {
        return new File(Source.EXT_OR_INT_CACHE.getDir(context, "shared"), "images");
    }

    @Override
    @NonNull
    public File getFilesDir() {
        return new File(Source.EXT_OR_INT_CACHE.getDir(context, "shared"), "stickers_cache");
    }

    @Override
    @NonNull
    public File getLogDir() {
        return new File(Source.EXT_OR_INT_CACHE.getDir(context, "shared"), "stickers");
    }

    @Override
    @NonNull
    public File getDownloadDir() {
        return Source.INTERNAL.getDir(context, "translations");
    }

    @Override
    @NonNull
    public File getTempDirFor(@NonNull String accountName) {
        // Never null: EXT_OR_INT_CACHE always yields a folder, so the account folder always has a
        // parent path.
        return new File(getAccountDir(accountName, Source.EXT_OR_INT_CACHE), "images");
    }

    @Override
    @NonNull
    public File getExternalDir() {
        return Source.EXT_OR_INT_CACHE.getDir(context, "external_res");
    }

    @Override
    public boolean isExternalAvailable() {
        // Reports only the permission check; external roots can still be null when the volume is
        // unavailable.
        return hasStoragePermission(context);
    }

    @Override
    @Nullable
    public File getImageDirFor(String accountName) {
        // Null without external permission or storage, because attachments have no internal
        // fallback.
        File accountDir = getAccountDir(accountName, Source.EXT_CACHE);
        if (accountDir != null) {
            return new File(accountDir, "attachments");
        }
        return null;
    }

    @Override
    @NonNull
    public File buildFile(String account, String virtualName, String accountMessagesLocation) {
        // Builds a relative path only; resolveFile anchors it under the external cache, giving the
        // same folder as findFile for the same arguments. Example: account a, name v and location
        // L give accounts/<md5 of a>/attachments/<md5 of v>/L.
        return new File("accounts" + File.separator
                + hashAccountName(account) + File.separator
                + "attachments" + File.separator
                + hashAccountName(virtualName) + File.separator
                + accountMessagesLocation);
    }

    @Override
    @Nullable
    public File resolveFile(File fileToResolve) {
        // Appends the relative path to the external cache root; returns null under the same
        // conditions as EXT_CACHE.
        return Source.EXT_CACHE.getDir(context, fileToResolve.getPath());
    }

    @Override
    @Nullable
    public File findFile(String account, String virtualName, String accountMessagesLocation) {
        File accountDir = getImageDirFor(account);
        if (accountDir != null) {
            // java.io.File drops the trailing separator, so this path equals the one resolveFile
            // gives for buildFile with the same arguments.
            return new File(accountDir, hashAccountName(virtualName) + File.separator + accountMessagesLocation + File.separator);
        }
        return null;
    }

    // Account names are stored on disk as their MD5 hashes
    private static String hashAccountName(@NonNull String accountName) {
        // TextUtils.isEmpty also covers null, so a failed hash throws IllegalArgumentException
        // instead of yielding an empty folder name.
        String hash = MD5.hexOrNull(accountName);
        if (TextUtils.isEmpty(hash)) {
            throw new IllegalArgumentException();
        }
        return hash;
    }

    @Override
    @Nullable
    public File getCacheDirFor(@NonNull String accountName) {
        // Kept under the external files root rather than the cache, so the result is null when
        // that root is unavailable.
        File accountDir = getAccountDir(accountName, Source.EXT_FILE);
        if (accountDir == null) {
            return null;
        }
        return new File(accountDir, "remote");
    }

    @Nullable
    @Override
    public File getAttachmentDir() {
        // The leading and trailing separators do not leave the root: File joins the child to the
        // parent and normalizes the slashes.
        File resultDir = Source.EXT_FILE.getDir(context, "/ext_attachments/");
        if (resultDir != null) {
            return resultDir;
        }
        return null;
    }

    @Override
    public File getStorageRoot() {
        // Not guarded by the permission check that the Source roots use.
        return new File(Environment.getExternalStorageDirectory(), "Download");
    }

    @Override
    public File getBackupDir() {
        return Source.INTERNAL.getDir(context, "radar");
    }

    @Override
    public String getFileName(String name) {
        // name may contain separators to reach a nested path under the internal files dir.
        return new File(context.getFilesDir().getAbsolutePath(), name).getAbsolutePath();
    }

    private static boolean hasStoragePermission(Context context) {
        // Shared by the external Source roots and isExternalAvailable.
        return FileUtils.hasWriteExternalStoragePermission(context);
    }
}
