/*
 * Builds and animates a three-layer login backdrop from one layer-list drawable: a glow at the top
 * corner, a glow at the bottom corner, and a solid middle fill. createBackground must run first,
 * because it fills the lateinit layer fields and the radius that every repaint reads. applyTheme
 * then fades each layer toward the new theme's color over two seconds. Each layer keeps a base
 * color, where the current fade starts, and a shown color, which is what was last painted. The
 * three animators share one flag that tells their end handlers whether a cancel has already set
 * the base colors. configureActivity is separate, static setup for the window that holds the
 * backdrop.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.animation.ValueAnimator
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.my.mail.R
import kotlin.properties.Delegates
import ru.pelraro.auth.LoginBackgroundTheme
import ru.pelraro.ui.fragments.tutorial.doOnCancel
import ru.pelraro.ui.fragments.tutorial.doOnEnd
import ru.pelraro.ui.fragments.view.toolbar.base.LeelooRegistrationToolbarConfigCreator
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerFactory
import ru.pelraro.utils.StatusBarUtils

class LeelooScreenBackground(private val context: Context) {

    /**
     * These are layers of the layer-list and are assigned only in createBackground, so a repaint
     * that runs before it throws.
     */
    private lateinit var outerGradient: GradientDrawable
    private lateinit var topGradient: GradientDrawable
    private lateinit var bottomGradient: GradientDrawable

    /**
     * Kept so that a later applyTheme can cancel a fade that is still running.
     */
    private var topAnimator: ValueAnimator? = null
    private var middleAnimator: ValueAnimator? = null
    private var bottomAnimator: ValueAnimator? = null

    /**
     * Any cancel handler sets this, and applyTheme clears it before starting new fades. While it
     * is true, end handlers leave the base colors as the cancel left them.
     */
    private var themeTransitionDone = false
    private var gradientRadius by Delegates.notNull<Float>()

    /**
     * Base colors are where the running fade starts. They become the target only when a fade
     * finishes without being cancelled.
     */
    private var topColor = ContextCompat.getColor(context, R.color.default_top_gradient)
    private var middleColor = ContextCompat.getColor(context, R.color.default_middle_gradient)
    private var bottomColor = ContextCompat.getColor(context, R.color.default_bottom_gradient)

    /**
     * These are the colors last painted. A cancel copies them into the base colors, so the next
     * fade starts from what is on screen.
     */
    private var topGradientColor = topColor
    private var middleGradientColor = middleColor
    private var bottomGradientColor = bottomColor

    /**
     * Starts at DEFAULT, so calling applyTheme(DEFAULT) on a new instance changes nothing.
     */
    private var theme: LoginBackgroundTheme = LoginBackgroundTheme.DEFAULT

    companion object {
        @JvmStatic
        fun configureActivity(activity: Activity) {
            StatusBarUtils.applyStatusBarColor(activity, Color.TRANSPARENT)

            val toolbarConfiguration = LeelooRegistrationToolbarConfigCreator(
                activity.applicationContext
            ).createToolbarConfiguration()

            ToolbarManagerFactory(activity)
                .createLeelooManager(activity, toolbarConfiguration, null)
                .applyNavigationBarColor(activity)

            // Lets content draw under the status bar, which was made transparent above, so the
            // backdrop shows behind it.
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    fun createBackground(): Drawable {
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.getMetrics(displayMetrics)

        // The height is halved as an integer before the float conversion, so a 1921-px tall
        // display gives 960f. Both corner glows use this value as their radius.
        gradientRadius = (displayMetrics.heightPixels / 2).toFloat()

        val layerDrawable = ContextCompat.getDrawable(
            context.applicationContext,
            R.drawable.login_background_gradient
        ) as LayerDrawable

        topGradient = layerDrawable.findDrawableByLayerId(R.id.top_gradient) as GradientDrawable
        bottomGradient = layerDrawable.findDrawableByLayerId(R.id.bottom_gradient) as GradientDrawable
        outerGradient = layerDrawable.findDrawableByLayerId(R.id.outer_gradient) as GradientDrawable

        // Paints the layers with the current shown colors, which are the default color resources
        // until a theme fades in.
        updateTopGradient()
        updateMiddleGradient()
        updateBottomGradient()

        return layerDrawable
    }

    fun applyTheme(theme: LoginBackgroundTheme) {
        // For the same theme, return without restarting the fade.
        if (this.theme == theme) {
            return
        }

        this.theme = theme

        // Cancelling first runs the cancel handlers, which move the base colors to what is shown.
        // The new fades below read those values as their start, so the colors do not jump.
        topAnimator?.cancel()
        middleAnimator?.cancel()
        bottomAnimator?.cancel()

        topAnimator = createTopThemeAnimator(
            topColor,
            ContextCompat.getColor(context.applicationContext, theme.topColorRes)
        )
        middleAnimator = createMiddleThemeAnimator(
            middleColor,
            ContextCompat.getColor(context.applicationContext, theme.middleColorRes)
        )
        bottomAnimator = createBottomThemeAnimator(
            bottomColor,
            ContextCompat.getColor(context.applicationContext, theme.bottomColorRes)
        )

        // Cleared only after the cancels above have set it, and before the starts, so the end
        // handlers of these fades commit their targets.
        themeTransitionDone = false

        topAnimator?.start()
        middleAnimator?.start()
        bottomAnimator?.start()
    }

    private fun createTopThemeAnimator(colorFrom: Int, colorTo: Int): ValueAnimator {
        val topColorAnimator = ValueAnimator.ofFloat(0f, 1f)

        // applyTheme passes topColor itself here, so this assignment leaves the base unchanged.
        topColor = colorFrom

        topColorAnimator.doOnEnd {
            if (themeTransitionDone) {
                return@doOnEnd
            }

            topColor = colorTo
        }

        // A cancelled transition continues from the color currently shown
        topColorAnimator.doOnCancel {
            themeTransitionDone = true
            topColor = topGradientColor
        }

        topColorAnimator.addUpdateListener {
            val progress = topColorAnimator.animatedValue as Float
            // The base stays fixed during the fade and only progress moves. For example, blending
            // opaque black to opaque white at 0.5 gives 0xFF7F7F7F, because each channel's 127.5
            // is truncated to 127.
            topGradientColor = ColorUtils.blendARGB(topColor, colorTo, progress)
            updateTopGradient()
        }

        // The duration is in milliseconds, and all three fades share it, so they run together for
        // two seconds.
        topColorAnimator.duration = 2000

        return topColorAnimator
    }

    private fun updateTopGradient() {
        // The center is relative to the bounds, at the right edge and the top, so the glow fades
        // to transparent outward from the top-right corner.
        topGradient.setGradientCenter(1f, 0f)
        topGradient.gradientRadius = gradientRadius
        topGradient.colors = intArrayOf(topGradientColor, Color.TRANSPARENT)
    }

    private fun createMiddleThemeAnimator(colorFrom: Int, colorTo: Int): ValueAnimator {
        val middleColorAnimator = ValueAnimator.ofFloat(0f, 1f)

        middleColor = colorFrom

        middleColorAnimator.doOnEnd {
            if (themeTransitionDone) {
                return@doOnEnd
            }

            middleColor = colorTo
        }

        middleColorAnimator.doOnCancel {
            themeTransitionDone = true
            middleColor = middleGradientColor
        }

        middleColorAnimator.addUpdateListener {
            val progress = middleColorAnimator.animatedValue as Float
            middleGradientColor = ColorUtils.blendARGB(middleColor, colorTo, progress)
            updateMiddleGradient()
        }

        middleColorAnimator.duration = 2000

        return middleColorAnimator
    }

    private fun updateMiddleGradient() {
        // Three equal stops give a uniform fill with no blend across the layer.
        outerGradient.colors = intArrayOf(
            middleGradientColor,
            middleGradientColor,
            middleGradientColor
        )
        outerGradient.gradientType = GradientDrawable.LINEAR_GRADIENT
    }

    private fun createBottomThemeAnimator(colorFrom: Int, colorTo: Int): ValueAnimator {
        val bottomColorAnimator = ValueAnimator.ofFloat(0f, 1f)

        bottomColor = colorFrom

        bottomColorAnimator.doOnEnd {
            if (themeTransitionDone) {
                return@doOnEnd
            }

            bottomColor = colorTo
        }

        bottomColorAnimator.doOnCancel {
            themeTransitionDone = true
            bottomColor = bottomGradientColor
        }

        bottomColorAnimator.addUpdateListener {
            val progress = bottomColorAnimator.animatedValue as Float
            bottomGradientColor = ColorUtils.blendARGB(bottomColor, colorTo, progress)
            updateBottomGradient()
        }

        bottomColorAnimator.duration = 2000

        return bottomColorAnimator
    }

    private fun updateBottomGradient() {
        // The center sits at the left edge and the bottom, mirroring the top glow.
        bottomGradient.setGradientCenter(0f, 1f)
        bottomGradient.gradientRadius = gradientRadius
        bottomGradient.colors = intArrayOf(bottomGradientColor, Color.TRANSPARENT)
    }
}
