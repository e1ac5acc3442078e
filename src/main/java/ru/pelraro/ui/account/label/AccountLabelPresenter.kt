/*
 * Contract between the account-label presenter and the view that shows the current account.
 */
package ru.pelraro.ui.account.label

interface AccountLabelPresenter {
    fun onChooserShown()

    interface View {
        fun showAccountLabel(login: String, userName: String?, subTitle: String?)
    }
}
