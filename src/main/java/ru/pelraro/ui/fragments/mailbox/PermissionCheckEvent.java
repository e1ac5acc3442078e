/*
 * Access event for fragments that checks one permission against the current mailbox when run.
 * access() fetches the owning fragment and the data manager, builds a MailboxAccessChecker from
 * the fragment's activity, the current mailbox and the data manager, and asks it to check the
 * permission given at construction.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.fragment.app.Fragment;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.MailboxAccessChecker;

public abstract class PermissionCheckEvent<T extends AbstractAccessFragment, C>
        extends FragmentAccessEvent<T, C> {
    private static final long serialVersionUID = -1570792137325310619L;

    private final Permission mPermission;

    protected PermissionCheckEvent(T owner, Permission permission) {
        super(owner);
        mPermission = permission;
    }

    @Override
    public void access(AccessCallBackHolder accessDelegate) throws AccessibilityException {
        final Fragment owner = getOwnerOrThrow();
        final CommonDataManager dataManager = getDataManagerOrThrow();
        // A fresh checker is built on every call, so it always checks the mailbox that is current
        // at that moment.
        MailboxAccessChecker accessChecker = new MailboxAccessChecker(owner.getActivity(), dataManager.getCurrentMailbox(), dataManager);
        accessChecker.checkPermissions(mPermission);
    }

}
