/*
 * Wraps Android Resources so that, while the memcache is enabled, strings are read from a resource
 * memcache keyed by resource name and configuration, falling back to the base resources and
 * reporting misses through Assertions. Drawables are handled by URL: loadDrawableForSize registers
 * an observer under a key of resource name and screen size, then either passes an already loaded
 * drawable or starts a load, and preloadDrawables starts loads for keys that have waiting
 * observers. Loads go through LoadImageCommand, registered for a good connection, and
 * OnImageLoadedObserver stores each result and passes it on the main thread to all observers of
 * its key.
 */
package ru.pelraro.data.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.data.cmd.image.LoadImageCommand;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageWorker;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.BaseResourcesWrapper;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.signal_indicator.SignalActionController;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "MailResources", logLevel = Level.D)
public class MailResources extends BaseResourcesWrapper {

    private final Log log = Log.getLog(MailResources.class);
    private final Context context;
    /**
     * Loaded drawables by resource name and screen size; written by OnImageLoadedObserver on the
     * main thread and kept by clearCache.
     */
    private final Map<ResourceKey, BitmapDrawable> drawablesByKey;
    /**
     * Observers waiting per key; the lists are copy-on-write, so iteration in onDone runs over a
     * snapshot even if observers are added or removed meanwhile.
     */
    private final Map<ResourceKey, List<DrawableLoadingObserver>> observersByKey;
    private final ResourceMemcache memcache;
    /**
     * Off by default; while false, each string and text call goes straight to the base resources.
     */
    private boolean memcacheEnabled;

    public MailResources(Context context, Resources resources) {
        super(resources);
        this.context = context;
        memcache = new ResourceMemcacheImpl();
        observersByKey = new ConcurrentHashMap<>();
        drawablesByKey = new HashMap<>();
    }

    /**
     * Return localized string
     *
     * If the memcache is enabled and there is no such string in it, return base android resource localized string
     *
     * @param id string resource ID
     * @return localized string
     * @throws NotFoundException if the memcache is disabled and no string with requested ID could be found in base resources
     */
    @NonNull
    @Override
    public String getString(int id) throws NotFoundException {
        if (memcacheEnabled) {
            String localizedString;
            try {
                // The resource name lookup is also inside the try, so a missing id ends in the
                // reported fallback as well; a null from the memcache falls back without a report.
                localizedString = memcache.getString(getResourceName(id), getConfiguration());
                return localizedString == null ? getBaseString(id) : localizedString;
            } catch (NotFoundException e) {
                // Fallback to getting base string
                localizedString = getBaseString(id);
                Assertions.forCategory(context, "GetStringMailResources").report("Unable to find resource ID in Resource memcache", Descriptions.join(Descriptions.of("Resource ID : " + id),
                        Descriptions.of("String value from Base Resources : " + localizedString),
                        Descriptions.appLogs(context)));

                return localizedString;
            }
        }

        return super.getString(id);
    }

    @Nullable
    public String getCachedString(String resourceName) throws NotFoundException {
        return memcache.getString(ResourceMemcacheImpl.getStringKey(resourceName), getConfiguration());
    }

    @NonNull
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        if (memcacheEnabled) {
            return getString(id);
        }
        return super.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        if (memcacheEnabled) {
            try {
                return getText(id);
            } catch (NotFoundException e) {
                return def;
            }
        }

