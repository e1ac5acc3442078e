/*
 * Loading seam for the presenter: one call fetches a URL as a file, the other decodes a file into
 * a Drawable, and each returns a cancellable future.
 */
package ru.pelraro.ui.photos

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import java.io.File

interface ImageViewerLoader {

    fun loadDrawable(file: File, listener: RequestListener<Drawable>, context: Context): FutureTarget<Drawable>

    fun loadFile(url: String, listener: RequestListener<File>, context: Context) : FutureTarget<File>

}
