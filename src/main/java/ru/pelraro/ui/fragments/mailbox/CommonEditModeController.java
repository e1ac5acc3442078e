/*
 * Edit-mode controller for a mail list. It builds an editor factory from the selected item ids and
 * logs a CommonList_Action analytics event before each bulk action (not spam, spam, archive, mark,
 * move, trash, delete) is passed on to the parent controller. The selected ids are sorted through
 * the fragment's adapter into meta threads, single mails and threads, and the folder ids and
 * newsletter flag of the selected MailItems feed the operation context. The remaining overrides
 * supply the edit-mode menu, the undo text provider and the toolbar action ids.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.MailsOperationCountEvaluator;

public class CommonEditModeController extends EditModeController {

    protected CommonEditModeController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    @Override
    protected EditorFactory createEditorFactory(String[] ids) {
        List<String> idsList = Arrays.asList(ids);
        List<MetaThread> metaThreads = getFragment().getAdapter().filterItemsOfType(MetaThread.class, idsList);
        List<String> mails = getFragment().getAdapter().getIdsOfType(MailMessage.class, idsList);
        List<String> threadsIds = getThreadIds(idsList);
        List<MailBoxFolder> currentFolders = getFragment().getCurrentFolders();
        return new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(getFolderIds(idsList), hasNewsletter(idsList)), mails, threadsIds, metaThreads, currentFolders);
    }

    /**
     * Maps each selected thread representation to the id of its mail thread, in the order the
     * adapter returns them.
     */
    private List<String> getThreadIds(List<String> idsList) {
        List<String> out = new ArrayList<>();
        List<MailThreadRepresentation> threads = getFragment().getAdapter().filterItemsOfType(MailThreadRepresentation.class, idsList);
        for (MailThreadRepresentation r : threads) {
            out.add(r.getMailThread().getId());
        }
        return out;
    }

    /**
     * Collects the folder id of every selected MailItem, one entry per item, so repeated folders
     * appear more than once. The list is then unboxed into the long[] the operation context takes,
     * and no matches give an empty array.
     */
    private long[] getFolderIds(List<String> idsList) {
        List<Long> out = new ArrayList<>();
        for (MailItem r : getFragment().getAdapter().filterItemsOfType(MailItem.class, idsList)) {
            out.add(r.getFolderId());
        }
        long [] ids = new long[out.size()];
        for (int i =0;  i <out.size(); i++){
                    ids[i] =out.get(i);
        }
        return ids;
    }

    /**
     * Becomes true at the first selected MailItem that is a newsletter and stops looping there; an
     * empty selection gives false.
     */
    private boolean hasNewsletter(List<String>  idsList) {
        boolean hasNewsletter = false;
        for (MailItem r : getFragment().getAdapter().filterItemsOfType(MailItem.class, idsList)) {
            hasNewsletter = r.isNewsletter();
            if (hasNewsletter) {
                break;
            }
        }
        return hasNewsletter;
    }

    @Analytics
    @Override
    protected void markNotSpamSelected() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkNotSpam"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        String count = evaluator.evaluate(getSelectedItemsCount());
        params.put("CountBucket", String.valueOf(count));
        boolean isCountUserble = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !isCountUserble) {
            AnalyticsLogger.getEventLogger(context).logEvent("CommonList_Action", params);
        }
        super.markNotSpamSelected();
    }

    @Analytics
    @Override
    protected void markSpamSelected() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkSpam"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        String count = evaluator.evaluate(getSelectedItemsCount());
        params.put("CountBucket", String.valueOf(count));
        boolean isCountUserble = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !isCountUserble) {
            AnalyticsLogger.getEventLogger(context).logEvent("CommonList_Action", params);
        }
        super.markSpamSelected();
    }


    @Analytics
    @Override
    protected void archiveSelected() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Archive"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        String count = evaluator.evaluate(getSelectedItemsCount());
        params.put("CountBucket", String.valueOf(count));
        boolean isCountUserble = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !isCountUserble) {
            AnalyticsLogger.getEventLogger(context).logEvent("CommonList_Action", params);
        }
        super.archiveSelected();
    }

    @Override
    @Analytics
    void applyMark(@Analytics.Param MarkOperation operation, @Analytics.Param EditorFactory subOperations) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        params.put("Action", String.valueOf(operation.getNameForLogger()));
        params.put("Count", String.valueOf(subOperations.getCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("CommonList_Action", params);
        }
        super.applyMark(operation, subOperations);
    }

    @Analytics
    @Override
    protected void moveToFolderSelected() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Move"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        String count = evaluator.evaluate(getSelectedItemsCount());
        params.put("CountBucket", String.valueOf(count));
        boolean isCountUserble = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !isCountUserble) {
            AnalyticsLogger.getEventLogger(context).logEvent("CommonList_Action", params);
        }
        super.moveToFolderSelected();
    }

    @Analytics
    @Override
    protected void moveToTrashSelected() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MoveToBin"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        String count = evaluator.evaluate(getSelectedItemsCount());
        params.put("CountBucket", String.valueOf(count));
        boolean isCountUserble = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !isCountUserble) {
            AnalyticsLogger.getEventLogger(context).logEvent("CommonList_Action", params);
        }
        super.moveToTrashSelected();
    }

    @Analytics
    @Override
    protected void removeFromTrashSelected() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Delete"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        String count = evaluator.evaluate(getSelectedItemsCount());
        params.put("CountBucket", String.valueOf(count));
        boolean isCountUserble = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !isCountUserble) {
            AnalyticsLogger.getEventLogger(context).logEvent("CommonList_Action", params);
        }
        super.removeFromTrashSelected();
    }

    @Override
    protected int getMenuResId() {
        return toolbarConfiguration.getMailsEditModeMenu();
    }

    @Override
    protected UndoStringProvider createUndoStringProvider(int itemsSelectedCount) {
        return new MailsUndoStringProvider(itemsSelectedCount);
    }

    @Override
    protected boolean supportsMetaThreads() {
        return true;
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
