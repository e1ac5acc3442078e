/*
 * Callback contract for a single notification that an access event occurred.
 */
package ru.pelraro.ui.fragments.mailbox;

public interface AccessEventReceiver {
	void onAccessEvent();
}
