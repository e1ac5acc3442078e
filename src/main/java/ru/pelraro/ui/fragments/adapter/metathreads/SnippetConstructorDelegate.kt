/*
 * Chooses how a meta thread's recent domains are shown. When mass operations are enabled and there
 * are at most three domains, the domains view is hidden and three subject lines are bound from one
 * shared iterator. In every other case the shared comma-separated domains line from the base class
 * is used, with the color_text color.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.my.mail.R
import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

class SnippetConstructorDelegate : DomainsViewConstructorDelegate() {
    override fun bind(holder: CommonHolderComponent, context: Context, metaThread: MetaThread, configuration: Configuration) {
        // The same iterator object is passed to all three bindSubjectLine calls in order: first,
        // second, then third.
        val domainsIterator = metaThread.lastDomains.iterator()
        // For example, four domains, or the flag being off, falls through to bindDomains even if
        // there are only one to three domains.
        if (configuration.isMassOperationsEnabled && metaThread.lastDomains.size <= 3) {
            holder.domains.visibility = View.GONE
            holder.subjectsContainer.visibility = View.VISIBLE
            holder.bindSubjectLine(context, R.id.first_metathread_subject, domainsIterator, metaThread, if (metaThread.lastDomains.size == 1) 3 else 1)
            holder.bindSubjectLine(context, R.id.second_metathread_subject, domainsIterator, metaThread, 1)
            holder.bindSubjectLine(context, R.id.third_metathread_subject, domainsIterator, metaThread, 1)
        } else {
            bindDomains(holder, configuration, metaThread, ContextCompat.getColor(context, R.color.color_text))
        }
    }

    companion object
}
