/*
 * Shows a bottom bar with forward, reply and reply-all buttons, and sends their taps to the
 * activity's ReplyMenuInterface. The presenter calls setReplyEnabled and setForwardEnabled, which
 * store flags. showMenu applies those flags to the views whenever a view exists, and onResume
 * applies them again. refreshMenu registers one lazily built slide action with the activity's
 * toolbar animator, and onStop removes that same instance. The activity is expected to implement
 * ToolbarAnimatorFactory, because both of those paths cast it without a check.
 */
package ru.pelraro.ui.fragments.mailbox

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.my.mail.R

import kotlin.math.abs

import ru.pelraro.ui.ReplyMenuPresenter
import ru.pelraro.ui.ToolbarAnimatorFactory
import ru.pelraro.uikit.animation.ToolBarAnimator

open class BottomLineReplyMenuFragment : BaseReplyMenuFragment(), ReplyMenuPresenter.View {
    /**
     * Lazy, so the action is built only once contentView has been inflated, and the object removed
     * in onStop is the one added in refreshMenu.
     */
    private val animationActionLazy: Lazy<ReplyMenuAnimationAction> = lazy { ReplyMenuAnimationAction(contentView) }
    /**
     * Reply-all is shown only when this flag and isReplyAllAvailable are both true.
     */
    private var replyAllVisible: Boolean = false
    private var replyEnabled: Boolean = false
    private lateinit var contentView: View
    private lateinit var forwardButton: Button
    private lateinit var replyButton: Button
    private lateinit var replyAllButton: Button

    override val isReplyAllAvailable: Boolean
        get() = true

    override val mode: Mode
        get() = Mode.BOTTOM_LINE

    override fun isMenuExpanded(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the layout's root params are not resolved against a
        // container.
        contentView = inflater.inflate(R.layout.bottom_line_reply_menu_fragment, null)
        contentView.alpha = CONTENT_ALPHA
        initButtons(contentView)
        return contentView
    }

    override fun onResume() {
        super.onResume()
        // Applies flags that were set while no view existed, then registers the slide animation.
        showMenu()
        refreshMenu()
    }

    /**
     * Empty, because the three buttons come from the inflated layout and this bar adds no
     * presenter-supplied views.
     */
    override fun addButtonView(menuButtonView: View) {

    }

    override fun setReplyEnabled(enabled: Boolean) {
        replyEnabled = enabled
        showMenu()
    }

    override fun setForwardEnabled(enabled: Boolean) {
        // The flag passed here controls whether the reply-all button is visible, not the forward
        // button.
        replyAllVisible = enabled
        showMenu()
    }

    /**
     * A no-op; the bar is hidden only through setMenuVisibility.
     */
    override fun hideMenu() {}

    override fun setMenuVisibility(visibility: Boolean) {
        // The view is null before onCreateView and after the view is destroyed, so contentView is
        // not touched then.
        if (isViewAvailable) {
            contentView.visibility = if (visibility) View.VISIBLE else View.GONE
        }
    }

    override fun showMenu() {
        if (isViewAvailable) {
            // For example, reply-all available with replyAllVisible false gives GONE, and both
            // true gives VISIBLE.
            val visibility = if (isReplyAllAvailable && replyAllVisible) View.VISIBLE else View.GONE
            replyAllButton.setVisibility(visibility)
            // The container and all three buttons share the single replyEnabled flag.
            contentView.isEnabled = replyEnabled
            forwardButton.setEnabled(replyEnabled)
            replyButton.setEnabled(replyEnabled)
            replyAllButton.setEnabled(replyEnabled)
        }
    }

    override fun refreshMenu() {
        // Requires an attached activity that implements ToolbarAnimatorFactory, because this cast
        // runs before isAdded is checked.
        val factory = activity as ToolbarAnimatorFactory
        if (isAdded && isViewAvailable && factory.toolBarAnimator != null) {
            factory.toolBarAnimator
                    .addSecondaryAction(getReplyMenuAnimationAction())
        }
    }

    override fun onStop() {
        super.onStop()
        // Balances the add in refreshMenu, so each resume registers the action again after a stop.
        val factory = activity as ToolbarAnimatorFactory
        if (isAdded && isViewAvailable && factory.toolBarAnimator != null) {
            factory.toolBarAnimator
                    .removeAction(getReplyMenuAnimationAction())
        }
    }

    private val isViewAvailable: Boolean get() = view != null

    private fun initButtons(view: View) {
        forwardButton = Button(view.findViewById(R.id.forward))
        forwardButton.setTextResource(R.string.mailbox_mailmessage_action_move_forvard)
        forwardButton.setIconResource(R.drawable.ic_bottom_action_forward)
        forwardButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuInterface?.onForwardClicked()
            }
        })

        replyButton = Button(view.findViewById(R.id.reply))
        replyButton.setTextResource(R.string.mailbox_reply_all_to_sender)
        replyButton.setIconResource(R.drawable.ic_bottom_action_reply)
        replyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuInterface?.onReplyClicked()
            }
        })

        replyAllButton = Button(view.findViewById(R.id.reply_all))
        replyAllButton.setTextResource(R.string.mailbox_reply_all_to_all)
        replyAllButton.setIconResource(R.drawable.ic_bottom_action_reply_all)
        replyAllButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuInterface?.onReplyAllClicked()
            }
        })
    }

    private fun getReplyMenuAnimationAction(): ReplyMenuAnimationAction {
        return animationActionLazy.value
    }

    /**
     * Wraps one button layout that holds text and icon children. Visibility, enabled state and
     * clicks apply to the whole layout.
     */
    class Button(private val view: View) {
        private val textView: TextView = view.findViewById(R.id.text)
        private val iconView: ImageView = view.findViewById(R.id.icon)

        fun setTextResource(@StringRes textRes: Int) {
            textView.setText(textRes)
        }

        fun setIconResource(@DrawableRes iconRes: Int) {
            iconView.setImageResource(iconRes)
        }

        fun setVisibility(visibility: Int) {
            view.visibility = visibility
        }

        fun setOnClickListener(onClickListener: View.OnClickListener) {
            view.setOnClickListener(onClickListener)
        }

        fun setEnabled(enabled: Boolean) {
            view.isEnabled = enabled
        }
    }

    /**
     * Show passes start 0 and hide passes the view height, and both use the distance |height - 0|.
     * For a height of 120, show gets (0, 120) and hide gets (120, 120).
     */
    class ReplyMenuAnimationAction(private val contentView: View) : ToolBarAnimator.ViewAction {
        override fun createShowAnimator(animationDuration: Int): Animator {
            return ToolBarAnimator.createSlideAnimator(contentView, getStartY(), getTranslationDistance(),
                    animationDuration.toFloat())
        }

        override fun createHideAnimator(animationDuration: Int): Animator {
            return ToolBarAnimator.createSlideAnimator(contentView, getViewHeight(), getTranslationDistance(),
                    animationDuration.toFloat())
        }

        /**
         * The height is read when each animator is created, so a view that has not been laid out
         * gives 0.
         */
        private fun getTranslationDistance(): Float = abs(getViewHeight() - getStartY())

        private fun getViewHeight(): Float = contentView.height.toFloat()

        private fun getStartY(): Float = 0f
    }

    companion object {
        /**
         * An alpha of 0.96 lets 4% of what lies behind the bar show through.
         */
        private const val CONTENT_ALPHA = 0.96f
    }
}
