/*
 * Shows a dialog that points at one toolbar view. It looks up that view by the resource name
 * passed in the arguments, places a pulsing circle over it, and positions a background, arrow,
 * title and description by translation relative to the view's on-screen center. Pre-draw listeners
 * re-run the layout while the target's center keeps moving or the elements are out of place, then
 * remove themselves. Tapping the pulsar forwards the click to the real toolbar view. Tapping the
 * container or cancelling logs an analytics action and records the promo as fullscreen-dismissed.
 */
package ru.pelraro.ui.fragments.mailbox

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.ui.fragments.adapter.PlateStatePreference
import ru.pelraro.ui.fragments.tutorial.AvatarsSize
import ru.pelraro.ui.fragments.tutorial.pulsarView.AnimationType
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.utils.calculateAbsolutePointOfCenter

class ToolbarPromoteDialog : BasePromoteDialog() {

    /**
     * The toolbar view being promoted. It stays null when the activity is not a ToolbarActivity or
     * the lookup finds nothing, and in that case onCreateView dismisses the dialog.
     */
    private var promoView: View? = null
    private lateinit var promoContainer: ViewGroup
    /**
     * Last seen absolute center of promoView, starting at (0,0). Every offset function measures
     * from it, so it must be set by hasPositionChanged before elements are positioned.
     */
    private var lastPosition = Point(0, 0)
    /**
     * Falls back to an empty string when there are no arguments, and an empty name makes
     * onCreateView dismiss.
     */
    private val resToPromote by lazy { arguments?.getString(RES_TO_PROMOTE) ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState?.getBoolean(EXTRA_SHOULD_BE_DISMISSED, false) == true) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.toolbar_promo_dialog, container, false)
        view.findViewById<TextView>(R.id.feature_description).setText(R.string.promo_feature_description)
        view.findViewById<TextView>(R.id.feature_title).setText(R.string.promo_feature_title)
        promoContainer = view.findViewById(R.id.promo_container)
        val context = activity
        // Needs both a non-empty resource name and an attached activity. Otherwise the dialog
        // dismisses, but the inflated view is still returned.
        if (resToPromote.isNotEmpty() && context != null) {
            promoContainer.setOnClickListener {
                logFullscreenDismissed()
                logPromoAction(context, "void")
                dismiss()
            }
            val resourceId = PromoteMenuHelper.getResourceId(context, resToPromote)
            promoView = (activity as? PromoteMenuHelper.ToolbarActivity)
                    ?.let { PromoteMenuHelper(context, it).getToolbarView(resourceId) }
            // The pulsar is added before the adjuster runs so that adjustElements can find and
            // move it. The reposition listener primes lastPosition before any offset is computed.
            if (promoView != null) {
                addPulsarView(promoContainer)
                attachRepositionListener(promoView!!)
                attachPromoAdjuster()
            } else {
                dismiss()
            }
        } else {
            dismiss()
        }

        return view
    }

    /**
     * Adjusts once immediately, then registers a fresh pre-draw adjuster. Each call adds its own
     * listener, and each listener removes itself once adjustElements reports nothing to move.
     */
    private fun attachPromoAdjuster() {
        adjustElements(promoContainer)
        promoContainer.viewTreeObserver.addOnPreDrawListener(PromoDialogElementsAdjuster(promoContainer))
    }

    /**
     * Primes lastPosition first. After that, every frame in which the target's center has moved
     * re-attaches the adjuster. The first frame with an unchanged center removes this listener. It
     * returns true so drawing is never blocked.
     */
    private fun attachRepositionListener(view: View) {
        hasPositionChanged(view)
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (hasPositionChanged(view)) {
                    attachPromoAdjuster()
                } else {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        })
    }

    /**
     * Updates lastPosition as a side effect. For example, a first call with the center at (500,80)
     * returns true because (0,0) differs, and an immediate second call returns false.
     */
    private fun hasPositionChanged(view: View): Boolean {
        val point = view.calculateAbsolutePointOfCenter()
        if (lastPosition != point) {
            lastPosition = point
            return true
        }
        return false
    }

    private fun addPulsarView(container: ViewGroup) {
        // Prevents a second pulsar when the view is created again on the same container.
        if (container.findViewById<View>(R.id.promo_pulsar_view) != null) {
            return
        }

        val pulsarView = PulsarCircleView(activity!!)
        val pulseColor = ContextCompat.getColor(pulsarView.context, R.color.promo_pulsar_color)
        // A double pulse built around a full pulse in the promo color, using the fixed duration
        // and the border dimension. Its strategy is sized to the small avatar size.
        val pulsarAnimation = AnimationType.PulsarDoubleType(
                AnimationType.PulsarFullType(pulseColor),
                ANIMATION_DURATION,
                pulsarView.resources.getDimensionPixelSize(R.dimen.pulsar_view_border))
        pulsarView.setStrategy(pulsarAnimation
                .createStrategy(AvatarsSize.SMALL.getSize(pulsarView.context),
                        pulsarView.context))
        // Whether the pulse animates is driven by a boolean resource.
        pulsarView.setRunning(pulsarView.context.resources.getBoolean(R.bool.show_pulsar_on_promo))

        pulsarView.id = R.id.promo_pulsar_view
        pulsarView.setOnClickListener {
            onPromoClicked()
        }
        container.addView(pulsarView)
    }

    /**
     * Does nothing if promoView is null or the activity is detached. Otherwise it clicks the real
     * toolbar view so its own action runs, logs "menu" only for views the helper reports as not
     * action-menu views, and closes the dialog.
     */
    private fun onPromoClicked() {
        promoView?.let { view ->
            val context = activity
            if (context != null) {
                if (PromoteMenuHelper.isNotActionMenuView(view)) {
                    logPromoAction(context, "menu")
                }
                view.performClick()
                logFullscreenDismissed()
                dismiss()
            }
        }
    }

    @Analytics
    private fun logPromoAction(context: Context, @Analytics.Param action: String) {
        val actionParams = mutableMapOf<String, String>()
        actionParams["action"] = action
        // No event is sent when the context is a DummyContext.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("InMailPromo_Action", actionParams)
        }
    }

    private fun logFullscreenDismissed() {
        activity?.let {
            // The mute action also marks its notification plate as executed.
            if (resToPromote == "toolbar_mailview_action_mute") {
                PlateStatePreference(context, "mute_notification_plate_id").markExecuted()
            }
            PromoteMenuHelper.setPromoProgress(it, resToPromote, PromoteMenuHelper.PromoProgress.FULLSCREEN_DISMISSED)
        }
    }

    /**
     * Cancelling through the back button or an outside touch logs "cancel" and records the promo
     * as dismissed.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        context?.let { logPromoAction(it, "cancel") }
        logFullscreenDismissed()
    }

    companion object {

        private const val RES_TO_PROMOTE = "RES_TO_PROMOTE"
        private const val EXTRA_SHOULD_BE_DISMISSED = "EXTRA_SHOULD_BE_DISMISSED"
        private const val ANIMATION_DURATION = 350L

        fun newInstance(resToPromote: String): ToolbarPromoteDialog {
            val dialog = ToolbarPromoteDialog()
            val args = Bundle()
            args.putString(RES_TO_PROMOTE, resToPromote)
            dialog.arguments = args
            return dialog
        }


        /**
         * Each helper builds a new Point from the receiver, so neither operand is changed. half
         * uses integer division, for example (101,51) becomes (50,25). diagonalPoint puts the same
         * value on both axes.
         */
        infix fun Point.plus(p: Point) = Point(this).apply { offset(p.x, p.y) }
        infix fun Point.minus(p: Point) = Point(this).apply { offset(-p.x, -p.y) }
        fun Point.half() = Point(this).apply { set(x / 2, y / 2) }
        fun <T : Number> T.diagonalPoint() = Point(toInt(), toInt())

        /**
         * Moves the view by translation, leaving its layout position unchanged.
         */
        private fun View.translateView(positionFun: (View) -> Point) {
            val point = positionFun(this)
            translationX = point.x.toFloat()
            translationY = point.y.toFloat()
        }
    }

    /**
     * @param size size of view which is being adjusted
     * @return point to which view should be replaced
     */
    private fun relativeTo(point: Point, size: Point) = toRelativePosition(point) minus size.half()

    /**
     * Turns the target's absolute center into container coordinates. For example, center (500,80)
     * with the container at (0,24) gives (500,56). relativeTo then subtracts half the size, so a
     * 200×200 view lands at (400,-44).
     */
    private fun toRelativePosition(point: Point) = lastPosition minus point

    /**
     * Subtracts half the pulsar size so that the pulsar's center, not its top-left corner, sits on
     * the target's center.
     */
    private fun toCenteredPosition(point: Point) = toRelativePosition(point) minus getPulsarSize().half()
    /**
     * The small avatar size plus the border on both sides, used for both axes. For example, 40
     * plus 2×4 gives (48,48). It throws if no context is attached.
     */
    private fun getPulsarSize() =
            context?.let {
                var size = AvatarsSize.SMALL.getSize(it)
                size += it.resources.getDimensionPixelSize(R.dimen.pulsar_view_border) * 2
                size.diagonalPoint()
            } ?: throw IllegalStateException()

    /**
     * view.x and view.y include translation, so this compares the current on-screen placement with
     * the target, truncating fractions.
     */
    private fun isViewMisplaced(view: View, position: () -> Point): Boolean {
        val point = position()
        return view.x.toInt() != point.x ||
                view.y.toInt() != point.y
    }

    /**
     * Puts the arrow left of the pulsar by the margin plus the arrow's width. In effect y equals
     * the pulsar's top plus half its height minus a quarter of the arrow height, which aligns the
     * arrow with the pulsar's middle.
     */
    private fun arrowOffset(point: Point, arrow: View): Point {
        return toCenteredPosition(point) minus
                Point(context!!.resources.getDimensionPixelSize(R.dimen.arrow_margin_right), 0) minus
                Point(arrow.width, arrow.height / 4 - getPulsarSize().half().y)
    }

    /**
     * The title's right edge sits a margin left of the arrow. Its y is the arrow's y plus the
     * arrow height minus the top margin, because subtracting (0,-arrow.height) adds the height.
     */
    private fun titleOffset(point: Point, arrow: View, title: View) = arrowOffset(point, arrow) minus
            Point(title.width, 0) minus
            Point(context!!.resources.getDimensionPixelSize(R.dimen.title_margin_right), 0) minus
            Point(0, context!!.resources.getDimensionPixelSize(R.dimen.title_margin_top)) minus
            Point(0, -arrow.height)

    /**
     * Shares the title's x and sits below the title by its height plus the text margin.
     */
    private fun descriptionOffset(point: Point, arrow: View, title: View) =
            titleOffset(point, arrow, title) plus
                    Point(0, context!!.resources.getDimensionPixelSize(R.dimen.text_margin_top)) plus
                    Point(0, title.height)

    /**
     * Returns false without changing anything when the background already sits at its target, and
     * that is the stop signal for PromoDialogElementsAdjuster. Sizes come from measured widths and
     * heights, which are zero before the first layout.
     */
    fun adjustElements(container: ViewGroup): Boolean {
        val positionArray = IntArray(2)
        container.getLocationOnScreen(positionArray)
        val containerPos = Point(positionArray[0], positionArray[1])
        val background = container.findViewById<View>(R.id.background_shape)
        val backgroundSize = Point(background.width, background.height)
        if (!isViewMisplaced(background) { relativeTo(containerPos, backgroundSize) }) {
            return false
        }
        background.setOnTouchListener(RoundTouchDetector())
        background.translateView { relativeTo(containerPos, backgroundSize) }
        val pulsar = container.findViewById<PulsarCircleView>(R.id.promo_pulsar_view)
        // Safe call because the pulsar is only added when a promoView was found.
        pulsar?.translateView { toCenteredPosition(containerPos) }
        val arrow = container.findViewById<View>(R.id.arrow)
        arrow.translateView { arrowOffset(containerPos, it) }
        val title = container.findViewById<View>(R.id.feature_title)
        title.translateView { titleOffset(containerPos, arrow, it) }
        val description = container.findViewById<View>(R.id.feature_description)
        description.translateView { descriptionOffset(containerPos, arrow, title) }
        return true
    }

    /**
     * Keeps re-running the layout on every frame until adjustElements returns false, then removes
     * itself.
     */
    private inner class PromoDialogElementsAdjuster(private val container: ViewGroup)
        : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (!adjustElements(container)) {
                container.viewTreeObserver.removeOnPreDrawListener(this)
            }
            return true
        }
    }

    private inner class RoundTouchDetector : View.OnTouchListener {
        /**
         * The third argument is compared squared, so it acts as a radius. With width 200, a touch
         * at (160,180) has dx 60 and dy 80, and 3600+6400 ≤ 10000 counts as inside.
         */
        fun isInsideCircle(p: Point, center: Point, diameter: Int): Boolean {
            val dist = (center minus p)
            return (dist.x * dist.x + dist.y * dist.y) <= diameter * diameter
        }

        /**
         * Records whether the current gesture began inside the circle.
         */
        private var pressedInside = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val center = Point(view.width / 2, view.height / 2)
            val isInsideCircle = isInsideCircle(Point(event.x.toInt(), event.y.toInt()), center, view.width / 2)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (isInsideCircle) {
                        pressedInside = true
                    }
                    return pressedInside
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    if (pressedInside) {
                        context?.let { logPromoAction(it, "background") }
                        pressedInside = false
                        return true
                    }
                    return false
                }
                else -> {
                    return pressedInside
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // a restored dialog dismisses itself in onCreate
        outState.putBoolean(EXTRA_SHOULD_BE_DISMISSED, true)
        super.onSaveInstanceState(outState)
    }
}
