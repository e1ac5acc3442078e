/*
 * Shows mailbox profiles in a horizontal list whose first slot is an add-account button, and can
 * make that list appear endless. updateAccounts puts an empty ProfileWrapper in front as the
 * button's slot. It then either dispatches a DiffUtil diff or recomputes plusButtonVisible and
 * refreshes the whole list. While plusButtonVisible is set, the item count becomes
 * Integer.MAX_VALUE. Every position is then folded back into the list by modulo, so view type,
 * binding and wrapper lookup agree on what a position shows.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.my.mail.R
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.design.DesignManager

open class LeelooAccountsAdapter(context: Context,
                                 private val designManager: DesignManager,
                                 profileItemClickListener: OnItemClickListenerComposite<MailboxProfile>,
                                 val addAccountListener: AddAccountListener)
    : AccountsAdapter(context, profileItemClickListener) {
    var plusButtonVisible: Boolean = false
        private set
    /**
     * Pixel size of one active avatar. Inside updateAccounts the avatarSize parameter shadows it,
     * hence the explicit this.
     */
    private val avatarSize: Int = context.resources.getDimensionPixelSize(R.dimen.leeloo_account_avatar_size_active)

    override fun updateAccounts(newAccounts: List<ProfileWrapper>, activeLogin: String?, avatarSize: Int) {
        // The list must already be set, because a null list throws here.
        val oldAccounts = accounts?: throw NullPointerException()
        val wrappedAccounts = listOf(ProfileWrapper.empty()) + newAccounts
        // The old login is read before setActiveLogin replaces it; reversing the order would hand
        // the callback the new login twice.
        val diffCallback = ProfileDiffCallback(oldAccounts, getActiveLogin(), wrappedAccounts, activeLogin)
        setActiveLogin(activeLogin)
        accounts = wrappedAccounts
        if (diffCallback.hasSameSize()) {
            DiffUtil.calculateDiff(diffCallback, false).dispatchUpdatesTo(this)
        } else {
            // Recomputed only when the size changes. Example: this.avatarSize 100 and 4 accounts
            // give 400 - 150 = 250; an avatarSize argument of 400 gives 200, and 250 > 200 turns
            // looping on.
            plusButtonVisible = designManager.isLeelooEnabled() && newAccounts.size * this.avatarSize - this.avatarSize * 1.5 > avatarSize / 2
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return if (plusButtonVisible) {
            Integer.MAX_VALUE
        } else {
            super.getItemCount()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        if (itemType != ITEM_TYPE_ADD_ACCOUNT) {
            val accounts = accounts?: throw NullPointerException()
            // Folds the position into range; with 3 items, position 7 binds item 1.
            super.onBindViewHolder(holder, position % accounts.size)
        } else {
            // The button has no profile, so it gets fixed tag values in place of a login and a
            // name.
            holder.itemView.setTag(R.id.tag_account_login, "plus_button_tag")
            holder.itemView.setTag(R.id.tag_account_name, "plus_button_tag")
        }
    }

    override fun getWrapperAt(holder: RecyclerView.ViewHolder, position: Int): ProfileWrapper {
        val accounts = accounts?: throw NullPointerException()
        return accounts[position % accounts.size]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType != ITEM_TYPE_ADD_ACCOUNT) {
            super.onCreateViewHolder(parent, viewType)
        } else {
            createAddAccountHolder(parent, parent.context)
        }
    }

    private fun createAddAccountHolder(parent: ViewGroup, context: Context): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.leeloo_add_account_item, parent, false)
        return AddAccountHolder(root)
    }

    override fun getItemViewType(position: Int): Int {
        val accounts = accounts?: throw NullPointerException()
        // Once updateAccounts has run, the list holds at least the empty wrapper, so the divisor
        // is never zero.
        val normalizedPosition = position % accounts.size
        // Every multiple of the list size lands on slot 0 and shows the button; with 3 items that
        // is positions 0, 3 and 6.
        return if (normalizedPosition == 0) ITEM_TYPE_ADD_ACCOUNT else super.getItemViewType(normalizedPosition)
    }

    override fun applyLayoutParams(parentLayoutParams: ViewGroup.LayoutParams?, itemLayoutParams: ViewGroup.LayoutParams?, convertView: AccountHolder) {
        // Items keep the layout params they were inflated with
    }

    override val layoutResId: Int
        get() = R.layout.leeloo_account_horizontal_list_item

    interface AddAccountListener {
        fun onAddAccountClick()
    }

    inner class AddAccountHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // An inner class, so the click reaches this adapter's addAccountListener.
            view.findViewById<View>(R.id.add_account_container).setOnClickListener { addAccountListener.onAddAccountClick() }
        }
    }

    companion object {
        private const val ITEM_TYPE_ADD_ACCOUNT = 42
    }
}
