/*
 * A dialog fragment that highlights one view of its host activity with a promo overlay and records
 * how the user dismisses it. newInstance packs the feature name, target view id, text, icon and
 * arrow flag into arguments, which onViewCreated reads and checks before showing anything. The
 * host activity must implement PromoActivity: the dialog asks it to prepare the target and to
 * return the view plus an int array, which PromoteView uses to place the promo. A global layout
 * listener on the target keeps the promo in place and dismisses the dialog once the target is no
 * longer shown. Each way out may mark the promo as shown through DialogPromoManager and logs a
 * matching analytics event.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.IdRes
import androidx.annotation.Keep
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.BasePromoteDialog
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.runIfBothNonNull

@LogConfig(logLevel = Level.D, logTag = "PromoteViewDialog")
class PromoteViewDialog : BasePromoteDialog(), PromoteView.ClickListener {

    /**
     * Set from arguments in onViewCreated; stays null when the dialog has no arguments, which
     * makes the runIfBothNonNull guards below skip their blocks.
     */
    private var featureName: String? = null
    /**
     * Kept together with layoutListener so onDestroyView can detach the listener from the same
     * observer it was added to.
     */
    private var promotedView: View? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Read on every access from the current mailbox profile, so it goes through context at the
     * time an event is logged.
     */
    private val account
        @Keep
        get() = CommonDataManager.from(context).mailboxContext.profile
            .login

    /**
     * Falls back to "unknown" only for null; an empty name from arguments is passed through
     * unchanged.
     */
    @Keep
    private fun getFeatureName(): String = featureName ?: "unknown"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.promote_view_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val promoteView = view.findViewById<PromoteView>(R.id.promote_view_dialog_container)
        val arguments = arguments
        if (arguments != null) {
            // The default of "" makes a missing feature name fail the blank check below instead of
            // staying null.
            featureName = arguments.getString(EXTRA_FEATURE_NAME, "")
            val viewToPromoteId = arguments.getInt(EXTRA_VIEW_TO_PROMOTE_ID, -1)
            val promoText = arguments.getString(EXTRA_PROMO_TEXT) ?: ""
            val promoIcon = arguments.getString(EXTRA_PROMO_ICON) ?: ""
            val arrowEnabled = arguments.getBoolean(EXTRA_VIEW_PROMO_ARROW)
            // A non-positive view id, including the -1 default for a missing extra, or a blank
            // name or text, closes the dialog before any promo is shown.
            if (featureName.isNullOrBlank() || viewToPromoteId <= 0 || promoText.isBlank()) {
                log.w("Invalid arguments! Feature name = $featureName, viewId = $viewToPromoteId, message = $promoText")
                dismiss()
                return
            }
            if (activity !is PromoActivity) {
                log.w("You have to implement interface PromoActivity in your activity!")
                dismiss()
                return
            }
            // The activity is asked to prepare the target before it is looked up, so the lookup
            // sees the prepared view.
            preparePromo(viewToPromoteId)
            val viewToPromoteHolder = findViewToPromote(viewToPromoteId)
            if (viewToPromoteHolder == null) {
                log.w("View to promote is not found!")
                dismiss()
                return
            } else {
                // The view from the pair is what the layout listener watches; the int array is
                // what PromoteView gets to position the promo.
                promoteView?.showPromo(viewToPromoteHolder.first, viewToPromoteHolder.second, promoText, promoIcon, arrowEnabled)
            }
            promoteView?.clickListener = this
            // Follows the promoted view on layout changes and closes the dialog once it is hidden
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    // Once the target is hidden, the listener ends the dialog and removes itself
                    // so it cannot fire again for a view that is gone.
                    if (!viewToPromoteHolder.first.isShown) {
                        onPromotedViewGone()
                        viewToPromoteHolder.first.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        return
                    }
                    preparePromo(viewToPromoteId)
                    // The target is looked up again on each layout pass, so the promo follows any
                    // new array the activity returns; a null result leaves the promo where it is.
                    val viewToPromoteHolder = findViewToPromote(viewToPromoteId)
                    viewToPromoteHolder?.let { promoteView?.moveTo(it.second) }
                }
            }
            viewToPromoteHolder.first.viewTreeObserver.addOnGlobalLayoutListener(listener)
            promotedView = viewToPromoteHolder.first
            layoutListener = listener

            logView()
        }
    }

    override fun onDestroyView() {
        // Detaches the listener before the references are cleared; without this the target view
        // would keep calling into a destroyed dialog.
        layoutListener?.let { promotedView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        promotedView = null
        super.onDestroyView()
    }

    private fun preparePromo(@IdRes viewId: Int) {
        val activity = activity
        if (activity is PromoActivity) {
            activity.preparePromo(viewId)
        }
    }

    /**
     * Returns null both when the activity does not implement PromoActivity and when the view it
     * returns is not currently shown, so callers treat a hidden target the same as a missing one.
     */
    private fun findViewToPromote(@IdRes viewId: Int): Pair<View, IntArray>? {
        return with(activity) {
            if (this is PromoActivity) {
                val viewToPromoteHolder = this.findViewToPromote(viewId)
                if (viewToPromoteHolder != null) {
                    viewToPromoteHolder.first.takeIf { !it.isShown }?.let {
                        return@with null
                    }
                }
                viewToPromoteHolder
            } else null
        }
    }

    /**
     * Contract the host activity has to implement; onViewCreated dismisses the dialog when it is
     * absent.
     */
    interface PromoActivity {
        fun preparePromo(@IdRes viewId: Int)
        fun findViewToPromote(@IdRes viewId: Int): Pair<View, IntArray>?
    }

    /**
     * A tap on the highlighted area marks the promo as shown for this feature name and logs the
     * target click before closing.
     */
    override fun onHoleClick() {
        runIfBothNonNull(context, featureName) {
            context, name ->
            DialogPromoManager.create(context).markPromoShown(name)
            logTargetClick()
        }
        dismiss()
    }

    /**
     * Same as a hole click, but logs the tap outside the circle instead.
     */
    override fun onOutsideClick() {
        runIfBothNonNull(context, featureName) {
            context, name ->
            DialogPromoManager.create(context).markPromoShown(name)
            logOutsideCircleClick()
        }

        dismiss()
    }

    /**
     * Unlike the click and cancel paths, this one does not mark the promo as shown, so it is not
     * recorded as seen through DialogPromoManager.
     */
    fun onPromotedViewGone() {
        runIfBothNonNull(context, featureName) { _, _ -> logViewGone() }
        dismiss()
    }

    /**
     * Marks the promo as shown and logs the cancel; there is no dismiss call here, unlike the
     * click handlers.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        runIfBothNonNull(context, featureName) {
            context, name ->
            DialogPromoManager.create(context).markPromoShown(name)
            logCancelled()
        }
    }

    /**
     * The tracked event carries only the feature name, while the silent copy adds the account
     * login; both are skipped when the activity is a DummyContext.
     */
    @Analytics
    private fun logView() {
        val fragmentActivity = activity
        val eventParams = linkedMapOf<String, String>()
        val silentParams = linkedMapOf<String, String>()
        eventParams[FEATURE] = getFeatureName()
        // The value was just stored, so this copies the same feature name into the silent map.
        silentParams[FEATURE] = eventParams[FEATURE].toString()
        silentParams["account"] = account.toString()
        if (fragmentActivity !is DummyContext) {
            AnalyticsLogger.logger(fragmentActivity).apply {
                logEvent("PromoteDialog_View", eventParams)
                logEventSilently("PromoteDialog_View", silentParams)
            }
        }
    }

    @Analytics
    private fun logTargetClick() {
        val fragmentActivity = activity
        val eventParams = linkedMapOf<String, String>()
        val silentParams = linkedMapOf<String, String>()
        eventParams[FEATURE] = getFeatureName()
        silentParams[FEATURE] = eventParams[FEATURE].toString()
        silentParams["account"] = account.toString()
        if (fragmentActivity !is DummyContext) {
            AnalyticsLogger.logger(fragmentActivity).apply {
                logEvent("PromoteDialogClickOnTarget_Action", eventParams)
                logEventSilently("PromoteDialogClickOnTarget_Action", silentParams)
            }
        }
    }

    @Analytics
    private fun logOutsideCircleClick() {
        val fragmentActivity = activity
        val eventParams = linkedMapOf<String, String>()
        val silentParams = linkedMapOf<String, String>()
        eventParams[FEATURE] = getFeatureName()
        silentParams[FEATURE] = eventParams[FEATURE].toString()
        silentParams["account"] = account.toString()
        if (fragmentActivity !is DummyContext) {
            AnalyticsLogger.logger(fragmentActivity).apply {
                logEvent("PromoteDialogClickOutsideCircle_Action", eventParams)
                logEventSilently("PromoteDialogClickOutsideCircle_Action", silentParams)
            }
        }
    }

    @Analytics
    private fun logViewGone() {
        val fragmentActivity = activity
        val eventParams = linkedMapOf<String, String>()
        val silentParams = linkedMapOf<String, String>()
        eventParams[FEATURE] = getFeatureName()
        silentParams[FEATURE] = eventParams[FEATURE].toString()
        silentParams["account"] = account.toString()
        if (fragmentActivity !is DummyContext) {
            AnalyticsLogger.logger(fragmentActivity).apply {
                logEvent("PromoteDialogViewGone_Action", eventParams)
                logEventSilently("PromoteDialogViewGone_Action", silentParams)
            }
        }
    }

    @Analytics
    private fun logCancelled() {
        val fragmentActivity = activity
        val eventParams = linkedMapOf<String, String>()
        val silentParams = linkedMapOf<String, String>()
        eventParams[FEATURE] = getFeatureName()
        silentParams[FEATURE] = eventParams[FEATURE].toString()
        silentParams["account"] = account.toString()
        if (fragmentActivity !is DummyContext) {
            AnalyticsLogger.logger(fragmentActivity).apply {
                logEvent("PromoteDialogCancelled_Action", eventParams)
                logEventSilently("PromoteDialogCancelled_Action", silentParams)
            }
        }
    }

    companion object {
        private const val EXTRA_FEATURE_NAME = "feature_name"
        private const val EXTRA_VIEW_TO_PROMOTE_ID = "extra_view_to_promote_id"
        private const val EXTRA_PROMO_TEXT = "extra_promo_text"
        private const val EXTRA_PROMO_ICON = "extra_promo_icon"
        private const val EXTRA_VIEW_PROMO_ARROW = "extra_arrow_enabled"
        private const val FEATURE = "feature"

        private val log = Log.getLog(PromoteViewDialog::class.java)

        /**
         * The same argument keys are read back in onViewCreated; a viewId of 0 or below or a blank
         * name or text makes the dialog dismiss itself there.
         */
        fun newInstance(featureName: String, @IdRes viewId: Int, promoText: String, promoIcon: String, promoArrowEnabled: Boolean): PromoteViewDialog {
            return PromoteViewDialog().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_FEATURE_NAME, featureName)
                    putInt(EXTRA_VIEW_TO_PROMOTE_ID, viewId)
                    putString(EXTRA_PROMO_TEXT, promoText)
                    putString(EXTRA_PROMO_ICON, promoIcon)
                    putBoolean(EXTRA_VIEW_PROMO_ARROW, promoArrowEnabled)
                }
            }
        }
    }
}
