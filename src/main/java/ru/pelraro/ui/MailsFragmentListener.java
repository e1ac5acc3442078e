/*
 * Declares callbacks for message events, list resets, mail updates and reaching the scroll end,
 * plus queries for a top offset, swipe permission and an arrow navigation icon.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

public interface MailsFragmentListener {
	void onMessageEvent(MailViewFragment.GetMessageEvent event);
	void onListReset();
	int getListTopOffset();
	void onMailsUpdated();
	boolean canSwipe();
	void onScrollEnd();
	boolean useArrowAsNavIcon();
}
