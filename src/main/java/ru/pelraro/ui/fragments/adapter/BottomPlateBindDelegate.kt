/*
 * Builds and binds the bottom variant of a plate. createHolder inflates the bottom_plate layout,
 * wraps it in a BottomPlateHolder and clips its sheet container to a rounded outline. Content
 * binding goes through the base PlateBindDelegate, with only the image step overridden.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.ui.presentation.PlatePresenter
import ru.pelraro.utils.ViewUtils

class BottomPlateBindDelegate(presenter: PlatePresenter) : PlateBindDelegate(presenter) {
    override fun getDefaultGravity(context: Context): Int {
        return 3
    }

    fun createHolder(parent: ViewGroup?, context: Context): BottomPlateHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.bottom_plate, parent, false)
        val holder = BottomPlateHolder(root)

        val container = holder.itemView.findViewById<View>(R.id.sheet_container)
        // A single shared provider serves every holder because it reads the size from the view
        // each time the outline is built. It has no visible effect unless clipToOutline is also
        // set.
        container.outlineProvider = BottomPlateOutlineProvider
        container.clipToOutline = true

        return holder
    }

    override fun bindImage(image: ImageView, plate: PlatePresenter.PlateViewModel) {
        if (plate.imageInfo != PlatePresenter.ImageInfo.NONE) {
            super.bindImage(image, plate)
        } else {
            // GONE rather than INVISIBLE, so a plate without an image leaves no empty space for
            // it.
            image.visibility = View.GONE
        }
    }

    class BottomPlateHolder(itemView: View) : PlateBindDelegate.BasePlateHolder(itemView)

    private object BottomPlateOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline?) {
            if (outline != null) {
                // At density 2 this gives a 24 px radius. The rect then reaches 24 px past the
                // bottom edge, so the clip cuts off its lower corners.
                val radius = ViewUtils.dpToPx(12, view.context)
                // Extends below the view so only the top corners come out rounded
                outline.setRoundRect(0, 0, view.width, view.height + radius, radius.toFloat())
            }
        }
    }

    companion object
}
