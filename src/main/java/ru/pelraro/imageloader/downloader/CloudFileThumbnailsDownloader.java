/*
 * Makes a thumbnail for a cloud file by first reading the parameters as a content URI and
 * resolving it to a path through the resolver's DATA column. With no path, it falls back to the
 * parent loader, using the path part of the parameters' url. With a path, the path's URI scheme
 * picks a strategy. The content scheme copies the bytes straight from the resolver into the
 * persistent output, and any other scheme, or none, goes to the parent loader.
 */
package ru.pelraro.imageloader.downloader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.streams.AbstractByteArrayOutputStreamWrapper;

@LogConfig(logTag = "CloudFileThumbnailsDownloader", logLevel = Level.D)
public class CloudFileThumbnailsDownloader extends FileThumbnailsDownloader {

	private static final Log log = Log.getLog(CloudFileThumbnailsDownloader.class);

	@Override
	protected Result loadThumbnail(Context context, ImageParameters parameters, AbstractByteArrayOutputStreamWrapper.Persistent os, int width, int height) throws IOException {
		String data = queryDataPath(context.getContentResolver(), parameters.toString());
		// null covers a null cursor, an empty result, a missing DATA column and a
		// SecurityException.
		if (data == null) {
			ImageParameters clone = getParametersForLegacyFileManager(parameters);
			return downloadLegacy(context, clone, os, width, height);
		} else {
			final ImageParameters cloneParams = new ImageParameters(data);
			// A bare file path has no scheme, so instantiate returns LEGACY for it.
			GetCloudPreviewStrategy strategy = GetCloudPreviewStrategy.instantiate(Uri.parse(data).getScheme());
			return strategy.downloadToStream(this, cloneParams, os, context, width, height);
		}
	}

	/**
	 * Lets the strategy enum reach the parent's loadThumbnail, which it cannot call through super
	 * itself.
	 */
	private Result downloadLegacy(Context context, ImageParameters data, AbstractByteArrayOutputStreamWrapper.Persistent os, int width, int height) throws IOException {
		return super.loadThumbnail(context, data, os, width, height);
	}

	/**
	 * Builds parameters from the path part of the url of the given parameters.
	 */
	private static ImageParameters getParametersForLegacyFileManager(ImageParameters data) {
		// For example, a url whose path is /folder/file.jpg gives parameters built from
		// "/folder/file.jpg", dropping the scheme, host and query.
		Uri from = Uri.parse(data.getUrl());
		String s = from.getPath();
		return new ImageParameters(s);
	}

	/**
	 * Returns the DATA value of the first row, or null when there is none.
	 */
	private static String queryDataPath(ContentResolver resolver, String data) {
		log.d("CloudFileThumbnailsDownloader uri = " + data);
		Cursor query = null;
		String path = null;
		try {
			query = resolver.query(Uri.parse(data), null, null, null, null);
			if (query != null && query.moveToFirst()) {
				int index = query.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					path = query.getString(index);
				}
			}
		} catch (SecurityException e) {
			// A SecurityException for a URI that may not be read is logged and gives null instead
			// of failing the load.
			log.e("Unable to resolve uri = " + data, e);
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return path;
	}

	private enum GetCloudPreviewStrategy {
		LEGACY(null) {
			@Override
			public Result downloadToStream(CloudFileThumbnailsDownloader downloader, ImageParameters file, AbstractByteArrayOutputStreamWrapper.Persistent copy, Context context, int width, int height) throws IOException {
				return downloader.downloadLegacy(context, file, copy, width, height);
			}
		},
		/**
		 * Matches the content scheme of the MediaStore images URI.
		 */
		FROM_URI_DIRECTLY(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getScheme()) {
			@Override
			public Result downloadToStream(CloudFileThumbnailsDownloader downloader, ImageParameters file, AbstractByteArrayOutputStreamWrapper.Persistent copy, Context context, int width, int height) {
				Uri from = Uri.parse(file.getUrl());
				InputStream is = null;
				try {
					is = context.getContentResolver().openInputStream(from);
					// The input and the output are both closed in finally, on success or failure;
					// an IOException, including one from opening the stream, gives an empty
					// result.
					AttachmentHelper.copyStream(is, copy);
					return new Result(true, copy.toInputStream(), copy.getFile());
				} catch (IOException e) {
					return Result.empty();
				} finally {
					closeAll(is, copy);
				}
			}

			// Close errors are only logged, so every remaining stream still gets closed.
			private void closeAll(Closeable... closeables) {
				for (Closeable closeable : closeables) {
					if (closeable != null) {
						try {
							closeable.close();
						} catch (IOException e) {
							log.d("error", e);
						}
					}
				}

			}
		};

		private final String mScheme;

		GetCloudPreviewStrategy(String scheme) {
			mScheme = scheme;
		}

		/**
		 * TextUtils.equals treats two nulls as equal, so a null scheme matches LEGACY, and an
		 * unmatched scheme also falls back to LEGACY.
		 */
		public static GetCloudPreviewStrategy instantiate(String scheme) {
			for (GetCloudPreviewStrategy value : values()) {
				if (TextUtils.equals(value.mScheme, scheme)) {
					return value;
				}
			}
			return LEGACY;
		}

		public abstract Result downloadToStream(CloudFileThumbnailsDownloader downloader, ImageParameters file, AbstractByteArrayOutputStreamWrapper.Persistent copy, Context context, int width, int height) throws IOException;
	}
}
