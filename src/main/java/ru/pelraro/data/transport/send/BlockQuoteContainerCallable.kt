/*
 * Decides whether an outgoing message that refers to another message gets an automatic block
 * quote, and builds it if so. A feature flag for the sender's login and a size check on the
 * current HTML body gate the work. The chosen HtmlBodyFactory then renders the linked message
 * around a marker body, and the result is kept only if the marker survives rendering. The
 * container pairs that HTML with a small JSON object naming the linked message id; it is null when
 * any step declines.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import android.text.TextUtils
import java.nio.charset.Charset
import java.util.concurrent.Callable
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.MessageContentEntityImpl
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory
import ru.pelraro.utils.Locator

class BlockQuoteContainerCallable(
    private val context: Context,
    private val mailboxProfile: MailboxProfile,
    private val sendParams: SendMessageParams
) : Callable<BlockQuoteContainer?> {

    companion object {
        private const val BODY_HTML_PLACEHOLDER = "__BODY_HTML_PLACEHOLDER__"
    }

    /**
     * Runs the whole build, so the work can be submitted to an executor; the result may be null.
     */
    override fun call(): BlockQuoteContainer? = buildBlockQuoteContainer()

    fun buildBlockQuoteContainer(): BlockQuoteContainer? {
        val dataManager = CommonDataManager.getInstance(context)
        // A block quote is only built when the HTML body is not below the configured size limit
        return if (dataManager.checkFeatureForLogin(mailboxProfile.login, MailFeature.autoBlockQuoteFeature, context) &&
            !isWithinSizeLimit(context, sendParams)) {
            val htmlBodyFactory = HtmlBodyFactory.get(sendParams.htmlBodyFactory)
            // A STUB factory or an empty sendingModeMessageId ends the build with null before any
            // rendering is done.
            if (htmlBodyFactory !== HtmlBodyFactory.STUB && !TextUtils.isEmpty(sendParams.sendingModeMessageId)) {
                val html = renderHtmlBody(htmlBodyFactory)
                // The marker was passed in as the HTML body of the content entity, so a template
                // that drops it yields null rather than a container.
                if (html.contains(BODY_HTML_PLACEHOLDER)) {
                    val messageId: String = sendParams.sendingModeMessageId
                    BlockQuoteContainer(toMessageIdJson(messageId), html)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Renders the linked message's sender, recipients, subject, date and plain body through the
     * given factory, using the device's configuration locale and putting the marker string where
     * the HTML body would go.
     */
    private fun renderHtmlBody(htmlBodyFactory: HtmlBodyFactory): String {
        val locale = context.resources.configuration.locale
        val content = MessageContentEntityImpl(
            sendParams.linkedFromFull, sendParams.linkedFrom, sendParams.linkedTo,
            sendParams.linkedCc, sendParams.linkedBcc, sendParams.linkedSubject,
            sendParams.sendingModeMessageId, BODY_HTML_PLACEHOLDER, sendParams.messageBodyPlain,
            sendParams.linkedDate, sendParams.isHasInlineAttaches
        )
        return htmlBodyFactory.getBodyHtml(
            context, HtmlBodyFactory.BodyPlain.of(sendParams.messageBodyPlain), sendParams.login, locale,
            content, HtmlBodyFactory.AttachMetadata.of(sendParams.linkedAttachMetadata), true
        )
    }

    /**
     * Produces a one-field object such as {"message_id":"abc"}; a JSONException yields null, which
     * leaves the container's blockQuote null.
     */
    private fun toMessageIdJson(messageId: String): String? {
        val jsonObject = JSONObject()
        return try {
            jsonObject.put("message_id", messageId)
            jsonObject.toString()
        } catch (e: JSONException) {
            null
        }

    }


    /**
     * True only when the UTF-8 byte length of messageBodyHtml is strictly below the limit. The
     * limit is syncDelay times 1024, so a syncDelay of 64 gives 65536, and a body of exactly 65536
     * bytes is not within the limit and lets the quote be built.
     */
    private fun isWithinSizeLimit(context: Context, sendParams: SendMessageParams): Boolean {
        val locator = Locator.from(context)
        val configurationRepository = locator.locate(ConfigurationRepository::class.java)
        val configuration = configurationRepository.configuration
        val limit = configuration.syncDelay * 1024L
        return sendParams.messageBodyHtml.toByteArray(Charset.forName("UTF-8")).size < limit
    }

}
