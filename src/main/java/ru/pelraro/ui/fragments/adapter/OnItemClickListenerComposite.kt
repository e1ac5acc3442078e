/*
 * Generic callback with two events for one item; each carries the nullable item and the nullable
 * view that was touched.
 */
package ru.pelraro.ui.fragments.adapter

import android.view.View

/**
 * Listener of the accounts carousel: a tap on an item selects its account, a long tap copies its
 * login. The item is null for an item that carries no account.
 */
interface OnItemClickListenerComposite<T> {

    fun onAccountSelected(item: T?, container: View?)

    fun onCopyLoginClicked(profile: T?, view: View?)
}
