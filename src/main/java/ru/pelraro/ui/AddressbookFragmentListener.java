/*
 * Callbacks from the address book fragment for a chosen contact or the email-to-myself action.
 */
package ru.pelraro.ui;

import ru.pelraro.data.contact.Contact;

public interface AddressbookFragmentListener {
	void onContactChosen(Contact chosenContact);

	void onEmailToMyselfClicked();
}
