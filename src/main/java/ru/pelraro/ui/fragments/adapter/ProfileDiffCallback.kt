/*
 * Feeds DiffUtil two snapshots of the account list and of the active login. Identity is the login
 * alone. Equal content needs ProfileWrapper's equals to hold and the active state to stay the
 * same, so switching the active account marks both the old and the new active item changed while
 * the others stay put.
 */
package ru.pelraro.ui.fragments.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares two states of the accounts carousel. Items are the same account when their logins
 * match; an item's content also changes when it becomes or stops being the active account.
 */
class ProfileDiffCallback(
    private val oldAccounts: List<ProfileWrapper>,
    private val oldActiveLogin: String?,
    private val newAccounts: List<ProfileWrapper>,
    private val newActiveLogin: String?
) : DiffUtil.Callback() {

    /**
     * Same number of accounts: the change can be dispatched item by item.
     */
    fun hasSameSize(): Boolean = oldAccounts.size == newAccounts.size

    override fun getOldListSize(): Int = oldAccounts.size

    override fun getNewListSize(): Int = newAccounts.size

    /**
     * Two wrappers with the same login, including two null logins, count as one account.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldAccounts[oldItemPosition].login == newAccounts[newItemPosition].login

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldAccounts[oldItemPosition]
        val newItem = newAccounts[newItemPosition]
        return oldItem == newItem && isActive(oldItem, oldActiveLogin) == isActive(newItem, newActiveLogin)
    }

    /**
     * An empty profile is never active, even when its login equals the active login, for example
     * both null.
     */
    private fun isActive(item: ProfileWrapper, activeLogin: String?): Boolean =
        !item.isEmptyProfile && item.login == activeLogin
}
