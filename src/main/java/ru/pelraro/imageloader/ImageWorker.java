/*
 * Loads images for views and callbacks through a memory cache, then a disk cache and a
 * subclass-supplied fetch. loadImageInto first tries a memory entry that has not expired.
 * Otherwise it gives the view an AsyncDrawable tied to a BitmapWorkerTask, either joining a live
 * task for the same key from taskCache or starting a new one. The task's delegate reads the stored
 * parameters, tries a local address-book avatar, then the disk cache, and calls fetchBitmapAndFile
 * on a miss or an expired etag-tracked copy. Disk and database steps run as commands on a
 * RequestArbiter selector. Calls that use cache without a null check need init first.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.imageloader.cache.ImageCacheParams;
import ru.pelraro.imageloader.cache.OnFileRemovedListener;
import ru.pelraro.imageloader.cmd.AddImageToDiskCacheCommand;
import ru.pelraro.imageloader.cmd.ClearCacheCommand;
import ru.pelraro.imageloader.cmd.DeleteByFileDbCommand;
import ru.pelraro.imageloader.cmd.GetImageFromDiscCacheCommand;
import ru.pelraro.imageloader.cmd.InitCacheCommand;
import ru.pelraro.imageloader.cmd.LoadAvatarFromLocalAdressbookCommand;
import ru.pelraro.imageloader.cmd.LoadParamsDbCommand;
import ru.pelraro.imageloader.cmd.ReplaceImageInDiskCacheCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.resize.ImageResizeUtils;

@LogConfig(logTag = "ImageWorker", logLevel = Level.D)
public abstract class ImageWorker {
	private static final Log log = Log.getLog(ImageWorker.class);

	/**
	 * Maps an image key to the task loading it, so requests for one key share a task. Entries are
	 * removed with remove(key, task), which never drops a newer task registered under the same
	 * key.
	 */
	private final ConcurrentHashMap<String, ImageWorker.BitmapWorkerTask> taskCache;
	private final CacheSizeInfo cacheSizeInfo;

	/**
	 * Null until init. Until then loadFromCacheOrDownload and getFromDiskCache return null, and
	 * the load methods skip the memory lookup.
	 */
	private ImageCache cache;

	/**
	 * When true, ObservableImageWorker.shouldDownload returns false, so tasks stop before reading
	 * the disk or fetching.
	 */
	private boolean exitTasksEarly = false;
	protected Resources resources;
	protected Bitmap placeholder;

	protected ImageWorker(Context context, CacheSizeInfo cacheSizeInfo) {
		this.resources = context.getResources();
		this.taskCache = new ConcurrentHashMap<>();
		this.cacheSizeInfo = cacheSizeInfo;
	}

	protected CacheSizeInfo getCacheSizeInfo() {
		return cacheSizeInfo;
	}

    /**
     * Same as loadImageInto with a null downloader.
     */
    public void loadImage(ImageParameters data, BaseBitmapDownloadedCallback callback, int reqWidth, int reqHeight, Context context) {
        loadImageInto(data, callback, reqWidth, reqHeight, null, context);
    }

	/**
	 * The AsyncDrawable carries the task, and getBitmapWorkerTask later reads it back from the
	 * view's drawable. That link is how cancelPreviousTask and stillNeedsDownload tell which task
	 * a view waits on. The drawable shows the given bitmap, or nothing when it is null.
	 */
	private void deliverDrawable(final BitmapDownloadedCallback imageView,
	                             final ImageWorker.BitmapWorkerTask task,
	                             final Bitmap bitmapFromCache) {
		AsyncDrawable asyncDrawable;
		if (bitmapFromCache == null) {
			asyncDrawable = new AsyncDrawable(resources, task);
		} else {
			asyncDrawable = new AsyncDrawable(resources, bitmapFromCache, task);
		}

		imageView.onDrawableLoaded(asyncDrawable);
	}

    public void loadImageInto(ImageParameters data, BitmapDownloadedCallback callback, int reqWidth, int reqHeight, ImageDownloader downloader, Context context) {
        if (data == null) {
            return;
        }
        log.i("Request loading image into imageView: " + callback.getView() + " with data = " + data);
        BitmapDrawable drawableCached = null;
        Bitmap bitmapFromCache = null;
        // An entry that is in memory but expired is not delivered, yet its bitmap is kept as the
        // interim image while the task reloads.
        if (cache != null) {
            drawableCached = getFromMemoryCache(data.getKey());
            if (drawableCached != null) {
                bitmapFromCache = drawableCached.getBitmap();
                if (isMemoryCacheValid(data.getKey())) {
					deliverWrapper(data, callback, (BitmapDrawableWrapper) drawableCached);
					// Detaches this view from every running task, so a slower earlier load cannot
					// later overwrite the cached image just delivered.
					removeCallbacksFor(callback);
					return;
				}
            } else {
                log.i("cant load from memory cache " + data);
            }
        }

        // With no cached bitmap, the callback's current bitmap stays visible while loading.
        if (bitmapFromCache == null) {
            bitmapFromCache = callback.getBitmap();
        }

        // A false result means the view already waits on a task for this key, so nothing is
        // started or re-delivered.
        if (cancelPreviousTask(data, callback.getView())) {
            BitmapWorkerTask existingTask = taskCache.get(data.getKey());
            // A cancelled task counts as absent and is replaced under the same key.
            if (existingTask != null && !existingTask.isCancelled()) {
                log.i("find task in progress for data = " + data + " ; imageView = " + callback.getView() + " task = " + existingTask);
                deliverDrawable(callback, existingTask, bitmapFromCache);
                existingTask.addCallback(callback);
            } else {
                final BitmapWorkerTask task = createTask(data, callback, context, downloader, reqWidth, reqHeight);
                deliverDrawable(callback, task, bitmapFromCache);
                // Registered before execution starts, so a second request for this key that
                // arrives meanwhile joins this task instead of starting another.
                taskCache.put(data.getKey(), task);
                log.i("mAsyncTaskCache.put size = " + taskCache.size() + " ; data = " + data);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
            }
        }
    }

	/**
	 * Hook for subclasses; the base ignores data and passes the cached drawable straight to the
	 * callback.
	 */
	protected void deliverWrapper(ImageParameters data, BitmapDownloadedCallback callback, BitmapDrawableWrapper wrapper) {
		callback.onBitmapLoaded(wrapper);
	}

	private BitmapDrawable getFromMemoryCache(String key) {
		return cache.getFromMemoryCache((Object) key);
	}

	public void removeFromCache(String key) {
		cache.removeFromMemoryCache((Object) key);
	}

	/**
	 * An entry is valid until the expiry date stored with it passes, as judged by
	 * ImageParameters.isDateExpired.
	 */
	private boolean isMemoryCacheValid(String key) {
		return !ImageParameters.isDateExpired(cache.getExpiredDate(key));
	}

	/**
	 * Matching is by view identity, so a callback without a view removes nothing.
	 */
	private void removeCallbacksFor(BitmapDownloadedCallback callback) {
		final ImageView imageView = callback.getView();
		if (imageView == null) {
			return;
		}

		for (Map.Entry<String, ImageWorker.BitmapWorkerTask> entry : taskCache
				.entrySet()) {
			ImageWorker.BitmapWorkerTask apply = entry.getValue();
			int count = apply.removeCallbacksForView(imageView);
			log.i("callback remove count : " + count);
		}
	}

	/**
	 * Synchronous variant that blocks on the command futures. It returns a valid memory entry, or
	 * else runs the full delegate load, whose base shouldDownload always allows fetching. Null
	 * data gives null.
	 */
	public BitmapDrawable loadDrawable(ImageParameters data, int reqWidth, int reqHeight, ImageDownloader downloader, Context context) {
		if (data == null) {
			return null;
		}
		if (cache != null) {
			BitmapDrawable drawableCached = getFromMemoryCache(data.getKey());
			if (drawableCached != null && isMemoryCacheValid(data.getKey())) {
				return drawableCached;
			}
		}
		log.i("cant load from memory cache: " + data.getKey());
		return new ImageWorkerDelegate(data, context, downloader, reqWidth, reqHeight).load();
	}

	/**
	 * Like loadDrawable, but it only reads the disk cache: nothing is fetched, and the disk result
	 * is not put into the memory cache.
	 */
	public BitmapDrawable loadDrawableFromDiskCache(ImageParameters data, int reqWidth, int reqHeight, ImageDownloader downloader, Context context) {
		if (data == null) {
			return null;
		}
		if (cache != null) {
			BitmapDrawable drawableCached = getFromMemoryCache(data.getKey());
			if (drawableCached != null && isMemoryCacheValid(data.getKey())) {
				return drawableCached;
			}
		}
		log.i("cant load from memory cache: " + data.getKey());
		return new ImageWorkerDelegate(data, context, downloader, reqWidth, reqHeight).getFromDiskCache();
	}

	public void setPlaceholder(Bitmap placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * Replaces any earlier cache. When the cache removes a file, the stored parameters for that
	 * file path are deleted through DeleteByFileDbCommand.
	 */
	public void init(ImageCacheParams cacheParams, Context context) {
		cache = new ImageCache(cacheParams);
		cache.setOnFileRemovedListener(new DeleteImageParamsListener(context));
		InitCacheCommand cmd = new InitCacheCommand(context, cache);
		cmd.execute(Locator.locate(context, RequestArbiter.class));
	}

	protected ImageCache getCache() {
		return cache;
	}

	public long getCacheSize() {
		return cache.getSize();
	}

	/**
	 * Returns true when the caller should join or start a task: either the view has no task, or
	 * its task has another key. In the second case the view is detached from every task, and the
	 * old task is cancelled and unregistered only if no callback remains. Example: views A and B
	 * share task T for k1, and A asks for k2. A's callback is removed, B's stays, and T keeps
	 * running.
	 */
	public boolean cancelPreviousTask(ImageParameters data, ImageView imageView) {
		final ImageWorker.BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			log.d("AsyncDrawableInterface exist View = " + imageView);

			if (bitmapWorkerTask.parameters.getKey().equals(data.getKey())) {
				return false;
			}
			log.i("Need cancel old task for " + imageView + " ; old data = " + bitmapWorkerTask.parameters + " ; new data = " + data);
			// Covers the old task even if it is no longer registered in taskCache.
			bitmapWorkerTask.removeCallbacksForView(imageView);
			for (Map.Entry<String, ImageWorker.BitmapWorkerTask> callbackEntry : taskCache.entrySet()) {
				int removedCount = callbackEntry.getValue().removeCallbacksForView(imageView);
				log.v("Entry = " + callbackEntry.getKey() + "; callback removed count = " + removedCount + "; callback left count = " + bitmapWorkerTask.getCallbackCount());
			}

			if (!bitmapWorkerTask.hasCallbacks()) {
				log.v("task.hasCallbacks() = false, data = " + bitmapWorkerTask.parameters + " task = " + bitmapWorkerTask);
				bitmapWorkerTask.cancel(true);
				taskCache.remove(bitmapWorkerTask.parameters.getKey(), bitmapWorkerTask);
			}
		}
		return true;
	}

	/**
	 * Cancels with interruption and empties the map through its own iterator. Through onCancelled,
	 * callbacks whose views still show a task get showPlaceholder.
	 */
	public void cancelAllTasks() {
		Iterator<Map.Entry<String, BitmapWorkerTask>> iterator = taskCache
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BitmapWorkerTask> entry = iterator.next();
			BitmapWorkerTask task = entry.getValue();
			if (task != null) {
				task.cancel(true);
			}
			iterator.remove();
		}

	}

	/**
	 * A view is tied to a task only through its current drawable; any other drawable, or a null
	 * view, gives null.
	 */
	private ImageWorker.BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawableInterface) {
				final AsyncDrawableInterface asyncDrawable = (AsyncDrawableInterface) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	/**
	 * Overridable factory; loadImageInto registers and starts whatever it returns.
	 */
	public ImageWorker.BitmapWorkerTask createTask(ImageParameters data, BitmapDownloadedCallback callback, Context context, ImageDownloader downloader, int reqWidth, int reqHeight) {
		return new BitmapWorkerTask(data, callback, context, downloader, reqWidth, reqHeight);
	}

	public void clearMemoryCache() {
		cache.clearMemoryCache();
	}

	public void clearDiskCache(Context context, ExecutorSelector executorSelector) {
		ClearCacheCommand cmd = new ClearCacheCommand(context, cache);
		cmd.execute(executorSelector);
	}

    /**
     * A null file is ignored, and a failed delete only logs a warning.
     */
    protected void deleteSourceFile(@NonNull ImageCache.BitmapAndFile bitmapAndFile) {
        if (bitmapAndFile.getFile() != null && !bitmapAndFile.getFile().delete()) {
            log.w("can not delete src file " + bitmapAndFile.getFile());
        }
    }

    protected Resources getResources() {
		return resources;
	}

	/**
	 * Subclass hook that obtains the image on a cache miss or an expired copy. Null means nothing
	 * was obtained. Any file in the returned result is later passed to deleteSourceFile.
	 */
	@Nullable
	protected abstract ImageCache.BitmapAndFile fetchBitmapAndFile(ImageParameters data, int reqWidth, int reqHeight, Context context, ImageDownloader downloader);

	/**
	 * Locates the selector once in the constructor and reuses it for every removed file.
	 */
	private static class DeleteImageParamsListener implements OnFileRemovedListener {
		private final Context context;
		private final ExecutorSelector selector;

		public DeleteImageParamsListener(Context context) {
			this.context = context;
			selector = Locator.locate(this.context, RequestArbiter.class);
		}

		@Override
		public void onFileRemoved(File file) {
			new DeleteByFileDbCommand(context, file.getAbsolutePath())
					.execute(selector);
		}
	}

	/**
	 * Runs one load for one parameters object against the worker's cache and cacheSizeInfo. Each
	 * command it dispatches is awaited through its future, except the disk add and replace
	 * commands.
	 */
	class ImageWorkerDelegate {
		private final ImageParameters parameters;
		private final Context context;
		private final ExecutorSelector selector;
		private final int reqWidth;
		private final int reqHeight;
		private final ImageDownloader downloader;

		public ImageWorkerDelegate(final ImageParameters data, Context context, ImageDownloader downloader, int reqWidth, int reqHeight) {
			this.parameters = data;
			this.context = context;
			this.downloader = downloader;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			selector = Locator.locate(context, RequestArbiter.class);
			log.i("ImageWorkerDelegate created for data = " + parameters);
		}

		/**
		 * The parameters stored for the key supply the expiry date, etag and max age. An unexpired
		 * local avatar is taken from the address book. If that is not the case or yields nothing,
		 * the disk-or-fetch path runs with those stored values.
		 */
		protected BitmapDrawableWrapper load() {
			final ImageParameters bitmapAndParams = loadParams(parameters.getKey());
			long maxAge = bitmapAndParams.getMaxAge();
			String eTag = bitmapAndParams.getEtag();
			Date expiredDate = bitmapAndParams.getExpiredDate();
			BitmapDrawableWrapper drawableWrapper = null;
			if (bitmapAndParams.isLocalAvatar()
					&& !ImageParameters.isDateExpired(expiredDate)) {
				drawableWrapper = loadAvatarFromAddressBook();
			}
			if (drawableWrapper != null) {
				return drawableWrapper;
			}

			return loadFromCacheOrDownload(expiredDate, eTag, maxAge);
		}

		/**
		 * The command writes the avatar bytes into out. Only an OK status with decodable bytes
		 * gives a result, which is also put into the memory cache. Interruption or a failed
		 * command gives null, so load falls through.
		 */
		private BitmapDrawableWrapper loadAvatarFromAddressBook() {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			LoadAvatarFromLocalAdressbookCommand command = new LoadAvatarFromLocalAdressbookCommand(
					out, context, parameters);
			CommandStatus result = null;
			try {
				result = (CommandStatus) command.execute(selector).get();
			} catch (InterruptedException e) {
				log.i("Unable to load avatar from address book", e);
			} catch (ExecutionException e) {
				log.i("Unable to load avatar from address book", e);
			}
			if (result instanceof CommandStatus.OK) {
				byte[] array = out.toByteArray();
				Bitmap decodedBitmap = BitmapFactory.decodeByteArray(array, 0,
						array.length);
				if (decodedBitmap != null) {
					ImageCache.BitmapAndFile bitmapAndFile = new ImageCache.BitmapAndFile(
							decodedBitmap, null);
					BitmapDrawableWrapper wrapBitmap = wrapBitmap(bitmapAndFile);
					putInMemoryCache(wrapBitmap);
					return wrapBitmap;
				}
			}

			return null;
		}

		/**
		 * Runs the disk-or-fetch path without stored values. If a disk entry exists, the etag
		 * becomes null and max age zero, and the expiry date is left unchanged.
		 */
		protected BitmapDrawableWrapper loadFromDisk() {
			return loadFromCacheOrDownload(null, null, 0);
		}

		/**
		 * Returns null without a cache or a disk entry. Unlike loadFromCacheOrDownload, it does
		 * not check isValid.
		 */
		protected BitmapDrawableWrapper getFromDiskCache() {
			ImageCache.CheckedBitmapAndFile checkedBitmapAndFile;
			if (cache != null) {
				checkedBitmapAndFile = readFromDiskCache(parameters.getKey(), cacheSizeInfo);
				if (checkedBitmapAndFile != null) {
					return wrapBitmap(checkedBitmapAndFile);
				}
			}
			return null;
		}

		/**
		 * Основной метод загрузки картинки.
		 * Последовательность действий следующая:<br/>
		 * 1. Смотрим в дисковом кеше нет ли там уже файла, в случае если
		 * у параметров включен etag ({@link ImageParameters#isEtagEnabled()}),
		 * то проверяем протухший ли он. В случае если файл протух,
		 * то попытаемся его обновить.
		 * <br/>
		 * 2. Если мы нашли ок файл в дисковом кеше - грузим его оттуда. <br/>
		 * 3. Если ничего нету - грузим оттуда где взяли и кладем в кеш.<br/>
		 */
		private BitmapDrawableWrapper loadFromCacheOrDownload(Date modifyDate, String eTag, long maxAge) {
			BitmapDrawableWrapper wrapBitmap;
			log.i("Try to get bitmap from disk cache or load. Data = "
					+ parameters);
			// When shouldDownload is false (for a task: cancelled, no view still waiting, or
			// exitTasksEarly), the disk is not read and null is returned.
			if (cache != null && shouldDownload()) {
				ImageCache.CheckedBitmapAndFile bitmapAndFile = readFromDiskCache(parameters.getKey(), cacheSizeInfo);
				// An entry that fails its check ends the load with null instead of being fetched
				// again.
				if (bitmapAndFile != null && !bitmapAndFile.isValid()) {
					return null;
				}
				if (bitmapAndFile != null) {
					// The stored values are copied into parameters before isExpired is checked
					// below. A null modifyDate keeps the current expiry date.
					if (modifyDate != null) {
						parameters.setExpiredDate(modifyDate);
					}
					parameters.setEtag(eTag);
					parameters.setMaxAge(maxAge);
				}

				// An entry that exists but has no bitmap is handled like a miss.
				if (bitmapAndFile == null || bitmapAndFile.getBitmap() == null) {
					wrapBitmap = downloadAndWrap(bitmapAndFile);
				} else if (parameters.isEtagEnabled() && parameters.isExpired()) {
					wrapBitmap = reloadExpired(bitmapAndFile);
				} else {
					log.i("Bitmap is in disk cache = " + parameters);
					wrapBitmap = wrapBitmap(bitmapAndFile);
					putInMemoryCache(wrapBitmap);
				}
			} else {
				return null;
			}
			log.d("return drawable = " + wrapBitmap + " for data = "
					+ parameters);
			return wrapBitmap;

		}

		/**
		 * If shouldDownload has turned false, the given entry (possibly null) is wrapped instead
		 * of a fetched one. Non-avatar results go to the memory and disk caches, avatars only to
		 * memory. The finally block deletes the used entry's source file even when wrapping or
		 * caching throws.
		 */
		private BitmapDrawableWrapper downloadAndWrap(ImageCache.BitmapAndFile bitmapAndFile) {
			final BitmapDrawableWrapper wrapBitmap;
			try {
				log.i("Bitmap is not in disk cache = " + parameters);
				if (shouldDownload()) {
					log.i("Need to download bitmap data = " + parameters);
					bitmapAndFile = fetchBitmapAndFile(parameters, reqWidth, reqHeight, context, downloader);
				}
				if (bitmapAndFile == null) {
					return null;
				}

				wrapBitmap = wrapBitmap(bitmapAndFile);
				if (!parameters.isLocalAvatar()) {
					addToDiskCache(wrapBitmap, bitmapAndFile);
				} else {
					putInMemoryCache(wrapBitmap);
				}
			} finally {
				if (bitmapAndFile != null) {
					deleteSourceFile(bitmapAndFile);
				}
			}
			return wrapBitmap;
		}

		/**
		 * A failed fetch returns the stale cached bitmap. A fresh one replaces the memory entry
		 * and, unless it is an avatar, the disk entry. Only the fetched file, never the cached
		 * one, is deleted in finally.
		 */
		private BitmapDrawableWrapper reloadExpired(ImageCache.BitmapAndFile bitmapAndFile) {
			ImageCache.BitmapAndFile downloaded = null;
			try {
				log.i("Bitmap expired data = " + parameters);
				// Пока пользователю будем давать из кеша, а потом уже
				// проведем работу по обновлению
				if (shouldDownload()) {
					// For a BitmapWorkerTask this publishes progress, so callbacks receive the
					// stale image through onProgressUpdate.
					onIntermediateResult(wrapBitmap(bitmapAndFile));
					downloaded = fetchBitmapAndFile(parameters, reqWidth, reqHeight, context, downloader);
					if (downloaded == null) {
						return wrapBitmap(bitmapAndFile);
					}
					bitmapAndFile = downloaded;

					final BitmapDrawableWrapper wrapBitmap = wrapBitmap(bitmapAndFile);
					if (!parameters.isLocalAvatar()) {
						replaceInDiskCache(wrapBitmap, bitmapAndFile);
					} else {
						updateMemoryCache(wrapBitmap);
					}
					return wrapBitmap;
				} else {
					return null;
				}
			} finally {
				if (downloaded != null) {
					deleteSourceFile(downloaded);
				}
			}
		}

		/**
		 * The memory entry is updated first; the disk replacement command is dispatched without
		 * waiting for it.
		 */
		private void replaceInDiskCache(final BitmapDrawableWrapper wrapBitmap, final ImageCache.BitmapAndFile bitmapAndFile) {
			updateMemoryCache(wrapBitmap);
			final ReplaceImageInDiskCacheCommand.Param params = new ReplaceImageInDiskCacheCommand.Param(
					wrapBitmap, parameters, bitmapAndFile.getFile(), cache);
			ReplaceImageInDiskCacheCommand cmd = new ReplaceImageInDiskCacheCommand(
					context, params);
			cmd.execute(selector);
		}

		private void updateMemoryCache(final BitmapDrawableWrapper wrapBitmap) {
			cache.removeFromMemoryCache((Object) parameters.getKey());
			cache.addToMemoryCache(parameters.getKey(), wrapBitmap, parameters.getExpiredDate());
		}

		private void putInMemoryCache(BitmapDrawableWrapper wrapBitmap) {
			cache.addToMemoryCache(parameters.getKey(), wrapBitmap, parameters.getExpiredDate());
		}

		/**
		 * Blocks on the command. Interruption gives null, which callers treat as a miss, while a
		 * failure inside the command is rethrown unchecked.
		 */
		private ImageCache.CheckedBitmapAndFile readFromDiskCache(String key, CacheSizeInfo cacheSizeInfo) {
			try {
				return (ImageCache.CheckedBitmapAndFile) new GetImageFromDiscCacheCommand(
						new ImageCacheOperationParam<String>(key, cache), cacheSizeInfo)
						.execute(selector).get();
			} catch (InterruptedException e) {
				log.e("Interrupted loading from disk cache");
				return null;
			} catch (ExecutionException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * The memory entry is added before the disk command is dispatched, and this method does
		 * not wait for that command.
		 */
		private void addToDiskCache(BitmapDrawableWrapper wrapBitmap, ImageCache.BitmapAndFile bitmapAndFile) {
			putInMemoryCache(wrapBitmap);
			final AddImageToDiskCacheCommand.Param params = new AddImageToDiskCacheCommand.Param(
					parameters, wrapBitmap, bitmapAndFile.getFile(), cache);
			new AddImageToDiskCacheCommand(context, params)
					.execute(selector);
		}

		/**
		 * The rotation in degrees comes from the EXIF orientation of the entry's file.
		 */
		private BitmapDrawableWrapper wrapBitmap(ImageCache.BitmapAndFile bitmapAndFile) {
			return new BitmapDrawableWrapper(context.getResources(), bitmapAndFile.getBitmap(), ImageResizeUtils.exifOrientationToDegrees(ImageResizeUtils.readExifOrientation(bitmapAndFile.getFile())));
		}

		/**
		 * A failed command is rethrown unchecked. Interruption gives a default ImageParameters, so
		 * the load continues with its defaults.
		 */
		@NonNull
		private ImageParameters loadParams(String key) {
			try {
				return (ImageParameters) new LoadParamsDbCommand(context, key).execute(selector).get();
			} catch (ExecutionException e) {
				log.e("Cant load data for " + key, e);
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
				log.w("Interrupted loading from disk cache");
				return new ImageParameters();
			}
		}

		public Context getContext() {
			return context;
		}

		ImageParameters getParameters() {
			return parameters;
		}

		/**
		 * Base delegate ignores stale results; ObservableImageWorker forwards them.
		 */
		protected void onIntermediateResult(BitmapDrawableWrapper wrapper){
			// Hook for subclasses
		}

		/**
		 * Base delegate always proceeds; ObservableImageWorker ties this to the task's state.
		 */
		protected boolean shouldDownload(){
			return true;
		}

	}

	/**
	 * Receives the stale cached image published while an expired one is fetched again.
	 */
	interface IntermediateResultListener {
		void onIntermediateResult(BitmapDrawableWrapper wrapper);
	}

	/**
	 * Loads one key for any number of callbacks and is shared through taskCache. Results go only
	 * to callbacks whose view still shows this task's drawable.
	 */
	public class BitmapWorkerTask extends AsyncTask<Object, BitmapDrawableWrapper, BitmapDrawableWrapper> implements IntermediateResultListener {
		/**
		 * A concurrent queue, since loadImageInto and cancelPreviousTask add and remove callbacks
		 * while deliverResult and stillNeedsDownload iterate and prune the same queue.
		 */
		private final ConcurrentLinkedQueue<BitmapDownloadedCallback> callbacks = new ConcurrentLinkedQueue<>();
		private ImageParameters parameters;
		private Context context;
		private final ImageDownloader downloader;
		private int reqWidth;
		private int reqHeight;

		public BitmapWorkerTask(ImageParameters data, final BitmapDownloadedCallback callback,
								Context context, ImageDownloader downloader, int reqWidth, int reqHeight) {
			addCallback(callback);
			parameters = data;
			this.context = context;
			this.downloader = downloader;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			log.d("BitmapWorkerTask created for data = " + parameters);
		}

		public void addCallback(BitmapDownloadedCallback callback) {
			callbacks.add(callback);
			log.i("Add callback to task " + this + " ; callback image = " + callback.getView() + " ; callbacks amount = " + callbacks.size() + " ; isCancelled = " + isCancelled());
		}

		/**
		 * Matches by view identity and returns how many callbacks were removed; a view added twice
		 * gives 2.
		 */
		public int removeCallbacksForView(ImageView view) {
			int removeCount = 0;
			Iterator<BitmapDownloadedCallback> iterator = callbacks.iterator();

			while (iterator.hasNext()) {
				BitmapDownloadedCallback callback = iterator.next();
				if (callback.getView() == view) {
					iterator.remove();
					log.d("callback deleted for imageView = " + callback.getView() + " ; data = " + parameters + " ; task = " + this);
					++removeCount;
				}
			}

			return removeCount;
		}

		public boolean hasCallbacks() {
			return callbacks.size() != 0;
		}

		public int getCallbackCount() {
			return callbacks.size();
		}

		/**
		 * The finally block unregisters the task whether the load succeeds, throws or is skipped,
		 * so a later request for this key starts a new task. On error the task marks itself
		 * cancelled without interruption, then rethrows.
		 */
		@Override
		protected BitmapDrawableWrapper doInBackground(Object... params) {
			BitmapDrawableWrapper loadBitmap;

			try {
				if (isCancelled()) {
					return null;
				}
				ImageWorkerDelegate delegate = createDelegate(this);
				loadBitmap = delegate.load();
			} catch (Throwable e) {
				cancel(false);
				log.e("error occurred while loading bitmap callbacks left = " + getCallbackCount(), e);
				throw e;
			} finally {
				taskCache.remove(parameters.getKey(), this);
			}
			return loadBitmap;
		}

		@Override
		public void onIntermediateResult(BitmapDrawableWrapper wrapper) {
			publishProgress(wrapper);
		}

		/**
		 * The single value is the stale bitmap published by reloadExpired.
		 */
		@Override
		protected void onProgressUpdate(BitmapDrawableWrapper... values) {
			super.onProgressUpdate(values);
			log.d("Intermediate result applied for " + parameters);
			deliverResult(values[0]);
		}

		@Override
		protected void onPostExecute(BitmapDrawableWrapper drawable) {
			log.d("onPostExecute data = " + parameters + " ; task = " + this);
			deliverResult(drawable);
		}

		/**
		 * Each pass first calls stillNeedsDownload, which drops callbacks whose view has moved on
		 * and reports whether any remain. A ConcurrentLinkedQueue iterator tolerates those
		 * removals. A null drawable shows the placeholder instead.
		 */
		private void deliverResult(BitmapDrawableWrapper drawable) {
			log.d("onPostExecute callbackList.size = " + callbacks.size() + " ; data = " + parameters + " ; task = " + this);
			for (BitmapDownloadedCallback callbacks : callbacks) {
				if (stillNeedsDownload()) {
					if (drawable != null) {
						log.i("OnBitmap loaded. data = " + parameters + " callback for imageView = " + callbacks.getView());
						callbacks.onBitmapLoaded(drawable);
					} else {
						callbacks.showPlaceholder();
						log.d("onPostExecute isCancelled()= " + isCancelled() + ", mExitTasksEarly = " + exitTasksEarly + ", stillNeedDownloadImage = " + stillNeedsDownload() + ", data = " + parameters);
					}
				}
			}
		}

		/**
		 * Callbacks whose views still show this task get the placeholder.
		 */
		@Override
		protected void onCancelled(BitmapDrawableWrapper bitmapDrawableWrapper) {
			super.onCancelled(bitmapDrawableWrapper);
			log.i("onCancelled for " + parameters + " ; task = " + this);
			deliverResult(null);
		}

		/**
		 * Keeps a callback only while its view is non-null and that view's drawable links back to
		 * this task. Every other callback is removed from the queue as a side effect.
		 */
		private boolean stillNeedsDownload() {
			Iterator<BitmapDownloadedCallback> callbackIterator = callbacks.iterator();
			while (callbackIterator.hasNext()) {

				ImageView imageView = callbackIterator.next().getView();
				BitmapWorkerTask bitmapWorkerTask = ImageWorker.this.getBitmapWorkerTask(imageView);

				if (imageView == null || bitmapWorkerTask != this) {
					log.d("stillNeedDownloadImage callback removed, data=" + parameters);
					log.d("stillNeedDownloadImage callback removed, imageView=" + imageView);
					log.d("stillNeedDownloadImage callback removed, bitmapWorkerTask=" + bitmapWorkerTask);
					callbackIterator.remove();
				}
			}

			if (!hasCallbacks()) {
				log.d("hasCallbacks = false, data=" + parameters);
			}

			return hasCallbacks();
		}

		/**
		 * Overridable; the default delegate takes its download decision and stale-result handling
		 * from this task.
		 */
		protected ImageWorkerDelegate createDelegate(IntermediateResultListener listener) {
			return new ObservableImageWorker(listener);
		}

		class ObservableImageWorker extends ImageWorkerDelegate {
			private final IntermediateResultListener listener;

			public ObservableImageWorker(IntermediateResultListener listener) {
				super(BitmapWorkerTask.this.parameters, BitmapWorkerTask.this.context, BitmapWorkerTask.this.downloader,
						BitmapWorkerTask.this.reqWidth, BitmapWorkerTask.this.reqHeight);
				this.listener = listener;
			}

			/**
			 * Checked before the disk read and again before each fetch, so a task whose views have
			 * all moved on stops at the next check.
			 */
			@Override
			protected boolean shouldDownload() {
				return !BitmapWorkerTask.this.isCancelled() && BitmapWorkerTask.this.stillNeedsDownload() && !ImageWorker.this.exitTasksEarly;
			}

			@Override
			protected void onIntermediateResult(BitmapDrawableWrapper wrapper) {
				super.onIntermediateResult(wrapper);
				listener.onIntermediateResult(wrapper);
			}
		}
	}

}
