/*
 * Shows a popup window of contact shortcuts above an anchor view, sizes and places it against a
 * bottom bar, and passes clicks and cancellations to a presenter. showAt stores the anchor, offset
 * and bottom bar, then tells the presenter whether a saved Bundle marked the popup as shown. The
 * presenter calls back showContactsWithSelection to build a PopupWindow holding a FrameLayout, a
 * rounded ScrollView and a vertical LinearLayout of items. After the first layout,
 * PopupLayoutListener stores the content's screen origin in anchorLocation, resizes the window and
 * places the ScrollView with margins in layoutPopup. TouchListener uses the same anchorLocation to
 * turn window touches into screen points, and anchorView is lateinit, so showAt must run before
 * any show.
 */
package ru.pelraro.ui.emailpopup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.my.mail.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import ru.pelraro.accessevent.AccessProcessorState
import ru.pelraro.accessevent.Lifecycle
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail
import ru.pelraro.ui.fragments.view.AppCompatRoundedImageView
import ru.pelraro.ui.writemail.SharingActivity
import ru.pelraro.ui.writemail.WriteActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import ru.pelraro.utils.SdkUtils
import ru.pelraro.utils.calculateAbsoluteLocation
import ru.pelraro.utils.calculateAbsolutePointOfCenter

/**
 * onShown receives the isAppOpen flag of the show call, and onDismissed receives contentLoaded,
 * which is false when the popup was closed by a touch outside its window.
 */
