/*
 * Gives callers the MailViewFragment currently shown, or null when there is none.
 */
package ru.pelraro.ui;

import androidx.annotation.Nullable;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

public interface CurrentMailViewFragmentInterface {

	@Nullable
	MailViewFragment getMailViewFragment();

}
