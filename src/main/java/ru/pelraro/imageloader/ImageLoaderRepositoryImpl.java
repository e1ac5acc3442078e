/*
 * Keeps one MailImageLoader per account key, created lazily with its cache in that account's temp
 * directory. Beside these sit a default loader on the cache directory and a sticker loader on the
 * files directory. The per-account and default loaders share one construction path; the sticker
 * loader also gets the log directory and no placeholders. Methods that touch the per-account map
 * are synchronized on the repository. Bulk operations (clearing caches, summing sizes, cancelling
 * tasks) run over the map and the default loader but not over the sticker loader.
 */
package ru.pelraro.imageloader;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.cache.ImageCacheParams;
import ru.pelraro.imageloader.downloader.ImageDownloaderFactoryImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.bitmapfun.upgrade.CacheSizeInfoImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ImageLoaderRepositoryImpl")
public class ImageLoaderRepositoryImpl implements ImageLoaderRepository {

    public static final Log LOG = Log.getLog(ImageLoaderRepositoryImpl.class);

    /**
     * Per-account loaders keyed by login; read or changed only inside synchronized methods after
     * construction.
     */
    private final Map<String, MailImageLoader> loaders;
    private final Context context;
    private final MailImageLoader mailLoader;
    private final StickersImageLoader stickersLoader;
    private final Bitmap placeholderBitmap;
    private final Bitmap defaultBitmap;

    private final AccountManagerWrapper accountManager;

    private CommonDataManager commonDataManager;

    @Override
    public ImageLoader getImageLoader(@NonNull String key) {
        return getLoaderForAccount(key);
    }

    @Override
    public ImageLoader removeImageLoader(String key) {
        return unregisterImageLoader(key);
    }

    /**
     * Order matters: both placeholder bitmaps are decoded before createDefaultLoader, because
     * createLoader hands those fields to each new loader; the sticker loader uses neither, so it
     * can be built first.
     */
    public ImageLoaderRepositoryImpl(Context context) {
        LOG.d("Repo created");
        this.loaders = new HashMap<>();
        this.context = context;
        this.stickersLoader = createStickersLoader();
        Resources res = context.getResources();
        this.placeholderBitmap = BitmapFactory.decodeResource(res, com.my.mail.R.drawable.avatar_placeholder);
        this.defaultBitmap = BitmapFactory.decodeResource(res, 2131230823);
        this.mailLoader = createDefaultLoader();
        accountManager = MailApplication.from(this.context).getAccountManagerWrapper();
    }

    private CommonDataManager getCommonDataManager() {
        if (commonDataManager == null) {
            commonDataManager = CommonDataManager.getInstance(context);
        }
        return commonDataManager;
    }

    /**
     * Synchronized so that concurrent callers asking for a new key share one loader, instead of
     * each creating and registering its own.
     */
    public synchronized MailImageLoader getLoaderForAccount(@NonNull String key) {
        MailImageLoader loader = loaders.get(key);
        if (loader == null) {
            loader = createLoaderForAccount(key);
            loaders.put(key, loader);
        }
        return loader;
    }

    @Override
    public StickersImageLoader getStickersImageLoader() {
        return stickersLoader;
    }

    @Override
    public SafeAvatarLoader getSafeAvatarLoader(String account) {
        // The loader is chosen by the resolved account name, while the wrapper still receives the
        // account exactly as passed in.
        return new SafeAvatarLoaderImpl(getLoaderForAccount(resolveAccountName(account)), account);
    }

    /**
     * Falls back to the current login unless an account of this type has exactly this name and is
     * neither unauthorized nor flagged invalid; a name with no matching account, or an invalid
     * one, is replaced by the current login.
     */
    private String resolveAccountName(String account) {
        for (Account acc : accountManager.getAccountsByType("com.my.mail")) {
            if (acc.name.equals(account)
                    && !MailboxProfile.isUnauthorized(account, accountManager)
                    && !Authenticator.isAccountInvalid(accountManager, acc)) {
                return acc.name;
            }
        }
        return getCommonDataManager().getCurrentLogin();
    }