        return super.getText(id, def);
    }

    @NonNull
    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        if (memcacheEnabled) {
            // Formats with the configuration's locale, e.g. a raw "%d new" with argument 3 gives
            // "3 new".
            final String raw = getString(id);
            return String.format(getConfiguration().locale, raw, formatArgs);
        }
        return super.getString(id, formatArgs);
    }

    @Nullable
    public BitmapDrawable getCachedDrawable(int id) {
        // Returns only a drawable already loaded for the current screen size configuration; no
        // load is started.
        return drawablesByKey.get(createResourceKey(id));
    }

    public void clearCache() {
        memcache.clear();
    }

    private ResourceKey createResourceKey(int id) {
        // The key combines the resource name with the current screen size name, so the same id is
        // cached separately for each screen size.
        String screenSizeName = ResourceMemcacheImpl.getScreenSizeName(getConfiguration());
        ResourceKey.ResourceConfiguration configuration = new ResourceKey.ResourceConfiguration(screenSizeName);
        return new ResourceKey(getResourceName(id), configuration);
    }

    @Nullable
    private String getCachedUrl(int id) {
        return memcache.getDrawableUrl(getResourceName(id), getConfiguration());
    }

    public void loadDrawable(int id, DrawableLoadingObserver observer) {
        loadDrawableForSize(id, observer, getScreenMaxSize());
    }

    /**
     * The observer is registered before any load, so it also receives this and any later load for
     * the key; when the drawable is already loaded, only this observer is called at once. Without
     * a cached URL nothing loads, but the observer stays registered and can be served by
     * preloadDrawables; it stays until removeDrawableObserver is called with the same id under the
     * same screen size.
     */
    public void loadDrawableForSize(int id, DrawableLoadingObserver observer, int size) {
        ResourceKey key = createResourceKey(id);
        if (observersByKey.containsKey(key)) {
            observersByKey.get(key).add(observer);
        } else {
            List<DrawableLoadingObserver> observers = new CopyOnWriteArrayList<>();
            observers.add(observer);
            observersByKey.put(key, observers);
        }

        String url = getCachedUrl(id);
        if (url != null) {
            BitmapDrawable drawable = getCachedDrawable(id);
            if (drawable == null) {
                loadImage(context, url, key, size);
            } else {
                observer.onDrawableLoaded(drawable);
            }
        } else {
            log.w("No url for resource: " + getResourceName(id));
        }
    }

    public void removeDrawableObserver(int id, DrawableLoadingObserver observer) {
        ResourceKey key = createResourceKey(id);
        if (observersByKey.containsKey(key)) {
            observersByKey.get(key).remove(observer);
        }
    }

    @NonNull
    private String getBaseString(int id) {
        try {
            return super.getString(id);
        } catch (NotFoundException e) {
            // Fallback to reporting empty base localized string
            Assertions.forCategory(context, "GetStringFromSuperResources").report("Unable to find resource ID in Base Resources", Descriptions.join(Descriptions.of("Resource ID : " + id),
                    Descriptions.appLogs(context)));

            return "";
        }
    }

    /**
     * Only a callable for ConnectionQuality.GOOD is registered with the controller; the load
     * result is observed on the main thread.
     */
    private void loadImage(final Context context, final String url, final ResourceKey resourceKey, final int size) {
        Callable<Void> callableOnGood = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LoadImageCommand.Params params = new LoadImageCommand.Params.Builder(url).setSize(size, size).build(context);
                new LoadImageCommand(context, params)
                        .execute(Locator.locate(context, RequestArbiter.class))
                        .observe(Schedulers.mainThread(), new OnImageLoadedObserver(resourceKey, url));
                return null;
            }
        };
        new SignalActionController.Builder<Void>(context)
                .putCallable(ConnectionQuality.GOOD, callableOnGood)
                .build()
                .fetch();
    }

    /**
     * Longer side of the default display in pixels, e.g. 1080 by 1920 gives 1920; used as both
     * width and height of requested images.
     */
    private int getScreenMaxSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return Math.max(size.x, size.y);
    }

    public String getStringForEntry(StringResEntry entry) {
        return memcache.putString(entry);
    }

    /**
     * Passes each entry to the memcache, then starts a load only when observers are waiting on its
     * key; that key is built from the entry's own screen size type and reaches those observers
     * only if it equals the key createResourceKey built for them.
     */
    public void preloadDrawables(Collection<DrawableResEntry> entries) {
        int size = getScreenMaxSize();
        for (DrawableResEntry entry : entries) {
            getDrawableForEntry(entry);
            ResourceKey.ResourceConfiguration resourceConfiguration =
                    new ResourceKey.ResourceConfiguration(entry.getScreenSizeType());
            String key = ResourceMemcacheImpl.getDrawableKey(entry.getKey());
            ResourceKey resourceKey = new ResourceKey(key, resourceConfiguration);
            if (observersByKey.containsKey(resourceKey) && !observersByKey.get(resourceKey).isEmpty()) {
                loadImage(context, entry.getDrawableUrl(), resourceKey, size);
            }
        }
    }

    @Nullable
    String getDrawableForEntry(DrawableResEntry entry) {
        return memcache.getDrawable(entry);
    }

    public void enableMemcache() {
        memcacheEnabled = true;
    }

    public void disableMemcache() {
        memcacheEnabled = false;
    }

    public interface DrawableLoadingObserver {
        void onDrawableLoaded(BitmapDrawable drawable);
    }

    private class OnImageLoadedObserver extends SuccessObserver<LoadImageCommand.Result> {

        private final ResourceKey resourceKey;
        private final String url;

        public OnImageLoadedObserver(ResourceKey resourceKey, String url) {
            this.resourceKey = resourceKey;
            this.url = url;
        }

        @Override
        public void onDone(LoadImageCommand.Result result) {
            BitmapDrawable drawable = result.getDrawable();
            if (drawable != null) {
                ImageParameters param = new ImageParameters(url);
                String key = param.getKey();
                Locator locator = Locator.from(context);
                ImageLoaderRepository repo = locator.locate(ImageLoaderRepository.class);
                ImageWorker worker = (ImageWorker) repo.getMailImageLoader();
                worker.removeFromCache(key);
                drawablesByKey.put(resourceKey, drawable);
                if (observersByKey.containsKey(resourceKey)) {
                    for (DrawableLoadingObserver observer : observersByKey.get(resourceKey)) {
                        observer.onDrawableLoaded(drawable);
                    }
                }
            }
        }
    }

    /**
     * Equality and hashing come from Pair, over the resource name and the configuration.
     */
    public static class ResourceKey extends Pair<String, ResourceKey.ResourceConfiguration> {

        public ResourceKey(String id, ResourceConfiguration configuration) {
            super(id, configuration);
        }

        public static class ResourceConfiguration {

            private final String screenSizeType;

            public ResourceConfiguration(String screenSizeType) {
                this.screenSizeType = screenSizeType;
            }

            @Override
            public boolean equals(Object other) {
                if (!(other instanceof ResourceConfiguration)) {
                    return false;
                }
                ResourceConfiguration that = (ResourceConfiguration) other;
                return TextUtils.equals(screenSizeType, that.screenSizeType);
            }

            @Override
            public int hashCode() {
                // Needs a non-null screen size type, while equals also accepts null.
                return screenSizeType.hashCode();
            }
        }
    }
}
