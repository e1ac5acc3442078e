/*
 * Handles access events for command-complete dialogs. When a PIN, auth or data-manager check
 * fails, the inherited handling runs first and then the owning dialog is dismissed with state loss
 * allowed, so the dialog goes away after the denied command.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;

abstract class FilterDialogFragmentAccessEvent<T extends BaseCommandCompleteDialog, C> extends FragmentAccessEvent<T, C> {
    protected FilterDialogFragmentAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack owner) {
        super.onPinAccessDenied(owner);
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack owner, MailboxProfile profile) {
        super.onAuthAccessDenied(owner, profile);
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack owner, DataManager dm) {
        super.onDataManagerNotReady(owner, dm);
        getOwnerOrThrow().dismissAllowingStateLoss();
    }

    @Override
    public boolean onCancelled() {
        final BaseCommandCompleteDialog owner = getOwner();
        if (owner != null) {
            owner.dismissAllowingStateLoss();
        }
        return true;
    }
}
