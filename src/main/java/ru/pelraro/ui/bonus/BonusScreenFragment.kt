/*
 * Shows one offline bonus: the partner's cover image, discount, promo period, description, promo
 * code with its barcode, and the partner's shop addresses. The Bonus comes from the arguments.
 * onViewCreated fills the views and wires the listeners, and onDestroyView undoes the toolbar
 * changes and the scroll listener. The barcode is first shown only from Glide's cache. A tap on
 * the load button fetches it with the account's token or cookie, and updateBarcodeState switches
 * the views between loading, loaded and failed. User actions and load failures are sent through
 * AnalyticsLogger as pairs of events, one with an empty map and one carrying the account login and
 * partner name.
 */
package ru.pelraro.ui.bonus

import android.accounts.Account
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.my.mail.R

import java.text.SimpleDateFormat
import java.util.Locale

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.AuthenticatorConfig
import ru.pelraro.auth.MailAccountConstants
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.PendingActionObserver
import ru.pelraro.logic.navigation.executor.ActivityContextExecutor
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.CustomToolbar
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver
import ru.pelraro.util.GlideUrlWithQueryParameter
import ru.pelraro.util.TrustedUrlsMatcher
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.CastUtils
import ru.pelraro.utils.Locator

// Views of bonus_screen_fragment and bonus_shop_address_layout by id, looked up on each access (in place of kotlinx.android.synthetic).
private val androidx.fragment.app.Fragment.discount_description get() = android.widget.TextView::class.java.cast(view?.findViewById(R.id.discount_description))
private val androidx.fragment.app.Fragment.code get() = android.widget.TextView::class.java.cast(view?.findViewById(R.id.code))
private val androidx.fragment.app.Fragment.action_period get() = android.widget.TextView::class.java.cast(view?.findViewById(R.id.action_period))
private val androidx.fragment.app.Fragment.discount_label get() = android.widget.TextView::class.java.cast(view?.findViewById(R.id.discount_label))
private val androidx.fragment.app.Fragment.action_description get() = android.widget.TextView::class.java.cast(view?.findViewById(R.id.action_description))
private val androidx.fragment.app.Fragment.addresses_block get() = android.view.ViewGroup::class.java.cast(view?.findViewById(R.id.addresses_block))
private val androidx.fragment.app.Fragment.barcode get() = android.widget.ImageView::class.java.cast(view?.findViewById(R.id.barcode))
private val androidx.fragment.app.Fragment.bonus_screen_cover_photo get() = android.widget.ImageView::class.java.cast(view?.findViewById(R.id.bonus_screen_cover_photo))
private val androidx.fragment.app.Fragment.load_barcode_button get() = android.view.View::class.java.cast(view?.findViewById(R.id.load_barcode_button))
private val androidx.fragment.app.Fragment.click_to_load_barcode_label get() = android.view.View::class.java.cast(view?.findViewById(R.id.click_to_load_barcode_label))
private val androidx.fragment.app.Fragment.load_barcode_progress get() = android.view.View::class.java.cast(view?.findViewById(R.id.load_barcode_progress))
/**
 * Like the other Fragment accessors, this yields null once the fragment has no view, because
 * Class.cast passes null through; the callbacks that can outlive the view use ?. on it.
 */
private val androidx.fragment.app.Fragment.scroll_view get() = android.view.View::class.java.cast(view?.findViewById(R.id.scroll_view))
/**
 * These are looked up on a single shop row view, not on the fragment root, because every inflated
 * row carries the same ids and a root lookup would only find the first row.
 */
private val android.view.View.short_address get() = findViewById<android.widget.TextView>(R.id.short_address)
private val android.view.View.long_address get() = findViewById<android.widget.TextView>(R.id.long_address)
private val android.view.View.hours get() = findViewById<android.widget.TextView>(R.id.hours)

/**
 * The host activity must implement both BarcodeClickListener (checked in onAttach) and
 * ToolbarManagerResolver (cast in onCreateView).
 */
