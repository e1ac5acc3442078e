/*
 * Creates the holder for the top plate. createHolder inflates the plate layout, wraps it in a
 * BasePlateHolder and passes both to TopPlateHolder. TopPlateHolder answers every PlateHolder view
 * property by forwarding to that wrapped holder. As a RelativePositionViewHolder it also keeps its
 * own relative position and offset.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.my.mail.R
import ru.pelraro.ui.presentation.PlatePresenter

class TopPlateBindDelegate(presenter: PlatePresenter) : PlateBindDelegate(presenter) {

    fun createHolder(parent: ViewGroup?, context: Context): TopPlateHolder {
        // The parent must not be null, since its context is used to inflate. Passing false leaves
        // attaching the view to the RecyclerView.
        val plateView = LayoutInflater.from(parent!!.context).inflate(R.layout.plate, parent, false)

        val plateHolder = PlateBindDelegate.BasePlateHolder(plateView)
        return TopPlateHolder(plateView, plateHolder)
    }

    class TopPlateHolder(
            itemView: View,
            private val plateHolder: PlateHolder
    ) : RecyclerView.ViewHolder(itemView),
            PlateHolder,
            RelativePositionViewHolder {
        /**
         * setPosition writes the position and updatePosition writes only the offset, so the two
         * values change independently.
         */
        private var relativePosition: Int = 0
        private var relativeOffset: Int = 0

        override fun setPosition(position: Int) {
            relativePosition = position
        }

        override fun updatePosition(position: Int) {
            relativeOffset = position
        }

        override val closeButton: View?
            get() = plateHolder.closeButton

        override val enableButton: Button
            get() = plateHolder.enableButton

        override val cancelButton: Button
            get() = plateHolder.cancelButton

        override val plateImage: ImageView
            get() = plateHolder.plateImage

        override val plateText: TextView
            get() = plateHolder.plateText

        override val plateTitle: TextView?
            get() = plateHolder.plateTitle
    }
}
