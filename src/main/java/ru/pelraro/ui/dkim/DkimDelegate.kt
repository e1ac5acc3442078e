/*
 * Decides from configuration whether a message's DKIM result warrants an unverified-sender
 * warning, and inserts that warning as a header view. In FAIL_ONLY mode only a FAIL result warns;
 * in NOT_PASS mode any non-null result other than PASS does. When a help URL is configured, the
 * warning ends with a coloured, non-underlined read-more link that opens the URL in a custom tab.
 * hasWarningHeader detects an existing header by looking up the warning message id in the
 * container.
 */
package ru.pelraro.ui.dkim

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.logic.chrometabs.CustomTab
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "DkimDelegate")
internal class DkimDelegate(private val context: Context, private val config: Configuration) {

    /**
     * Example: under NOT_PASS, null gives false and FAIL gives true; under FAIL_ONLY, only FAIL
     * gives true.
     */
    fun shouldShowWarning(dkim: MailMessageContent.Dkim?): Boolean {
        val failOnlyWarning = config.dkimWarning == Configuration.DKIMWarning.FAIL_ONLY
                && dkim === MailMessageContent.Dkim.FAIL && dkim === MailMessageContent.Dkim.FAIL
        // A null result never warns here, so messages without DKIM data show no header.
        val notPassWarning = config.dkimWarning == Configuration.DKIMWarning.NOT_PASS
                && dkim != null && dkim !== MailMessageContent.Dkim.PASS
        return failOnlyWarning || notPassWarning
    }

    fun addWarningHeader(layoutInflater: LayoutInflater, containerView: ViewGroup) {
        // Inflated without attaching so that it can be inserted at index 0, above the container's
        // existing children.
        val root = layoutInflater.inflate(R.layout.notice_header, containerView, false) as ViewGroup
        val warningView = root.findViewById<TextView>(R.id.warning_message)
        // Without this movement method the ClickableSpan in the text would not respond to taps.
        warningView.movementMethod = LinkMovementMethod.getInstance()
        warningView.setText(buildWarningText(), TextView.BufferType.SPANNABLE)
        containerView.addView(root, 0)
    }

    fun hasWarningHeader(containerView: ViewGroup): Boolean {
        return containerView.findViewById<View>(R.id.warning_message) != null
    }

    private fun buildWarningText(): CharSequence {
        var warningText: CharSequence = context.getString(R.string.unverified_sender_warning)
        // With an empty or missing help URL, only the plain warning string is shown, with no link.
        if (!TextUtils.isEmpty(config.dkimHelpUrl)) {
            val moreText = context.getString(R.string.read_more)
            val spannableMoreText = SpannableString(moreText)
            // Both spans cover the whole read-more text: one sets the link colour, the other
            // routes taps to MoreClickListener.
            spannableMoreText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_link)), 0, moreText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableMoreText.setSpan(MoreClickListener(), 0, moreText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val spaceString: CharSequence = "  "
            // Two spaces separate the warning from the link; TextUtils.concat keeps the spans of
            // each part.
            warningText = TextUtils.concat(warningText, spaceString, spannableMoreText)
        }
        return warningText
    }

    private inner class MoreClickListener : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            // Drops ClickableSpan's default underline, leaving the colour span to mark the link.
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            sLog.d("There was a click on the link to learn more about dkim")
            // The URL is read from configuration at click time, not when the text was built.
            CustomTab.create(config.dkimHelpUrl).open(context)
        }
    }

    companion object {
        private val sLog = Log.getLog(DkimDelegate::class.java)
    }
}