@LogConfig(logLevel = Level.D, logTag = "NewEmailPopup")
class NewEmailPopup(private val activity: Activity,
                    private val onShown: ((Boolean) -> Unit)?,
                    private val onDismissed: ((Boolean) -> Unit)?,
                    lifecycle: Lifecycle,
                    accessProcessorState: AccessProcessorState,
                    delegate: AccessibilityErrorDelegate?) : NewEmailPopupPresenter.View {

    companion object {
        private val logger = Log.getLog(NewEmailPopup::class.java)
        /**
         * Bundle key built from the class name; saveState writes it and showAt reads it,
         * defaulting to false when there is no saved state.
         */
        private val shownExtraKey = "${NewEmailPopup::class.java.name}_is_shown_extra"
    }


    /**
     * Holds the latest window built by showContactsWithSelection; it stays null until the first
     * show, so closePopup does nothing before then.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Set to true right after showAtLocation and back to false only in the dismiss listener.
     */
    private var shown = false
    private lateinit var anchorView: View
    private var anchorOffset: Int = 0
    private var bottomBar: View? = null
    /**
     * Reset to true on every show and cleared only by an ACTION_OUTSIDE touch, then reported
     * through onDismissed.
     */
    private var contentLoaded = true
    /**
     * Screen origin of the popup content view, filled in PopupLayoutListener; it converts
     * window-local touch points to screen points, and layoutPopup reads its y as the status bar
     * height.
     */
    private val anchorLocation = IntArray(2)
    /**
     * Main-thread handler used to defer scrolling until the new margins have been laid out.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Clips the scroll view to a rounded rectangle covering its full size; the radius is read from
     * resources on each outline request.
     */
    private val popupOutlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline?) {
            val cornersRadius = activity.resources.getDimension(R.dimen.new_email_popup_corners_radius)
            outline?.setRoundRect(Rect(0, 0, view.width, view.height), cornersRadius)
        }
    }


    /**
     * Created once at construction; the cast means the activity must be a BaseMailActivity or
     * construction throws ClassCastException.
     */
    private val presenter: NewEmailPopupPresenter = Locator.from(activity)
            .locate(PresenterFactory::class.java)
            .createNewEmailPopupPresenter(this, lifecycle, accessProcessorState, delegate, activity as BaseMailActivity)

    fun showAt(anchorView: View, anchorOffset: Int, bottomBar: View, savedState: Bundle?) {
        this.anchorView = anchorView
        this.anchorOffset = anchorOffset
        this.bottomBar = bottomBar
        presenter.onViewReady(savedState?.getBoolean(shownExtraKey) ?: false)
    }

    fun requestShow() {
        presenter.onShowRequested()
    }

    override fun isPopupShown() = shown

    /**
     * Refreshes the list only while a window is showing; otherwise the call is ignored. It swaps
     * the ScrollView's child and lays out again with isAppOpen false, so no scale animation plays,
     * and it skips layout if bottomBar is null.
     */
    override fun showContacts(contacts: List<ContactModel>, writeToMyselfEnabled: Boolean) {
        val popupWindow = popupWindow

        if (isPopupShown() && popupWindow != null) {
            val rootView = popupWindow.contentView as ViewGroup
            val elementsContainer = rootView.getChildAt(0) as ViewGroup
            elementsContainer.removeAllViews()
            val contactsLayout = createContactsLayout(contacts, writeToMyselfEnabled)
            elementsContainer.addView(contactsLayout)
            contactsLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on the first callback so the relayout runs once per refresh.
                    contactsLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val bottomBarRect = bottomBar?.calculateAbsoluteLocation()
                    bottomBarRect?.let {
                        layoutPopup(popupWindow.contentView as ViewGroup, bottomBarRect, false)
                    }
                }
            })
        }
    }

    /**
     * Builds a new window on every call; its size and position are settled only after the first
     * layout pass in PopupLayoutListener.
     */
    override fun showContactsWithSelection(contacts: List<ContactModel>, writeToMyselfEnabled: Boolean, isAppOpen: Boolean) {
        contentLoaded = true
        val popupWindow = PopupWindow(activity)
        popupWindow.contentView = createScrollContainer(contacts, writeToMyselfEnabled)
        val listener = PopupLayoutListener(popupWindow, isAppOpen)
        popupWindow.contentView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // The window is transparent, so the rounded shape and shadow come from the scroll view's
        // outline and elevation.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        // Not focusable, so key events, including back, stay with the activity, which forwards
        // back through onBackButtonClicked.
        popupWindow.isFocusable = false
        popupWindow.setTouchInterceptor(TouchListener(popupWindow.contentView as ViewGroup))
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                shown = false
                onDismissed?.invoke(contentLoaded)
            }
        })
        // Shown at the window origin with no gravity; PopupLayoutListener then resizes it to reach
        // the bottom bar.
        popupWindow.showAtLocation(anchorView, 0, 0, 0)
        this.popupWindow = popupWindow
        shown = true
        onShown?.invoke(isAppOpen)
    }

    /**
     * Checks run in order: anchor hit, touch outside the window, then touch inside the window but
     * outside the scroll view (the fade area). Points are shifted by anchorLocation, e.g. event
     * (10, 20) with origin (0, 63) becomes screen point (10, 83).
     */
    private inner class TouchListener(private val rootView: ViewGroup) : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            var eventAlreadyHandled = false
            val touchPoint = Point((event.x.roundToInt() + anchorLocation[0]),
                    (event.y.roundToInt() + anchorLocation[1]))
            if (isPointInAnchor(touchPoint)) {
                // Consumed, and the window is not dismissed here; closing is left to the
                // presenter.
                presenter.onCancelled(NewEmailPopupPresenter.CancelWay.ANCHOR_VIEW_CLICKED)
                return true
            }
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                contentLoaded = false
                presenter.onCancelled(NewEmailPopupPresenter.CancelWay.ALLOWED_ZONE_CLICKED)
                // Returns false so the outside event is not consumed.
                return false
            }
            val elementsContainer = rootView.getChildAt(0)
            // Child 0 of the root FrameLayout is the ScrollView; a touch in the transparent rest
            // of the window closes the popup itself before notifying the presenter.
            if (!elementsContainer.calculateAbsoluteLocation().contains(touchPoint.x, touchPoint.y)) {
                closePopup()
                presenter.onCancelled(NewEmailPopupPresenter.CancelWay.FADE_CLICKED)
                eventAlreadyHandled = true
            }
            return eventAlreadyHandled
        }
    }

    private fun isPointInAnchor(touchPoint: Point): Boolean {
        val rect = anchorView.calculateAbsoluteLocation()
        return rect.contains(touchPoint.x, touchPoint.y)
    }

    private inner class PopupLayoutListener(private val popupWindow: PopupWindow, private val isAppOpen: Boolean) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Runs once after the first layout of the new window.
         */
        override fun onGlobalLayout() {
            popupWindow.contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            popupWindow.contentView.getLocationOnScreen(anchorLocation)
            val bottomBarRect = bottomBar?.calculateAbsoluteLocation()
            if (bottomBarRect == null) {
                logger.e("Bottom bar area is null!")
                return
            }
            val width = bottomBarRect.width()
            val y: Int
            // The window is given the bottom bar's width and a height ending at the bar's top.
            // E.g. with the bar top at 1800 and the content origin at 63, the height is 1737,
            // except on API 24 exactly, where the absolute 1800 is used.
            if (isAndroidNougat()) {
                y = bottomBarRect.top
            } else {
                y = bottomBarRect.top - anchorLocation[1]
            }
            popupWindow.update(width, y)
            layoutPopup(popupWindow.contentView as ViewGroup, bottomBarRect, isAppOpen)
        }
    }

    /**
     * Nesting is FrameLayout (full window, transparent), then ScrollView (rounded, elevated), then
     * the item LinearLayout; showContacts and layoutPopup rely on each being child 0 of its
     * parent.
     */
    private fun createScrollContainer(contents: List<ContactModel>, writeToMyselfEnabled: Boolean): View {
        val scrollView = ScrollView(activity)
        with(scrollView) {
            id = R.id.new_email_popup_scrollview
            val linearContainer = createContactsLayout(contents, writeToMyselfEnabled)
            addView(linearContainer)
            outlineProvider = popupOutlineProvider
            clipToOutline = true
            elevation = activity.resources.getDimension(R.dimen.new_email_popup_elevation)
            // Shadow colors are only applied from Android P upward.
            if (SdkUtils.isAtLeastPie()) {
                outlineAmbientShadowColor = getColorValue(R.color.popup_ambient_shadow)
                outlineSpotShadowColor = getColorValue(R.color.popup_spot_shadow)
            }
        }
        val rootContainer = FrameLayout(activity)
        with(rootContainer) {
            id = R.id.new_email_popup_root
            setBackgroundColor(Color.TRANSPARENT)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(scrollView)
        }
        return rootContainer
    }

    /**
     * Contacts are inserted at index 0, so the list is reversed: [A, B, C] shows C, B, A, then the
     * divider, the optional write-to-myself item and the write-email item. The last contact ends
     * up on top and gets the top-item layout. containsContacts decides whether a later item is the
     * first one shown.
     */
    private fun createContactsLayout(contents: List<ContactModel>, writeToMyselfEnabled: Boolean): View {
        val elementsContainer = LinearLayout(activity)
        var containsContacts = false
        with(elementsContainer) {
            orientation = LinearLayout.VERTICAL
            id = R.id.new_email_popup_linear_container
            // The tag holds the display names in input order.
            tag = contents.map { it.displayName }
            contents.forEachIndexed { index: Int, contactModel: ContactModel ->
                val view = createContactItem(contactModel, this, index, index == contents.size - 1)
                addView(view, 0)
                containsContacts = true
            }
            if (contents.isNotEmpty()) {
                addView(createDivider())
            }
            if (writeToMyselfEnabled) {
                addView(createWriteToMyselfItem(this, !containsContacts))
                containsContacts = true
            }
            addView(createWriteEmailItem(this, !containsContacts))
        }
        return elementsContainer
    }

    /**
     * The click passes the contact with its index in the original list, not its on-screen
     * position.
     */
    private fun createContactItem(contactModel: ContactModel, parent: ViewGroup, index: Int, isLast: Boolean): View {
        val inflater = LayoutInflater.from(activity)

        val item = inflater.inflate(R.layout.new_email_popup_item, parent, false)
        with(item) {
            isClickable = true
            isFocusable = true
            setOnClickListener { presenter.onContactClicked(contactModel, index) }
            if (isLast) {
                applyItemLayout()
            }
            val avatarView: ImageView = findViewById(R.id.image)
            // Avatar loading is keyed by email, with the display name passed along.
            Locator.from(activity).locate(ImageLoaderRepository::class.java)
                    .getSafeAvatarLoader(contactModel.email)
                    .loadAvatar(avatarView, contactModel.displayName, activity)
            val nameView: TextView = findViewById(R.id.name)
            nameView.text = contactModel.displayName
        }
        return item
    }

    /**
     * The top item gets a fixed popup width and extra top padding, and its height grows by that
     * padding so the line height is kept.
     */
    private fun View.applyItemLayout() {
        val minimumPaddingTop = getDimenPixels(R.dimen.new_email_popup_padding_top)
        layoutParams = LinearLayout.LayoutParams(getDimenPixels(R.dimen.new_email_popup_width),
                getDimenPixels(R.dimen.new_email_popup_line_height) + minimumPaddingTop)
        setPadding(paddingLeft, minimumPaddingTop, paddingRight, paddingBottom)
    }

    /**
     * Normal height is the line height plus a dedicated bottom padding. When it is the top item,
     * applyItemLayout replaces the size with the top-item size but keeps this bottom padding.
     */
    private fun createWriteToMyselfItem(parent: ViewGroup, isFirst: Boolean): View {
        val inflater = LayoutInflater.from(activity)
        val paddingBottom = getDimenPixels(R.dimen.new_email_popup_email_to_myself_padding_bottom)
        val item = inflater.inflate(R.layout.new_email_popup_item, parent, false)
        with(item) {
            id = R.id.new_email_popup_email_to_myself_button
            isClickable = true
            isFocusable = true
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getDimenPixels(R.dimen.new_email_popup_line_height) + paddingBottom)
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            setOnClickListener { presenter.onEmailToMyselfClicked() }
            if (isFirst) {
                applyItemLayout()
            }
            val avatarView: ImageView = findViewById(R.id.image)
            avatarView.setImageResource(R.drawable.ic_email_to_myself)
            val text = activity.getString(R.string.new_email_popup_write_to_myself)
            val nameView: TextView = findViewById(R.id.name)
            nameView.text = text
        }
        return item
    }

    /**
     * Always added last, with a ripple background, an uncropped centered icon and inverse text
     * color.
     */
    private fun createWriteEmailItem(parent: ViewGroup, isFirst: Boolean): View {
        val inflater = LayoutInflater.from(activity)
        val item = inflater.inflate(R.layout.new_email_popup_item, parent, false)
        with(item) {
            id = R.id.new_email_popup_write_email_button
            setBackgroundResource(R.drawable.contrast_primary_ripple)
            isClickable = true
            isFocusable = true
            setOnClickListener { presenter.onWriteNewEmailClicked() }
            if (isFirst) {
                applyItemLayout()
            }
            val avatarView: AppCompatRoundedImageView = findViewById(R.id.image)
            avatarView.setCornerRadius(0F)
            avatarView.scaleType = ImageView.ScaleType.CENTER
            avatarView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.new_email_btn))
            val nameView: TextView = findViewById(R.id.name)
            nameView.text = activity.getString(R.string.new_email_popup_write_email)
            nameView.setTextColor(getColorValue(R.color.color_text_inverse))
        }
        return item
    }

    /**
     * Places the scroll view with FrameLayout margins in window coordinates, horizontally centered
     * on the anchor's top edge and vertically above it.
     */
    private fun layoutPopup(rootView: ViewGroup, bottomBarRect: Rect, isAppOpen: Boolean) {
        val scrollView = rootView.getChildAt(0) as ScrollView
        val center = anchorView.calculateAbsolutePointOfCenter()
        center.offset(0, -anchorView.height / 2)
        // Measured with unspecified specs so the natural size of the whole list is used.
        scrollView.measure(0, 0)
        val leftBySelectedView = center.x - scrollView.measuredWidth / 2
        val minMarginHorizontal = getDimenPixels(R.dimen.new_email_popup_min_horizontal_margin)
        val screenWidth = bottomBarRect.width()
        val statusBarHeight = anchorLocation[1]
        val requiredSpace = minMarginHorizontal
        val maxLeft = max(leftBySelectedView - anchorLocation[0], minMarginHorizontal)
        // Overflow is pulled back to keep the margin. E.g. screen 1080, width 600, margin 16,
        // maxLeft 600: 1216 > 1080, so left = 600 - 136 = 464 and the right edge sits 16 px from
        // the screen edge.
        var left = if (maxLeft + scrollView.measuredWidth + requiredSpace <= screenWidth) maxLeft else {
            maxLeft - (maxLeft + scrollView.measuredWidth + requiredSpace - screenWidth)
        }
        val minMarginTop = getDimenPixels(R.dimen.new_email_popup_min_margin_top)
        val realHeight = scrollView.measuredHeight
        // The popup's bottom aims at the anchor's top or the bar's top, whichever is higher,
        // raised by anchorOffset.
        val topBySelectedView = min(center.y, bottomBarRect.top) - anchorOffset
        var top = topBySelectedView - realHeight - statusBarHeight
        var isFitInScreen = true
        var bottomMargin = 0
        // If it doesn't fit, the top is pinned to the minimum margin, and a bottom margin stops
        // the view at topBySelectedView so it shrinks and scrolls. E.g. target 900 and bar top
        // 1800 give bottomMargin 900, plus the status bar on API 24.
        if (top < minMarginTop) {
            isFitInScreen = false
            bottomMargin = bottomBarRect.top - topBySelectedView
            if (isAndroidNougat()) {
                bottomMargin += statusBarHeight
            }
            top = minMarginTop
        }
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(left, top, 0, bottomMargin)
        scrollView.layoutParams = layoutParams
        if (!isFitInScreen) {
            // Posted so the scroll runs after the new margins are laid out, which shows the items
            // nearest the anchor.
            handler.post {
                scrollView.fullScroll(View.FOCUS_DOWN)
            }
        }
        if (isAppOpen) {
            scrollView.startScaleAnimation()
        }
    }

    private fun isAndroidNougat() = Build.VERSION.SDK_INT == Build.VERSION_CODES.N

    /**
     * Grows from zero to full size around the bottom edge; finalScale doubles as the y pivot of
     * 1.0, and pivotX 0.5 centers it horizontally.
     */
    private fun View.startScaleAnimation(pivotX: Float = 0.5F) {
        val finalScale = 1F
        val scaleAnimation = ScaleAnimation(0F, finalScale, 0F, finalScale, Animation.RELATIVE_TO_SELF,
                pivotX, Animation.RELATIVE_TO_SELF, finalScale).apply {
            duration = 150L
            interpolator = LinearOutSlowInInterpolator()
        }
        startAnimation(scaleAnimation)
    }

    private fun getDimenPixels(@DimenRes resId: Int) = activity.resources.getDimensionPixelSize(resId)

    private fun getColorValue(@ColorRes id: Int) = ContextCompat.getColor(activity, id)

    private fun createDivider() = View(activity).apply {
        setBackgroundColor(getColorValue(R.color.color_divider))
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimenPixels(R.dimen.divider_primary))
    }


    /**
     * Explicit ACTION_SEND intent to SharingActivity in this app's package; a given address is
     * passed as a one-element EXTRA_EMAIL array.
     */
    override fun openNewEmail(anonymousMailto: String?, openedFrom: WayToOpenNewEmail) {
        val intent = WriteActivity.createIntentForAction(Intent.ACTION_SEND)
                .setClass(activity, SharingActivity::class.java)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(activity.packageName)
        WriteActivity.putOpenedFrom(intent, openedFrom)
        if (anonymousMailto != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(anonymousMailto))
        }
        activity.startActivity(intent)
    }

    /**
     * Dismissal triggers the listener set in showContactsWithSelection, which clears shown and
     * calls onDismissed.
     */
    override fun closePopup() {
        popupWindow?.dismiss()
    }

    /**
     * The presenter hears of the cancel before the window is dismissed.
     */
    fun onBackButtonClicked() {
        presenter.onCancelled(NewEmailPopupPresenter.CancelWay.BACK_BUTTON_CLICKED)
        closePopup()
    }

    /**
     * Pairs with showAt, which restores this flag from the same key.
     */
    fun saveState(outState: Bundle) {
        outState.putBoolean(shownExtraKey, isPopupShown())
    }

}
