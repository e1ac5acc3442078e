/*
 * Makes reply-all depend on the open message. On attach it keeps the activity cast to
 * CurrentMailViewFragmentInterface, and isReplyAllAvailable asks that interface's mail view
 * fragment whether the message has multiple recipients. Before attach, after detach, or when no
 * mail view exists, reply-all is unavailable.
 */
package ru.pelraro.ui.fragments.mailbox

import android.app.Activity

import ru.pelraro.ui.CurrentMailViewFragmentInterface
import ru.pelraro.utils.CastUtils

class BottomLineReplyMessageMenuFragment : BottomLineReplyMenuFragment() {
    private var fragmentInterface: CurrentMailViewFragmentInterface? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        fragmentInterface = CastUtils.cast(activity, CurrentMailViewFragmentInterface::class.java)
    }

    override fun onDetach() {
        super.onDetach()
        fragmentInterface = null
    }

    override val isReplyAllAvailable: Boolean
        get() {
            val currentMailViewFragment = currentMailViewFragment
            return currentMailViewFragment?.hasMultipleRecipients() ?: false
        }

    private val currentMailViewFragment: MailViewFragment?
        get() = fragmentInterface?.mailViewFragment
}
