/*
 * A callback pair for a mailbox profile being selected or deselected.
 */
package ru.pelraro.ui;

import ru.pelraro.data.entities.MailboxProfile;

public interface AccountSelectionListener {

    void onAccountSelected(MailboxProfile profile);
    void onAccountDeselected(MailboxProfile profile);
}
