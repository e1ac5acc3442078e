/*
 * Defines the contract between the new-email popup's presenter and its view. The view reports
 * readiness, clicks, show requests and cancellations, and the presenter answers by pushing contact
 * lists, opening a new email or closing the popup.
 */
package ru.pelraro.ui.emailpopup

import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail

interface NewEmailPopupPresenter {
    fun onViewReady(shouldShow: Boolean)

    fun onContactClicked(contact: ContactModel, position: Int)
    fun onEmailToMyselfClicked()
    fun onWriteNewEmailClicked()
    fun onShowRequested()

    fun onCancelled(way: CancelWay)

    enum class CancelWay {
        FADE_CLICKED,
        ANCHOR_VIEW_CLICKED,
        BACK_BUTTON_CLICKED,
        ALLOWED_ZONE_CLICKED,
    }

    interface View {
        fun showContacts(contacts: List<ContactModel>, showSender: Boolean)

        fun showContactsWithSelection(
            contacts: List<ContactModel>,
            showSender: Boolean,
            selectAnchor: Boolean
        )

        fun openNewEmail(email: String?, way: WayToOpenNewEmail)
        fun isPopupShown(): Boolean
        fun closePopup()
    }
}
