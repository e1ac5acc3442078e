/*
 * Loads an image in two stages. First Glide downloads the URL to a file, which is copied into the
 * app's external cache under a name derived from the URL. Then that copy is decoded into a
 * Drawable for display. Every view call is posted to the main looper, so it runs on the UI thread
 * whatever thread the Glide listener fires on. The save, share and browse actions all work on the
 * cached copy, and they do nothing until it exists.
 */
package ru.pelraro.ui.photos

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.my.mail.R
import java.io.File
import kotlin.math.abs
import ru.pelraro.utils.NetworkUtils

class ImageViewerFragmentPresenterImpl(
    val view: ImageViewerFragmentPresenter.View,
    private val savingPhotoDelegate: SavingPhotoDelegate,
    private val imageLoader: ImageViewerLoader,
    private val context: Context
) : ImageViewerFragmentPresenter {

    /**
     * Set only after the first stage succeeds; each action checks isInitialized, so taps made
     * earlier are ignored.
     */
    private lateinit var downloadedFile: File
    /**
     * Holds whichever stage was started last, so cancelLoad stops the download or, once it has
     * started, the decode.
     */
    private lateinit var loadTarget: FutureTarget<*>
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun loadImage(url: String) {
        loadTarget = imageLoader.loadFile(url, object : RequestListener<File> {

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<File>?,
                isFirstResource: Boolean
            ): Boolean {
                showNetworkError(e)
                // Returning false lets Glide also notify the target of the failure.
                return false
            }

            override fun onResourceReady(
                resource: File?,
                model: Any?,
                target: Target<File>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                resource?.let {
                    onFileCached(resource, url)
                }
                // Returning true tells Glide the result is handled here, so the target is not
                // notified.
                return true
            }
        }, context)
    }

    private fun onFileCached(file: File, url: String) {
        // The same URL always maps to the same cache path, so loading it again overwrites the
        // earlier copy (overwrite is true below).
        val fileName = context.externalCacheDir
            .let { parentDir ->
                File(parentDir, buildCacheFileName(url))
            }

        downloadedFile = file.copyTo(fileName, true)
        // Decodes the copy at fileName; the new target replaces the download target, so cancelLoad
        // now stops the decode.
        loadTarget = imageLoader.loadDrawable(fileName, object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                showUnknownError(e)
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                resource?.let {
                    mainHandler.post { view.showImage(it) }
                }
                return true
            }
        }, context)
    }

    private fun showNetworkError(e: Exception?) {
        // With no connection the user sees a specific message; otherwise the generic error is
        // shown.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            mainHandler.post { view.showError(R.string.network_error_no_connection) }
        } else {
            showUnknownError(e)
        }
    }

    private fun showUnknownError(e: Exception?) {
        mainHandler.post { view.showError(R.string.unknown_error) }
    }

    override fun savePhoto() {
        if (::downloadedFile.isInitialized) {

            // A plain save goes to the public Downloads directory; savePhotoTo takes a folder the
            // user picked instead.
            val copyTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

            savingPhotoDelegate.copyPhoto(
                file = downloadedFile,
                destinationDir = copyTo
            )
        }
    }

    override fun openInBrowser() {
        if (::downloadedFile.isInitialized) {
            // The view then runs the permission check and the folder picker, and the picked folder
            // comes back into savePhotoTo.
            view.requestOpenBrowser()
        }
    }

    override fun savePhotoTo(destinationDir: File) {
        if (::downloadedFile.isInitialized) {
            savingPhotoDelegate.copyPhoto(
                file = downloadedFile,
                destinationDir = destinationDir
            )
        }
    }

    override fun sharePhoto() {
        if (::downloadedFile.isInitialized) {
            view.showShareChooser(downloadedFile)
        }
    }

    override fun cancelLoad() {
        if (::loadTarget.isInitialized) {
            // false means a request that is already running is not interrupted.
            loadTarget.cancel(false)
        }
    }

    private fun buildCacheFileName(url: String): String {
        // For example, a URL hash of -12345 gives IMG_12345.jpeg.
        return "IMG_${abs(url.hashCode())}.jpeg"
    }
}
