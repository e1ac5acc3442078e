/*
 * Contract between the image viewer fragment and its presenter: the fragment passes load and menu
 * actions down, and the presenter reports results back through View.
 */
package ru.pelraro.ui.photos

import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import java.io.File

interface ImageViewerFragmentPresenter {

    fun savePhotoTo(destinationDir: File)

    fun savePhoto()

    fun loadImage(url: String)

    fun openInBrowser()

    fun sharePhoto()

    fun cancelLoad()

    interface View {

        fun showShareChooser(image: File)

        fun showImage(drawable: Drawable)

        fun showError(@StringRes messageRes: Int)

        fun requestOpenBrowser()
    }
}
