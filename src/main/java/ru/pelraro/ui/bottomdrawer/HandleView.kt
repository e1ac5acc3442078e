/*
 * Draws a drag handle as two thick segments, left end to centre to right end, with round dots at
 * the three joints. A progress value moves the ends and the centre in opposite directions, bending
 * a flat bar into a chevron. setProgress redraws only when the value changes. Progress survives
 * state saving through a nested BaseSavedState that parcels the float after the superclass state.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import com.my.mail.R

@Suppress("MagicNumber")
class HandleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : View(context, attrs, defStyle) {
    private val paint = Paint()

    /**
     * This pixel thickness is both the line width and, halved, the radius of the joint dots.
     */
    private val strokeWidth = resources.getDimensionPixelSize(R.dimen.bottom_sheet_handle_thickness).toFloat()

    @FloatRange
    private var progress = 0f

    init {
        paint.color = ContextCompat.getColor(context, R.color.color_bg_secondary)
        paint.strokeWidth = strokeWidth
        paint.flags = Paint.ANTI_ALIAS_FLAG
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting the ends by half the stroke keeps the end dots inside the view's width.
        val boundOffset = strokeWidth / 2
        val centerPoint = width / 2
        val middlePoint = height / 2
        val xRightBound = width - boundOffset
        val yTwistInterval = middlePoint - boundOffset
        // With height 20 and stroke 4: middle 10, interval 8. At progress 0 all points sit at y
        // 10, a flat bar. At progress 1 the ends rise to y 2 and the centre drops to y 18, a V
        // pointing down. Negative progress flips it.
        val yTwistPoint = middlePoint - yTwistInterval * progress
        val yRollbackPoint = middlePoint + yTwistInterval * progress

        // Two rounded segments meeting at the centre; progress bends them into a chevron
        canvas.drawCircle(boundOffset, yTwistPoint, boundOffset, paint)
        canvas.drawLine(boundOffset, yTwistPoint, centerPoint.toFloat(), yRollbackPoint, paint)
        canvas.drawCircle(centerPoint.toFloat(), yRollbackPoint, boundOffset, paint)
        canvas.drawLine(centerPoint.toFloat(), yRollbackPoint, xRightBound, yTwistPoint, paint)
        canvas.drawCircle(xRightBound, yTwistPoint, boundOffset, paint)
    }

    fun setProgress(@FloatRange progress: Float) {
        if (progress != this.progress) {
            this.progress = progress
            invalidate()
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // If the superclass returns no state, progress is not saved and the null is passed on.
        superState?.run {
            val savedState = HandleViewSavedState(superState)
            savedState.setProgress(progress)
            return savedState
        }
        return superState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Expects the object built by onSaveInstanceState; any other Parcelable type fails this
        // cast.
        val savedState = state as HandleViewSavedState
        progress = savedState.getProgress()
        super.onRestoreInstanceState(savedState.superState)
    }

    @Suppress("SerialVersionUIDInSerializableClass")
    private class HandleViewSavedState : BaseSavedState {
        private var progress = 0f

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads in the same order writeToParcel writes: superclass fields first, then the float.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            progress = parcel.readFloat()
        }

        fun getProgress() = progress

        fun setProgress(progress: Float) {
            this.progress = progress
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeFloat(progress)
        }

        override fun describeContents(): Int {
            return 0
        }

        @Suppress("CompanionObjectInExtension")
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<HandleViewSavedState> {
                override fun createFromParcel(source: Parcel): HandleViewSavedState = HandleViewSavedState(source)
                override fun newArray(size: Int): Array<HandleViewSavedState?> = arrayOfNulls(size)
            }
        }
    }
}
