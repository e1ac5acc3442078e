/*
 * Implements both loads with Glide, each submitted as a background request that returns a
 * FutureTarget the caller can cancel. The listener added to each request receives its success or
 * failure callback.
 */
package ru.pelraro.ui.photos

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import java.io.File

class ImageViewerLoaderImpl : ImageViewerLoader {

    override fun loadFile(url: String, listener: RequestListener<File>, context : Context): FutureTarget<File> {
        return Glide.with(context)
            .asFile()
            .load(url)
            .addListener(listener)
            .submit()
    }

    override fun loadDrawable(file: File, listener: RequestListener<Drawable>, context : Context): FutureTarget<Drawable> {
        return Glide.with(context)
            .asDrawable()
            .load(file).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
            .addListener(listener)
            .submit()
    }

}
