/*
 * Animates a collapsible plate that subclasses fill with their own views. Expanding measures the
 * content's natural height and grows its layout height toward it, then hands sizing back to
 * WRAP_CONTENT. Collapsing shrinks that height down to mainContentHeight. Alongside the height
 * animation, the collapsed view is shown or hidden, the arrow turns 180 degrees, and the animated
 * views slide and fade. The animating flag blocks a new expand or collapse until the height
 * animation ends.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.my.mail.R

abstract class AbstractPlate @JvmOverloads constructor(
	context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

	abstract fun isExpanded(): Boolean
	abstract fun getArrowView(): View
	abstract fun getContentView(): ViewGroup
	abstract fun getCollapsedView(): View
	abstract fun getAnimatedViews(): Array<View>

	enum class PlatePaymentStatus {
		DEFAULT,
		AWAITING,
		SUCCESS
	}

	private val interpolator = FastOutSlowInInterpolator()
	/**
	 * Set only in animatePlate and cleared only by the height animation's onAnimationEnd, so a
	 * second tap within the 200 ms run is ignored.
	 */
	private var animating = false
	protected val mainContentHeight = context.resources.getDimensionPixelSize(R.dimen.mail_view_plate_main_content_height)

	fun expand() {
		// Animated views return to offset 0 at full alpha and the arrow turns back by -180,
		// undoing a collapse.
		animatePlate(createExpandAnimation(), View.VISIBLE, 0f, -180f)
	}

	fun collapse() {
		// Animated views slide up by the negated offset dimension and fade out, and the arrow
		// turns +180.
		animatePlate(createCollapseAnimation(), View.GONE, context.resources.getDimension(R.dimen.mail_view_plate_animation_offset_for_content) * -1, 180f)
	}

	/**
	 * Replays only the height animation, for example to re-measure content that changed while
	 * expanded; the arrow and collapsed view stay as they are.
	 */
	protected fun expandIfNeeded() {
		if (isExpanded()) {
			playAnimation(createExpandAnimation())
		}
	}

	/**
	 * Strings of 10 characters or fewer come back unchanged; "1234567890123" becomes
	 * "1234567890…".
	 */
	protected fun shortenText(amount: String): String {
		return if (amount.length <= 10) {
			amount
		} else {
			"${amount.substring(0, 10)}\u2026"
		}
	}

	private fun animatePlate(animation: Animation, contentVisibility: Int, slideOffset: Float, arrowRotation: Float) {
		if (animating) return
		animating = true

		playAnimation(animation)
		getCollapsedView().visibility = contentVisibility
		animateViews(slideOffset)
		getArrowView().animate()
				.rotationBy(arrowRotation)
				.setInterpolator(interpolator)
				.duration = 200
	}

	private fun playAnimation(animation: Animation) {
		animation.apply {
			duration = 200
			this.interpolator = this@AbstractPlate.interpolator
			setAnimationListener(object : Animation.AnimationListener {
				override fun onAnimationStart(animation: Animation?) {}
				override fun onAnimationRepeat(animation: Animation?) {}

				override fun onAnimationEnd(animation: Animation?) {
					animating = false
				}
			})
		}
		startAnimation(animation)
	}

	private fun createExpandAnimation(): Animation {
		// The exact current width and an AT_MOST height of Int.MAX_VALUE shr 1, which fits in a
		// measure spec's size bits, make measuredHeight the height the content wants at this
		// width.
		getContentView().measure(View.MeasureSpec.makeMeasureSpec(getContentView().width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 1, View.MeasureSpec.AT_MOST))
		val startHeight = getContentView().height
		val endHeight = getContentView().measuredHeight

		return object : Animation() {
			override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
				// once finished, let the content size itself
				getContentView().layoutParams.height = if (interpolatedTime >= 1f) {
					ViewGroup.LayoutParams.WRAP_CONTENT
				} else {
					// With start 100, end 300 and interpolatedTime 0.5, the height is 100 + 200 ×
					// 0.5 = 200.
					startHeight + ((endHeight - startHeight) * interpolatedTime).toInt()
				}
				getContentView().requestLayout()
			}
		}
	}

	private fun createCollapseAnimation(): Animation {
		val initialHeight = getContentView().measuredHeight

		return object : Animation() {
			override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
				// The height runs from the last measured height down to mainContentHeight: with
				// 400 and 120 at 0.5 it is 400 − 140 = 260, and at 1 it is 120.
				getContentView().layoutParams.height = initialHeight - (interpolatedTime * (initialHeight - mainContentHeight)).toInt()
				getContentView().requestLayout()
			}
		}
	}

	private fun animateViews(translationY: Float) {
		// The sign chooses the alpha: expand passes 0, so the views are shown; collapse passes a
		// negative offset, so they fade to 0.
		val alpha = if (translationY >= 0) 1f else 0f

		getAnimatedViews().forEach {
			it.animate()
					.translationY(translationY)
					.alpha(alpha)
					.setInterpolator(interpolator)
					.duration = 200
		}
	}
}
