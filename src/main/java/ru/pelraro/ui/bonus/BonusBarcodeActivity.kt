/*
 * Shows one promo code full screen as text and as a barcode image. onCreate reads the PromoCode
 * that createIntent put in the intent and raises the window brightness to maximum. It then shows
 * the code, logs a view event with the promo id and current mailbox login, and loads the barcode
 * image from its URL with Glide. The close icon goes back and logs a close event. Each analytics
 * helper skips sending when handed a DummyContext.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "BonusBarcodeActivity")
class BonusBarcodeActivity : BaseMailActivity() {

    companion object {

        /**
         * The whole PromoCode travels as a Parcelable, and getPromoCode must read it under this
         * same key.
         */
        fun createIntent(promoCode: PromoCode, context: Context): Intent {
            return Intent(context, BonusBarcodeActivity::class.java).apply {
                putExtra("barcode_url_extra", promoCode)
            }
        }

        /**
         * One logger is shared by every instance of this activity.
         */
        private val log: Log = Log.getLog(BonusBarcodeActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bonus_barcode_activity)
        setupToolbar()

        setMaxBrightness()
        // The activity has to be started through createIntent, because getPromoCode declares a
        // non-null result and fails when the extra is absent.
        val promoCode = getPromoCode()
        val view: TextView = findViewById(ru.pelraro.mailapp.R.id.text_code)
        view.text = promoCode.code
        val promoId = promoCode.id
        val dataManager = CommonDataManager.getInstance(context)
        val account = dataManager.getCurrentMailbox().profile.login
        // This runs on each onCreate, so a recreated activity logs a second view.
        logBarcodeViewed(promoId, account, applicationContext)
        loadBarcode(promoCode.barcodeUrl)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                // Logging after onBackPressed is harmless here, because it needs only the
                // application context and a fixed location.
                logBarcodeCloseClicked(applicationContext)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun applyRequestedOrientation() {
        // nothing
    }

    override fun disableTransitionAnimation() {
        // nothing
    }

    private fun setupToolbar() {
        val factory = ToolbarConfigurator()
        val toolbarManager = factory.createToolbarManager(this, findViewById(ru.pelraro.mailapp.R.id.toolbar))

        setSupportActionBar(findViewById(ru.pelraro.mailapp.R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(toolbarManager.configuration.closeIcon)
        }
    }

    private fun loadBarcode(barcodeUrl: String) {
        log.d("Loading barcode, url = $barcodeUrl")
        // Glide.with(this) ties the request to this activity's lifecycle, so the load is cleared
        // when the activity is destroyed.
        Glide.with(this)
            .load(barcodeUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the drawable into the ImageView itself.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    log.e("Loading barcode image failed!", e)
                    // Returning false leaves failure handling to Glide; no error drawable is set
                    // on this request, so the image stays empty.
                    return false
                }
            })
            .into(findViewById<ImageView>(ru.pelraro.mailapp.R.id.barcode_image))
    }

    private fun setMaxBrightness() {
        log.d("Setting max brightness...")
        val window = window
        val layoutParams = window.attributes
        // Screen brightness runs from 0 to 1, so 1f is the maximum. It applies only to this window
        // and lasts while the window is shown.
        layoutParams.screenBrightness = 1f
        // Writing the attributes back is what makes the window apply the change; editing the
        // returned object alone does not.
        window.attributes = layoutParams
    }

    private fun getPromoCode(): PromoCode {
        return intent.getParcelableExtra<PromoCode>("barcode_url_extra")
    }

    @Analytics
    private fun logBarcodeViewed(
        @Analytics.Param promoCode: Long,
        @Analytics.Param account: String?,
        context: Context
    ) {
        // The event is sent with no parameters through logEvent; time, promo id and account go
        // only through logEventSilently.
        val profEventParams = mutableMapOf<String, String>()
        val silentEventParams = mutableMapOf<String, String>().apply {
            // System.currentTimeMillis counts milliseconds since the epoch in UTC, regardless of
            // the device time zone.
            put("timeUTC", getUTCTime().toString())
            put("promoCode", promoCode.toString())
            put("account", account.toString())
        }
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).apply {
                logEvent("Bonus_Offline_Fullscreen_Barcode_View", profEventParams)
                logEventSilently("Bonus_Offline_Fullscreen_Barcode_View", silentEventParams)
            }
        }
    }

    @Analytics
    private fun logBarcodeCloseClicked(context: Context) {
        val eventParams = mutableMapOf<String, String>().apply {
            // This reuses the event name BonusActivity sends for its own close clicks; only the
            // location value tells this screen apart.
            put("location", "BarcodeScreen")
        }
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("Bonus_Offline_Cross_Clicked_Action", eventParams)
        }
    }
    
    @Keep
    private fun getUTCTime(): Long {
        return System.currentTimeMillis()
    }
}
