/*
 * Sits between a host view and the account-label presenter. It creates the presenter through the
 * factory, with its lifecycle and error collaborators, and forwards calls in both directions:
 * chooser-shown events go to the presenter, and label data goes back to the host view.
 */
package ru.pelraro.ui.account.label

import ru.pelraro.accessevent.AccessProcessorState
import ru.pelraro.accessevent.Lifecycle
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.ui.fragments.mailbox.PresenterFactory

class AccountLabelView(
    private val root: AccountLabelPresenter.View,
    presenterFactory: PresenterFactory,
    lifecycle: Lifecycle,
    accessProcessorState: AccessProcessorState,
    errorDelegate: AccessibilityErrorDelegate
) : AccountLabelPresenter.View {

    /**
     * The presenter is built in a property initializer with this passed as its view, after root is
     * already assigned. Callbacks into showAccountLabel can therefore reach root safely.
     */
    private val presenter: AccountLabelPresenter = presenterFactory.createAccountLabelPresenter(
        this, lifecycle,
        accessProcessorState, errorDelegate
    )

    fun onChooserShown() {
        presenter.onChooserShown()
    }

    override fun showAccountLabel(login: String, userName: String?, subTitle: String?) {
        root.showAccountLabel(login, userName, subTitle)
    }
}