    @Override
    public MailImageLoader getMailImageLoader() {
        return mailLoader;
    }

    /**
     * Returns the removed loader, or null if none was registered; a later lookup for the key
     * builds a fresh one.
     */
    public synchronized MailImageLoader unregisterImageLoader(String key) {
        return loaders.remove(key);
    }

    /**
     * Clears memory caches only; disk caches are cleared by restartAllWork.
     */
    @Override
    public synchronized void clearCache() {
        for (MailImageLoader loader : loaders.values()) {
            loader.clearMemoryCache();
        }
        getMailImageLoader().clearMemoryCache();
    }

    /**
     * Clears the disk cache of each active profile, which creates and registers loaders for
     * profiles not looked up yet, and then that of the default loader.
     */
    @Override
    public synchronized void restartAllWork() {
        for (MailboxProfile account : CommonDataManager.getInstance(context).getActiveProfiles()) {
            getLoaderForAccount(account.getLogin()).clearDiskCache(context, Locator.locate(context, RequestArbiter.class));
        }
        getMailImageLoader().clearDiskCache(context, Locator.locate(context, RequestArbiter.class));
    }

    /**
     * Sums the default loader and each registered account loader; accounts never looked up add
     * nothing.
     */
    @Override
    public synchronized long getCacheSize() {
        long acc = 0;
        acc += mailLoader.getCacheSize();
        for (MailImageLoader loader : loaders.values()) {
            acc += loader.getCacheSize();
        }
        return acc;
    }

    @Override
    public synchronized void cancelAllWork() {
        LOG.i("cancelAllWork()");
        mailLoader.cancelAllTasks();
        for (MailImageLoader loader : loaders.values()) {
            loader.cancelAllTasks();
        }
    }

    /**
     * Each account gets its own temp directory as its disk cache location.
     */
    private MailImageLoader createLoaderForAccount(@NonNull String account) {
        File directory = DirectoryRepository.from(context).getTempDirFor(account);
        return createLoader(account, directory);
    }

    private MailImageLoader createDefaultLoader() {
        File directory = DirectoryRepository.from(context).getCacheDir();
        return createLoader(null, directory);
    }

    /**
     * A null account marks the default loader. init runs before the placeholders are set;
     * ImageWorker's setPlaceholder receives the avatar placeholder, and setPlaceholderBitmap
     * receives the other decoded bitmap.
     */
    private MailImageLoader createLoader(@Nullable String account, File directory) {
        ImageCacheParams cacheParams = new ImageCacheParams(directory, 0.05f);
        MailImageLoader imageLoader = new MailImageLoader(context, account,
                2131230823,
                context.getResources().getDimensionPixelSize(com.my.mail.R.dimen.default_avatar_size),
                Locator.locate(context, AvatarUrlCreator.class),
                new ImageDownloaderFactoryImpl(), new CacheSizeInfoImpl(context));
        imageLoader.init(cacheParams, context);
        ((ImageWorker) imageLoader).setPlaceholder(placeholderBitmap);
        imageLoader.setPlaceholderBitmap(defaultBitmap);
        return imageLoader;
    }

    /**
     * Keeps its cache under the files directory and is given the log directory; unlike
     * createLoader, it sets no placeholders.
     */
    private StickersImageLoader createStickersLoader() {
        File directory = DirectoryRepository.from(context).getFilesDir();
        ImageCacheParams cacheParams = new ImageCacheParams(directory, 0.05f);
        StickersImageLoader imageLoader = new StickersImageLoader(context, null,
                2131230823,
                context.getResources().getDimensionPixelSize(com.my.mail.R.dimen.default_avatar_size),
                Locator.locate(context, AvatarUrlCreator.class), new ImageDownloaderFactoryImpl(),
                DirectoryRepository.from(context).getLogDir(), new CacheSizeInfoImpl(context));
        imageLoader.init(cacheParams, context);
        return imageLoader;
    }
}
