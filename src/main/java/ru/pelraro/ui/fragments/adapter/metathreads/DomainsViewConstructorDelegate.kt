/*
 * Joins a meta thread's recent domains into one comma-separated styled text and shows it in the
 * holder's domains view, hiding the subjects container that would otherwise take that slot.
 * Subclasses implement bind and call bindDomains with the color to use. Unread-sender highlighting
 * runs only when the configuration flag is on.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

abstract class DomainsViewConstructorDelegate {
    fun bindDomains(holder: CommonHolderComponent, configuration: Configuration, metaThread: MetaThread, color: Int) {
        val domainsText = SpannableStringBuilder()
        val domainsIterator = metaThread.lastDomains.iterator()
        // With the flag off the set is empty, so no domain is ever styled.
        val unreadSenders: Set<String> = if (configuration.isMetaThreadsBoldDomainsEnabled) {
            getUnreadSenderNames(metaThread.lastSenders)
        } else {
            emptySet()
        }

        // The first domain goes in without a separator and every later one is preceded by ", ".
        // For example [a.ru, b.ru] becomes "a.ru, b.ru". An empty list leaves the text empty, but
        // the view is still shown.
        if (domainsIterator.hasNext()) {
            appendDomain(domainsIterator.next(), domainsText, unreadSenders, color)
            while (domainsIterator.hasNext()) {
                domainsText.append(", ")
                appendDomain(domainsIterator.next(), domainsText, unreadSenders, color)
            }
        }
        // The domains view and the subject lines share one place in the row, so the subjects are
        // hidden before the domains are shown.
        holder.subjectsContainer.visibility = View.GONE
        holder.domains.apply {
            visibility = View.VISIBLE
            text = domainsText
        }
    }

    // Domains of unread senders are shown bold and in the given color
    private fun appendDomain(domain: String, domainText: SpannableStringBuilder, unreads: Set<String>, color: Int) {
        val start = domainText.length
        domainText.append(domain)
        // A match needs exact string equality between the domain and an unread sender's name.
        if (unreads.contains(domain)) {
            // The span covers only the domain just appended. Its exclusive end keeps the later ",
            // " from being styled.
            domainText.setSpan(StyleSpan(Typeface.BOLD), start, domainText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            domainText.setSpan(ForegroundColorSpan(color), start, domainText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Read senders are skipped, and duplicate names collapse into one entry.
     */
    private fun getUnreadSenderNames(senders: List<MetaThread.LastSender>): HashSet<String> {
        val names: HashSet<String> = HashSet()
        for (sender in senders) {
            if (sender.isUnread) {
                names.add(sender.name)
            }
        }
        return names
    }

    abstract fun bind(holder: CommonHolderComponent, context: Context, metaThread: MetaThread, configuration: Configuration)
}
