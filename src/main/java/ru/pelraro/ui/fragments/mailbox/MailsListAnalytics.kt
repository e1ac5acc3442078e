/*
 * Reports analytics for plates shown in the mail list and for extra plates in an opened message
 * header. The owning list passes its RecyclerView and adapter to logVisibleMailPlates. Each
 * visible MailItem whose view type yields plate info goes to trackPlate, which logs a payment
 * plate at most once per message id. logHolderPlates scans a header holder's extra container for
 * plate tags and logs each one. The set of seen ids is the only state, and saveState and
 * restoreState carry it through a Bundle so a recreated screen does not log the same plates again.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.content.MailItem
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.MailViewType
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.AbstractMailsListPaymentPlate
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.MailsListPlate
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.MailsListPlatesDelegate

class MailsListAnalytics(private val context: Context) {
    private val dataManager: CommonDataManager = CommonDataManager.getInstance(context)

    /**
     * Message ids whose plate info was already handled; it stops trackPlate from logging again as
     * the list scrolls.
     */
    private val processedMessageIds = mutableSetOf<String>()

    fun logVisibleMailPlates(recyclerView: RecyclerView, adapter: BaseMailMessagesAdapter<*, *>) {
        // With no layout manager nothing is logged.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        if (layoutManager != null) {
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            // NO_POSITION at either end means nothing is laid out yet, so there is no range to
            // scan.
            if (firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION) return

            val itemCount = adapter.itemCount
            // The upper bound is clamped to the adapter size. First 3, last 10 and 8 items scan
            // 3..7, and with 0 items the range 3..-1 is empty.
            for (i in firstVisiblePosition..minOf(lastVisiblePosition, itemCount - 1)) {
                val viewType = adapter.getItemViewType(i)
                val viewTypeBean = adapter.getViewTypeAt(viewType)
                val item = adapter.getItem(i)
                // Only rows whose view type is a MailViewType and whose item is a MailItem can
                // carry plate info; all other rows are skipped.
                if (viewTypeBean is MailViewType<*, *, *> && item is MailItem) {
                    val plateInfo = viewTypeBean.getPlateInfo(item.mailMessageId)
                    if (plateInfo != null) {
                        trackPlate(plateInfo)
                    }
                }
            }
        }
    }

    fun logHolderPlates(holder: MailHeaderViewHolder<*, *>) {
        val views = holder.views as MailItemViewHolderViews
        val extraContainer = views.extraContainer
        if (extraContainer != null) {
            // Each child whose tag is a plate tag is logged under the holder item's message id, so
            // one header can log several plates, and this path does not consult the seen-id set.
            for (i in 0 until extraContainer.childCount) {
                val view = extraContainer.getChildAt(i)
                val tag = view.tag
                if (tag is MailsListPlate.Tag) {
                    val plateName = tag.getTagName()
                    logExtraPlateOpened(plateName, holder.item.mailMessageId)
                }
            }
        }
    }

    private fun trackPlate(plateInfo: MailsListPlatesDelegate.PlateInfo) {
        // The id is recorded before the type check, so plate info of any type marks the message as
        // seen, but only payment plates produce an event.
        if (!processedMessageIds.contains(plateInfo.messageId)) {
            processedMessageIds.add(plateInfo.messageId)

            when (plateInfo) {
                is AbstractMailsListPaymentPlate.PaymentPlateInfo -> logPaymentPlateShown(plateInfo.skin, plateInfo.merchant, plateInfo.messageId, plateInfo.status.toString())
            }
        }
    }

    @Analytics
    private fun logPaymentPlateShown(@Analytics.Param skin: String?,
                                     @Analytics.Param merchant: String?,
                                     @Analytics.Param messageId: String?,
                                     @Analytics.Param status: String?) {
        val context = context
        // params goes to logEvent and holds skin, merchant and status; silentParams goes to
        // logEventSilently and also carries the account and message id. The extra-plate event
        // below splits its values the same way. toString on a null value gives the text "null".
        val params: MutableMap<String, String?> = LinkedHashMap()

        val silentParams = LinkedHashMap<String, String?>()
        silentParams["account"] = getAccount().toString()
        silentParams["skin"] = skin.toString()
        params["skin"] = skin.toString()
        silentParams["merchant"] = merchant.toString()
        params["merchant"] = merchant.toString()
        silentParams["messageId"] = messageId.toString()
        silentParams["status"] = status.toString()
        params["status"] = status.toString()

        if (context !is DummyContext) {
            val logger = AnalyticsLogger.getEventLogger(context)
            logger.logEvent("PaymentInListShow_Action", params)
            logger.logEventSilently("PaymentInListShow_Action", silentParams)
        }
    }

    @Analytics
    private fun logExtraPlateOpened(@Analytics.Param name: String?,
                                    @Analytics.Param messageId: String?) {
        val context = context
        val params: MutableMap<String, String?> = LinkedHashMap()

        val silentParams = LinkedHashMap<String, String?>()
        silentParams["account"] = getAccount().toString()
        silentParams["name"] = name.toString()
        params["name"] = name.toString()
        silentParams["messageId"] = messageId.toString()

        if (context !is DummyContext) {
            val logger = AnalyticsLogger.getEventLogger(context)
            logger.logEvent("EmailWithExtraPlateOpened_Action", params)
            logger.logEventSilently("EmailWithExtraPlateOpened_Action", silentParams)
        }
    }

    fun saveState(out: Bundle) {
        // Copied into an ArrayList because a Bundle stores string lists, not sets.
        out.putStringArrayList(KEY_PROCESSED_MESSAGE_IDS, ArrayList(processedMessageIds))
    }

    fun restoreState(bundle: Bundle) {
        val list = bundle.getStringArrayList(KEY_PROCESSED_MESSAGE_IDS)
        // When the key is absent the current set is kept; otherwise the set is replaced, not
        // merged.
        if (list != null) {
            processedMessageIds.clear()
            processedMessageIds.addAll(list)
        }
    }

    /**
     * Login of the profile in the data manager's current mailbox context, read anew for each
     * event.
     */
    @Keep
    private fun getAccount() = dataManager.mailboxContext.profile.login

    @Keep
    private fun getContext() = context

    companion object {
        private const val KEY_PROCESSED_MESSAGE_IDS = "MailsListAnalytics_processed_message_ids"
    }
}