@LogConfig(logLevel = Level.D, logTag = "BonusScreenFragment")
class BonusScreenFragment : Fragment() {
    // Read anew on each access from the current context's mailbox profile, so it needs the
    // fragment to be attached; used for the barcode request account and for every analytics
    // payload.
    private val accountLogin: String
        get() = CommonDataManager
                .from(context)
                .mailboxContext
                .profile
                .login

    // Implemented by the host activity; it receives the promo code when the shown barcode is
    // tapped.
    interface BarcodeClickListener {
        fun onBarcodeClick(promoCode: PromoCode)
    }

    // The three visual states of the barcode area, each mapped to a full set of visibilities in
    // updateBarcodeState.
    enum class BarcodeState {
        LOADING,
        LOADED_SUCCESSFULLY,
        LOADING_FAILED
    }

    companion object {
        /**
         * The only shown way to supply the bonus; onCreate reads it back under the same
         * "bonus_extra" key and throws if it is absent.
         */
        fun newInstance(bonus: Bonus) = BonusScreenFragment().apply {
            arguments = Bundle().apply {
                putParcelable("bonus_extra", bonus)
            }
        }

        private val log: Log = Log.getLog(BonusScreenFragment::class.java)
    }

    // Set in onCreate, so it must not be read before that call.
    lateinit var bonus: Bonus

    // Assigned in onCreateView, which runs before onViewCreated and the options-menu callbacks
    // that use it.
    private lateinit var toolbarManager: ToolbarManager

    // Kept so onDestroyView can detach the scroll listener that setupScrollTracking registered;
    // null when none is registered.
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null argument fails fast with IllegalArgumentException instead of leaving
        // the lateinit unset.
        bonus = arguments?.getParcelable("bonus_extra") ?: throw IllegalArgumentException("Bonus extra can't be null!")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Enforced at attach time because the barcode click handler later casts the activity to
        // this interface.
        if (context !is BarcodeClickListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bonus_screen_fragment, container, false)

        // The activity is cast to ToolbarManagerResolver; its manager supplies the up and close
        // icons and the menu resource.
        toolbarManager = CastUtils.checkedCastTo<ToolbarManagerResolver>(activity, ToolbarManagerResolver::class.java).toolbarManager
        // Without this flag onCreateOptionsMenu would not be called and the feedback action would
        // not appear.
        setHasOptionsMenu(true)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // configureToolbar runs first, and the text, image and shop binding follow; the views are
        // all found through the fragment's view, which exists by now.
        configureToolbar()
        discount_description.text = bonus.shortDescription
        loadImages()

        code.text = bonus.promoCode.code
        bindTexts()

