/*
 * Base for reply menu fragments: on attach it stores the hosting activity, cast through CastUtils
 * to ReplyMenuInterface, and on detach it clears it. Subclasses send button taps through
 * menuInterface and declare whether reply-all is offered and which Mode they draw.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.view.View

import ru.pelraro.ui.ReplyMenuPresenter
import ru.pelraro.utils.CastUtils

abstract class BaseReplyMenuFragment : BaseMailFragment(), ReplyMenuPresenter.View {
    private var replyMenuInterface: ReplyMenuInterface? = null

    /**
     * Null before onAttach and after onDetach, so callers use safe calls.
     */
    protected val menuInterface: ReplyMenuInterface?
        get() = replyMenuInterface

    protected abstract val isReplyAllAvailable: Boolean

    abstract val mode: Mode

    interface ReplyMenuInterface {
        fun onReplyClicked()

        fun onReplyAllClicked()

        fun onForwardClicked()

        fun getMenuView(): View
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        replyMenuInterface = CastUtils.cast(activity, ReplyMenuInterface::class.java)
    }

    override fun onDetach() {
        super.onDetach()
        replyMenuInterface = null
    }

    enum class Mode {
        FLOATING_ACTION_BUTTON, BOTTOM_LINE
    }
}
