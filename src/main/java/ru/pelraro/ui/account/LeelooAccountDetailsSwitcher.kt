/*
 * Shows an account's login and full name in a two-child ViewSwitcher. New values are written into
 * the hidden child before switching to it, so the change animates. A detail equal to the current
 * one is ignored.
 */
package ru.pelraro.ui.account

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import com.my.mail.R

class LeelooAccountDetailsSwitcher : ViewSwitcher {
    private var currentDetail: AccountDetail? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun updateAccount(login: String, fullName: String) {
        val newDetail = AccountDetail(login, fullName)
        if (currentDetail == newDetail) {
            return
        }
        currentDetail = newDetail
        val nextView = this.nextView
        val name = nextView.findViewById<TextView>(R.id.current_account_name)
        val email = nextView.findViewById<TextView>(R.id.current_account_login)
        email.text = login
        name.text = fullName
        // An empty full name hides the name row, so only the login shows.
        name.visibility = if (fullName.isEmpty()) View.GONE else View.VISIBLE
        showNext()
    }
}
