/*
 * Supplies the mail-list half of edit mode. `createEditorFactory` maps each selected adapter id to
 * its `MailMessage` id and folder id, and notes whether any selected item is a newsletter. It
 * packs these, together with the fragment's current folders and the `inThread` flag, into a
 * `MailsEditorFactory`. It also supplies the menu resource from the toolbar configuration,
 * count-aware undo strings and a fixed set of toolbar item ids.
 */
package ru.pelraro.ui.fragments.mailbox;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;

public abstract class EditModeMailsController extends EditModeController {

    /**
     * Read each time a factory is built, so `setInThread` affects only operations started after
     * it.
     */
    private boolean inThread;

    protected EditModeMailsController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    protected EditModeMailsController(MailsAbstractFragment fragment,
            MoveCompleteDialogAbstractFactory moveCompleteDialogFactory) {
        super(fragment, moveCompleteDialogFactory);
    }

    public void setInThread(boolean inThread) {
        this.inThread = inThread;
    }

    @Override
    protected EditorFactory createEditorFactory(String[] ids) {
        final List<MailBoxFolder> folders = getFragment().getCurrentFolders();
        return new EditorFactory.MailsEditorFactory(getMessageIds(ids), folders,
                new EditOperationContextImpl(getFolderIds(ids), hasNewsletters(ids), inThread));
    }

    /**
     * The output is aligned index by index with the input, for example `["a","b"]` maps to the
     * message ids of a and b in that order. Each id must resolve to a `MailMessage`, because
     * `getId` is called on the lookup result directly.
     */
    private String[] getMessageIds(String[] ids) {
        final String[] messageIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            messageIds[i] = getFragment().getAdapter().findItem(MailMessage.class, id).getId();
        }
        return messageIds;
    }

    /**
     * Aligned with `getMessageIds`, so index i in both arrays describes the same selected item.
     */
    private long[] getFolderIds(String[] ids) {
        final long[] foldersIds = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            foldersIds[i] = getFragment().getAdapter().findItem(MailItem.class, ids[i]).getFolderId();
        }
        return foldersIds;
    }

    /**
     * Ids the adapter cannot resolve are skipped; the first newsletter found returns true.
     */
    private boolean hasNewsletters(String[] ids) {
        final BaseMailMessagesAdapter<?, ?> adapter = getFragment().getAdapter();
        for (String id : ids) {
            MailItem mailItem = adapter.findItem(MailItem.class,id);
            if (mailItem != null && mailItem.isNewsletter()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getMenuResId() {
        return toolbarConfiguration.getMailsEditModeMenu();
    }

    /**
     * Unlike the base class, passes the selection count through to the undo provider.
     */
    @Override
    protected UndoStringProvider createUndoStringProvider(int countOfSelected) {
        return new MailsUndoStringProvider(countOfSelected);
    }

    @Override
    protected int getSubUnflagId() {
        return R.id.toolbar_sub_action_unflag;
    }

    @Override
    protected int getSubFlagId() {
        return R.id.toolbar_sub_action_flag;
    }

    @Override
    protected int getSubUnreadId() {
        return R.id.toolbar_sub_action_unread;
    }

    @Override
    protected int getSubReadId() {
        return R.id.toolbar_sub_action_read;
    }

    @Override
    protected int getUnflagId() {
        return R.id.toolbar_action_unflag;
    }

    @Override
    protected int getFlagId() {
        return R.id.toolbar_action_flag;
    }

    @Override
    protected int getUnreadId() {
        return R.id.toolbar_action_unread;
    }

    @Override
    protected int getReadId() {
        return R.id.toolbar_action_read;
    }

    @Override
    protected int getArchiveId() {
        return R.id.toolbar_action_archive;
    }

    @Override
    protected int getDeleteId() {
        return R.id.toolbar_action_delete;
    }

    @Override
    protected int getUnspamId() {
        return R.id.toolbar_action_unspam;
    }

    @Override
    protected int getSpamId() {
        return R.id.toolbar_action_spam;
    }

    @Override
    protected int getMoveId() {
        return R.id.toolbar_action_move;
    }
}