        populateShops()
        setClickListeners()
        // Must come after populateShops, because getShopViews captures the children of
        // addresses_block at this moment.
        setupScrollTracking()
    }

    override fun onDestroyView() {
        // The listener is removed only from a live observer, since a ViewTreeObserver that is no
        // longer alive throws on removal.
        scrollListener?.let { l -> scroll_view?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnScrollChangedListener(l) }
        scrollListener = null
        super.onDestroyView()
        // Puts back the close icon and the generic title that configureToolbar replaced.
        restoreToolbar()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val configuration = toolbarManager.configuration
        // The menu resource comes from the toolbar configuration, not from a fixed layout.
        inflater.inflate(configuration.bonusScreenMenu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_action_bonus_feedback -> {
                // Opens the feedback form for this partner and consumes the menu event.
                openHelp(bonus.partner.name)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Replaces the host's up icon and toolbar title with this bonus's values; restoreToolbar
    // reverses both.
    private fun configureToolbar() {
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(toolbarManager.configuration.upIcon)

        activity?.run {
            findViewById<CustomToolbar>(ru.pelraro.mailapp.R.id.toolbar)?.title = bonus.partner.name
        }
    }

    // Assumes the host is an AppCompatActivity; the title falls back to the generic offline-bonus
    // string.
    private fun restoreToolbar() {
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(toolbarManager.configuration.closeIcon)

        activity?.run {
            findViewById<CustomToolbar>(ru.pelraro.mailapp.R.id.toolbar)?.title = getString(R.string.bonus_offline_toolbar_title)
        }
    }

    private fun bindTexts() {
        // Month names follow the device locale, so both dates read like "05 Mar 2024" in English
        // or in the local language.
        val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        action_period.text = getString(R.string.bonus_offline_action_period_template, dateFormat.format(bonus.dateFrom), dateFormat.format(bonus.dateTo))

        discount_label.text = getString(R.string.bonus_offline_discount_label_text, bonus.discount)

        action_description.text = bonus.longDescription

        val readMore = getString(R.string.bonus_offline_read_more)
        // The line count is only known after layout, so truncation waits for the first global
        // layout pass.
        action_description.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                action_description?.let { tv ->
                    if (tv.layout.lineCount > 3) {
                        val moreSpannable = readMore.asLinkSpan {
                            animateDescription()
                            logCardDetailsClicked(bonus.partner.name, context)
                        }
                        // This measures the plain characters of the ellipsis, the space and the
                        // link text, which is the room that must stay free at the end of the third
                        // line.
                        val textWidth = tv.paint.measureText("\u2026 " + moreSpannable)

                        // Index 2 is the third line, so startPos and endPos bound the text shown
                        // on it.
                        var endPos = tv.layout.getLineEnd(2)
                        val startPos = tv.layout.getLineStart(2)
                        // Free space on the third line is the view width minus the width of its
                        // text; with a width of 600 px, a line of 560 px leaves 40, so if the
                        // suffix needs 120 the loop drops characters until at least 120 px are
                        // free.
                        var lineWidth = tv.width - tv.paint.measureText(tv.text, startPos, endPos)

                        // Shorten the third line until the ellipsis and the link fit into it
                        while (lineWidth < textWidth) {
                            endPos--
                            lineWidth = tv.width - tv.paint.measureText(tv.text, startPos, endPos)
                        }
                        val slicedText = tv.text.subSequence(0, endPos)
                        // The cut text is set as a plain string and the suffix is appended, so
                        // only the appended link keeps its span.
                        tv.text = slicedText.toString()
                        tv.append("\u2026 ")
                        tv.append(moreSpannable)
                        // A ClickableSpan gets no clicks unless the TextView uses a link movement
                        // method.
                        tv.movementMethod = LinkMovementMethod.getInstance()
                    }

                    // Removed after the first pass, whether it truncated or not, so that later
                    // layouts and the text changes above do not trigger truncation again.
                    tv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    private fun populateShops() {
        val shops = bonus.partner.shops
        val horizontalMargin = resources.getDimensionPixelSize(R.dimen.bonus_offline_bonus_screen_padding)
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.bonus_offline_divider_height)

        // Each shop adds one row, and a divider follows every row except the last: three shops
        // give row, divider, row, divider, row, which is five children.
        for (i in 0 until shops.size) {
            // The row is inflated against addresses_block so it gets that parent's layout params,
            // but it is only attached by the addView below.
            val shopView = layoutInflater.inflate(R.layout.bonus_shop_address_layout, addresses_block, false)
            shopView.short_address.text = shops[i].shortAddress

            val additionalInfo = shops[i].longAddress
            // Blank optional fields are hidden with GONE, so they take no space in the row.
            if (additionalInfo.isBlank()) {
                shopView.long_address.visibility = View.GONE
            } else {
                shopView.long_address.text = additionalInfo
            }

            val workingHours = shops[i].hours
            if (workingHours.isBlank()) {
                shopView.hours.visibility = View.GONE
            } else {
                shopView.hours.text = workingHours
            }

            addresses_block.addView(shopView)

            // i == shops.size - 1 is the last shop, so no divider trails the list.
            if (i != shops.size - 1) {
                addresses_block.addView(createDividerView(horizontalMargin, verticalMargin))
            }
        }
    }

    // A thin grey strip of the given height, indented on the left only; context!! needs the
    // fragment to be attached.
    private fun createDividerView(leftMargin: Int, height: Int): View {
        val view = View(activity)
        view.setBackgroundColor(ContextCompat.getColor(context!!, R.color.divider_grey))
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        layoutParams.setMargins(leftMargin, 0, 0, 0)
        view.layoutParams = layoutParams
        return view
    }

    private fun setClickListeners() {
        // The click handler casts the activity, which onAttach has already checked.
        barcode.setOnClickListener {
            (activity as BarcodeClickListener).onBarcodeClick(bonus.promoCode)
            logBarcodeScanClicked(bonus.partner.name, context)
        }

        // The progress state is shown before the request starts, so the button cannot be tapped
        // again while it runs.
        load_barcode_button.setOnClickListener {
            updateBarcodeState(BarcodeState.LOADING)
            loadBarcode()
        }
    }

    private fun loadImages() {
        // Cache-only: if the cover is not cached, createCoverListener hides the image and no
        // network request is made here.
        Glide.with(this)
                .load(bonus.promoImageUrl)
                .apply(RequestOptions.centerCropTransform()
                        .onlyRetrieveFromCache(true))
                .addListener(createCoverListener(bonus_screen_cover_photo))
                .into(bonus_screen_cover_photo)

        // Also cache-only, and without a toast: a cached barcode shows at once, while a cache miss
        // moves the area to LOADING_FAILED and offers the load button.
        Glide.with(this)
                .load(bonus.promoCode.barcodeUrl)
                .apply(RequestOptions().onlyRetrieveFromCache(true))
                .addListener(createBarcodeListener(showErrorToast = false))
                .into(barcode)
    }

    // Builds an authenticated request for the barcode image and loads it over the network into the
    // barcode view; the result arrives in createBarcodeListener.
    private fun loadBarcode() {
        val account = Account(accountLogin, "com.my.mail")
        val accountManagerWrapper = Authenticator.getAccountManagerWrapper(context)
        val headersBuilder = LazyHeaders.Builder()
        // With the OAuth authenticator active, the stored access token is used and no header is
        // added; otherwise a Cookie header built from the stored cookie and the account type's
        // domain is used, and the token is null.
        val accessToken = if (AuthenticatorConfig.getInstance().isActive) {
            accountManagerWrapper.getUserData(account, "ru.pelraro.oauth2.access")
        } else {
            val cookie = accountManagerWrapper.getUserData(account, "ru.pelraro")
            val cookieDomain = Authenticator.ValidAccountTypes.getEnumByValue(account.type).cookieDomain
            headersBuilder.addHeader("Cookie", MailAccountConstants.buildCookie(cookie, cookieDomain))
            null
        }

        val trustedUrlsMatcher = TrustedUrlsMatcher(context)
        val barcodeUrl = bonus.promoCode.barcodeUrl
        // A URL that matches no trusted pattern is never requested: the user sees the failure
        // toast and the area goes to LOADING_FAILED.
        if (trustedUrlsMatcher.matchTrustedUrl(barcodeUrl) == null) {
            log.e("You have to add URL $barcodeUrl into trusted URLs!")
            Toast.makeText(context, R.string.bonus_offline_barcode_loading_failed_toast, Toast.LENGTH_SHORT).show()
            updateBarcodeState(BarcodeState.LOADING_FAILED)
        } else {
            // A null or empty token means the header-based GlideUrl; if OAuth is active but the
            // token is empty, that header set is empty. Otherwise the token goes into an
            // access_token query parameter.
            val glideUrl =
                    if (accessToken.isNullOrEmpty()) {
                        GlideUrl(barcodeUrl, headersBuilder.build())
                    } else {
                        GlideUrlWithQueryParameter(barcodeUrl, "access_token", accessToken)
                    }

            Glide.with(this)
                    .load(glideUrl)
                    .listener(createBarcodeListener(showErrorToast = true))
                    .into(barcode)
        }
    }

    // Each state sets all six views, so the result does not depend on the previous state. The code
    // text is shown and hidden together with the barcode, and the barcode is clickable only when
    // loaded.
    private fun updateBarcodeState(barcodeState: BarcodeState) {
        when (barcodeState) {
            BarcodeState.LOADING -> {
                barcode.visibility = View.INVISIBLE
                code.visibility = View.INVISIBLE
                barcode.isEnabled = false
                load_barcode_button.visibility = View.GONE
                click_to_load_barcode_label.visibility = View.GONE
                load_barcode_progress.visibility = View.VISIBLE
            }

            BarcodeState.LOADED_SUCCESSFULLY -> {
                barcode.visibility = View.VISIBLE
                code.visibility = View.VISIBLE
                barcode.isEnabled = true
                load_barcode_button.visibility = View.GONE
                click_to_load_barcode_label.visibility = View.GONE
                load_barcode_progress.visibility = View.GONE
            }

            BarcodeState.LOADING_FAILED -> {
                barcode.visibility = View.INVISIBLE
                code.visibility = View.INVISIBLE
                barcode.isEnabled = false
                load_barcode_button.visibility = View.VISIBLE
                click_to_load_barcode_label.visibility = View.VISIBLE
                load_barcode_progress.visibility = View.GONE
            }
        }
    }

    // Expands the truncated description to its full text by animating the view's height from its
    // current value to the full measured value.
    private fun animateDescription() {
        val initialHeight = action_description.height
        action_description.text = bonus.longDescription
        // An exact current width and an unspecified height make the measurement return the height
        // the full text needs.
        action_description.measure(View.MeasureSpec.makeMeasureSpec(action_description.measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = action_description.measuredHeight

        val animator = ValueAnimator.ofInt(initialHeight, targetHeight)
        // TextView.setHeight fixes both the minimum and the maximum height, so each frame pins the
        // view to the animated value.
        animator.addUpdateListener { valueAnimator -> action_description.height = valueAnimator.animatedValue as Int }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator) {
                // Clears the min and max heights that setHeight left behind and switches to
                // WRAP_CONTENT, so later layouts size the text freely.
                action_description.maxHeight = Integer.MAX_VALUE
                action_description.minHeight = 0
                val layoutParams = action_description.layoutParams
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                action_description.layoutParams = layoutParams
            }
        })

        animator.interpolator = FastOutSlowInInterpolator()
        // A 200 ms animation with a fast-out, slow-in curve.
        animator.setDuration(200L).start()
    }

    // Logs one address-swipe event the first time scrolling brings more of the addresses_block
    // children into view, then unregisters itself.
    private fun setupScrollTracking() {
        val shopViews = getShopViews()
        val listener = object : ViewTreeObserver.OnScrollChangedListener {
            // -1 means that no baseline has been taken yet; after the first callback it holds the
            // index of the first child not on screen.
            private var lastVisibleElementIndex = -1

            override fun onScrollChanged() {
                scroll_view?.let { sv ->
                    // The first call only remembers which shops were initially hidden
                    if (lastVisibleElementIndex == -1) {
                        // The first callback only records the baseline; if every child is already
                        // visible (-1), there is nothing to reveal, so the listener leaves without
                        // logging.
                        lastVisibleElementIndex = shopViews.indexOfFirst { v -> !isVisibleOnScreen(v) }

                        if (lastVisibleElementIndex == -1) {
                            sv.viewTreeObserver.removeOnScrollChangedListener(this)
                        }
                        return
                    }

                    val currentlyVisibleElementIndex = shopViews.indexOfFirst { v -> !isVisibleOnScreen(v) }
                    // Fires when the first hidden child moves further down or no hidden child
                    // remains: a baseline of 2 followed by a value of 4 or -1 logs the event.
                    if (currentlyVisibleElementIndex > lastVisibleElementIndex || currentlyVisibleElementIndex == -1) {
                        logSwipeAddressClicked(bonus.partner.name, context)
                        sv.viewTreeObserver.removeOnScrollChangedListener(this)
                    }
                }
            }

            // A view counts as visible only when it and its ancestors are shown and part of it
            // lies inside the visible area of the window.
            private fun isVisibleOnScreen(view: View): Boolean {
                if (!view.isShown()) return false

                val actualPosition = Rect()
                return view.getGlobalVisibleRect(actualPosition)
            }
        }
        scrollListener = listener
        scroll_view.viewTreeObserver.addOnScrollChangedListener(listener)
    }

    // Returns every child of addresses_block, dividers included, so the indexes in the scroll
    // tracker count dividers too.
    private fun getShopViews(): List<View> {
        val shopViews = mutableListOf<View>()

        for (i in 0 until addresses_block.childCount) {
            val shopView = addresses_block.getChildAt(i)
            shopViews.add(shopView)
        }

        return shopViews
    }

    // A failed cover load hides the image entirely and is logged to analytics.
    private fun createCoverListener(imageView: View): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                log.d("Loading image has successfully finished!")
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                imageView.visibility = View.GONE
                log.e("Loading image failed!", e)
                logImageLoadError(bonus.partner.name, context)
                // Returning true marks the failure as handled, so Glide does not pass it on to the
                // target.
                return true
            }
        }
    }

    // Both outcomes update the barcode state; showErrorToast separates the user-started load from
    // the silent cache attempt.
    private fun createBarcodeListener(showErrorToast: Boolean): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                updateBarcodeState(BarcodeState.LOADED_SUCCESSFULLY)
                log.d("Loading barcode has successfully finished!")
                // Returning false lets Glide place the drawable into the barcode view as usual.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                if (showErrorToast) Toast.makeText(context, R.string.bonus_offline_barcode_loading_failed_toast, Toast.LENGTH_SHORT).show()
                updateBarcodeState(BarcodeState.LOADING_FAILED)
                log.e("Loading barcode failed!", e)
                logBarcodeLoadError(bonus.partner.name, context)
                return true
            }
        }
    }

    // Opens the configured feedback URL with the promo code and partner name filled in, then logs
    // the help tap even if the activity is gone.
    @Analytics
    private fun openHelp(@Analytics.Param partnerName: String) {
        log.d("Opening help...")

        activity?.apply {
            val bonusOfflineSettings = ConfigurationRepository.from(this).configuration.bonusOfflineSettings
            val navigator = Locator.from(this).locate(Navigator::class.java)
            // Two question parameters carry the promo code and the partner name, and not_submit
            // and not_validate are set to "1".
            val uri = Uri.parse(bonusOfflineSettings.feedbackUrl)
                    .buildUpon()
                    .appendQueryParameter("fb.question.53191", bonus.promoCode.code)
                    .appendQueryParameter("fb.question.53193", bonus.partner.name)
                    .appendQueryParameter("not_submit", "1")
                    .appendQueryParameter("not_validate", "1")
                    .build()
            log.d("URL for feedback: $uri")
            // The navigator resolves the URL to an action, which is observed on the main thread
            // and run with this activity as its context.
            navigator.findAction(uri.toString())
                    .observe(Schedulers.mainThread(), PendingActionObserver(ActivityContextExecutor(this)))
        }

        logHelpTapped(partnerName = partnerName)
    }

    // The context defaults to the fragment's own context. Two events share one name: logEvent gets
    // an empty map, and logEventSilently gets the account and partner.
    @Analytics
    private fun logHelpTapped(context: Context? = this.context,
                              @Analytics.Param partnerName: String) {
        val bannerIdParam = LinkedHashMap<String, String>()
        val metaInfoParams = LinkedHashMap<String, String>().apply {
            put("account", accountLogin.toString())
            put("partner", partnerName.toString())
        }
        // A DummyContext stops here, after the payload is built but before any event is sent.
        if (context is DummyContext) return
        with(AnalyticsLogger.getEventLogger(context)) {
            logEvent("Bonus_Offline_Help_Clicked_Action", bannerIdParam)
            logEventSilently("Bonus_Offline_Help_Clicked_Action", metaInfoParams)
        }
    }

    // Sent when the shown barcode is tapped, with the same two-event pattern as logHelpTapped.
    @Analytics
    private fun logBarcodeScanClicked(@Analytics.Param partnerName: String, context: Context?) {
        val bannerIdParam = LinkedHashMap<String, String>()
        val metaInfoParams = LinkedHashMap<String, String>().apply {
            put("account", accountLogin.toString())
            put("partner", partnerName.toString())
        }
        if (context is DummyContext) return
        with(AnalyticsLogger.getEventLogger(context)) {
            logEvent("Bonus_Offline_Card_Barcode_Clicked_Action", bannerIdParam)
            logEventSilently("Bonus_Offline_Card_Barcode_Clicked_Action", metaInfoParams)
        }
    }

    // Sent when the "read more" link expands the description.
    @Analytics
    private fun logCardDetailsClicked(@Analytics.Param partnerName: String, context: Context?) {
        val bannerIdParam = LinkedHashMap<String, String>()
        val metaInfoParams = LinkedHashMap<String, String>().apply {
            put("account", accountLogin.toString())
            put("partner", partnerName.toString())
        }
        if (context is DummyContext) return
        with(AnalyticsLogger.getEventLogger(context)) {
            logEvent("Bonus_Offline_Card_Details_Clicked_Action", bannerIdParam)
            logEventSilently("Bonus_Offline_Card_Details_Clicked_Action", metaInfoParams)
        }
    }

    // Sent once by the scroll tracker when more of the addresses come into view.
    @Analytics
    private fun logSwipeAddressClicked(@Analytics.Param partnerName: String, context: Context?) {
        val bannerIdParam = LinkedHashMap<String, String>()
        val metaInfoParams = LinkedHashMap<String, String>().apply {
            put("account", accountLogin.toString())
            put("partner", partnerName.toString())
        }
        if (context is DummyContext) return
        with(AnalyticsLogger.getEventLogger(context)) {
            logEvent("Bonus_Offline_Swipe_Address_Action", bannerIdParam)
            logEventSilently("Bonus_Offline_Swipe_Address_Action", metaInfoParams)
        }
    }

    // Sent when the cover image cannot be loaded from the cache.
    @Analytics
    private fun logImageLoadError(@Analytics.Param partnerName: String, context: Context?) {
        val bannerIdParam = LinkedHashMap<String, String>()
        val metaInfoParams = LinkedHashMap<String, String>().apply {
            put("account", accountLogin.toString())
            put("partner", partnerName.toString())
        }
        if (context is DummyContext) return
        with(AnalyticsLogger.getEventLogger(context)) {
            logEvent("Bonus_Offline_Loading_Image_Error", bannerIdParam)
            logEventSilently("Bonus_Offline_Loading_Image_Error", metaInfoParams)
        }
    }

    // Sent on every barcode load failure, both from the cache and from the network.
    @Analytics
    private fun logBarcodeLoadError(@Analytics.Param partnerName: String, context: Context?) {
        val bannerIdParam = LinkedHashMap<String, String>()
        val metaInfoParams = LinkedHashMap<String, String>().apply {
            put("account", accountLogin.toString())
            put("partner", partnerName.toString())
        }
        if (context is DummyContext) return
        with(AnalyticsLogger.getEventLogger(context)) {
            logEvent("Bonus_Offline_Loading_Barcode_Error", bannerIdParam)
            logEventSilently("Bonus_Offline_Loading_Barcode_Error", metaInfoParams)
        }
    }

    // Wraps the whole string in one ClickableSpan that calls onClick; as a member extension it is
    // only usable inside this fragment.
    fun String.asLinkSpan(onClick: () -> Unit): SpannableString = SpannableString(this).apply {
            setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The link keeps the default link styling, only without the underline.
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    onClick()
                }
            }, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
}
