/*
 * Holds the account list and the active login and binds each row through AccountHolder. The corner
 * mark shows on the row of the active login, the avatar is loaded by login through
 * ImageLoaderRepository, and clicks go to the composite listener. Item and avatar layout params
 * are set by AccountsLayoutParamsCalculator, which receives this adapter, whenever a holder is
 * created. updateAccounts either dispatches a diff or rebinds every row.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.my.mail.R
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.utils.Locator

/**
 * Horizontal carousel of the account avatars: the active account carries the corner mark, a tap
 * selects an account and a long tap copies its login. The avatar size follows the number of
 * accounts, so a few accounts show large avatars and many show small ones.
 */
open class AccountsAdapter(
    protected val context: Context,
    private val itemClickListener: OnItemClickListenerComposite<MailboxProfile>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterDataResolver<ProfileWrapper>, AdapterWrapped {

    /**
     * The shown accounts; empty until the first update.
     */
    var accounts: List<ProfileWrapper>? = emptyList()
        /**
         * Only this class and its subclasses can replace the list; readers go through accountList.
         */
        protected set

    /**
     * Reads a null list as empty, so counts and lookups never see null.
     */
    val accountList: List<ProfileWrapper>
        get() = accounts ?: emptyList()

    private var currentActiveLogin: String? = null
    /**
     * Given this adapter, which implements both AdapterDataResolver and AdapterWrapped.
     */
    private val layoutParamsCalculator = AccountsLayoutParamsCalculator(this, context)

    open val layoutResId: Int
        get() = R.layout.leeloo_account_horizontal_list_item

    fun getActiveLogin(): String? = currentActiveLogin

    fun setActiveLogin(activeLogin: String?) {
        currentActiveLogin = activeLogin
    }

    /**
     * Position of the active account, -1 when it is not shown.
     */
    fun getActiveIndex(): Int = accountList.indexOfFirst { it.login == currentActiveLogin }

    /**
     * Replaces the accounts; viewWidth is the width the carousel has. When only the accounts' data
     * changed the items are updated one by one, otherwise the list is rebuilt (the avatar size
     * depends on the number of accounts).
     */
    open fun updateAccounts(newAccounts: List<ProfileWrapper>, activeLogin: String?, avatarSize: Int) {
        // The old list is taken before the fields are overwritten; the diff callback gets the old
        // and new lists and the old and new active logins.
        val oldAccounts = accounts ?: emptyList()
        val diffCallback = ProfileDiffCallback(oldAccounts, currentActiveLogin, newAccounts, activeLogin)
        currentActiveLogin = activeLogin
        accounts = newAccounts
        // The incremental path needs a previous list and a passing hasSameSize check; the first
        // fill from empty always takes notifyDataSetChanged, which rebinds every row.
        if (oldAccounts.isNotEmpty() && diffCallback.hasSameSize()) {
            // detectMoves is false, so reordered accounts are reported as removals and insertions,
            // not as moves.
            DiffUtil.calculateDiff(diffCallback, false).dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getProfileCount(): Int = accountList.size

    override fun getItemCount(): Int = accountList.size

    override fun getItemViewType(position: Int): Int = ITEM_TYPE_ACCOUNT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        val holder = AccountHolder(view)
        // Sizing happens only when a holder is created, not on bind, so a recycled holder keeps
        // the size it was given then.
        applyLayoutParams(parent.layoutParams, view.layoutParams, holder)
        return holder
    }

    /**
     * Sizes the item and its avatar for the current number of accounts.
     */
    open fun applyLayoutParams(
        parentLayoutParams: ViewGroup.LayoutParams?,
        itemLayoutParams: ViewGroup.LayoutParams?,
        convertView: AccountHolder
    ) {
        val avatarLayoutParams = convertView.avatarLayout?.layoutParams
        // listOfNotNull drops missing item or avatar params, so the calculator only ever receives
        // non-null params.
        listOfNotNull(itemLayoutParams, avatarLayoutParams).forEach {
            layoutParamsCalculator.applyLayoutParams(it)
        }
        // Assigned back so each view takes up the edited params and lays itself out again.
        convertView.itemView.layoutParams = itemLayoutParams
        convertView.avatarLayout?.layoutParams = avatarLayoutParams
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wrapper = getWrapperAt(holder, position)
        val itemView = holder.itemView
        // The tags let code that holds only the view, such as the click callbacks that receive it,
        // read the login and the name.
        itemView.setTag(R.id.tag_account_login, wrapper.login)
        itemView.setTag(R.id.tag_account_name, wrapper.fullName)
        if (holder is AccountHolder) {
            // Only an AccountHolder is bound; any other holder a subclass creates gets the tags
            // and the clicks but no avatar or mark.
            holder.bind(wrapper, wrapper.login == currentActiveLogin)
        }
        // The listeners are set on every bind, so a recycled view reports the profile now at its
        // position, not the one it first showed.
        itemView.setOnClickListener { itemClickListener.onAccountSelected(wrapper.profile, it) }
        itemView.setOnLongClickListener {
            itemClickListener.onCopyLoginClicked(wrapper.profile, it)
            // Returning true consumes the long press, so it is not also handled as a click.
            true
        }
    }

    /**
     * Open so a subclass can map positions differently; here it is a direct index, which throws
     * for a position past the end of the list.
     */
    open fun getWrapperAt(holder: RecyclerView.ViewHolder, position: Int): ProfileWrapper = accountList[position]

    open class AccountHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarLayout: View? = view.findViewById(R.id.account_ava_layout)
        val avatar: ImageView? = view.findViewById(R.id.account_avatar)
        val selectedCorner: View? = view.findViewById(R.id.selected_account_corner)

        fun bind(wrapper: ProfileWrapper, active: Boolean) {
            // INVISIBLE rather than GONE keeps the corner's space, so the row does not shift when
            // the active account changes.
            selectedCorner?.visibility = if (active) View.VISIBLE else View.INVISIBLE
            // An item standing for no account shows no avatar.
            avatar?.let { imageView ->
                if (wrapper.isEmptyProfile) {
                    imageView.setImageDrawable(null)
                } else {
                    // The full name is passed to the loader along with the login; what is shown
                    // when there is no picture is up to the loader.
                    Locator.locate(imageView.context, ImageLoaderRepository::class.java)
                        .getSafeAvatarLoader(wrapper.login)
                        .loadAvatar(imageView, wrapper.fullName, imageView.context)
                }
            }
        }
    }

    private companion object {
        const val ITEM_TYPE_ACCOUNT = 0
    }
}
