/*
 * Drives edit mode for a thread list: selected adapter items are turned into thread ids for the
 * editor factory, the toolbar uses thread-specific menu item ids, and undo text comes from a
 * thread provider. Each bulk action override calls the parent first and then logs a
 * ThreadListEdit_Action event with Action, Count and CountBucket. That event is skipped for a
 * DummyContext or when the count evaluator's shouldLog returns true. Meta-threads are reported as
 * supported, and the two-argument constructor lets a subclass supply its own dialog factory, as
 * the thread header controller does.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.impl.MailsOperationCountEvaluator;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;

public class EditModeThreadsController extends EditModeController {

    protected EditModeThreadsController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    protected EditModeThreadsController(MailsAbstractFragment fragment, MoveCompleteDialogAbstractFactory dialogFactory) {
        super(fragment, dialogFactory);
    }

    @Override
    protected EditorFactory createEditorFactory(String[] ids) {
        // Becomes true once any selected thread is a newsletter and is passed to the operation
        // context, so a single newsletter among many selections flags the whole operation.
        boolean hasNewsletter = false;
        // The output holds one thread id per selected id, in the same order; an empty selection
        // yields an empty array and leaves hasNewsletter false.
        String[] threadsIds = new String[ids.length];
        for (int index = 0; index < ids.length; index++) {
            String id = ids[index];
            // Each selected id is looked up in the adapter as a MailThreadRepresentation, and the
            // id handed to the editor is the underlying thread's id, not the adapter item id.
            MailThreadRepresentation representation = getFragment().getAdapter().findItem(MailThreadRepresentation.class, id);
            threadsIds[index] = representation.getMailThread().getId();
            // The !hasNewsletter test only skips isNewsletter calls once a newsletter has been
            // found; for ids a, b and c with only b a newsletter, the flag turns true at b and c
            // is never asked.
            if (!hasNewsletter && representation.isNewsletter()) {
                hasNewsletter = true;
            }
        }
        return new EditorFactory.ThreadEditorFactory(threadsIds, new EditOperationContextImpl(hasNewsletter));
    }

    @Override
    protected boolean supportsMetaThreads() {
        return true;
    }

    /**
     * The menu resource comes from the toolbar configuration, while the item ids below are fixed
     * thread-toolbar ids. Both must match the same menu layout.
     */
    @Override
    protected int getMenuResId() {
        return toolbarConfiguration.getThreadsEditModeMenu();
    }

    /**
     * Public, unlike the other id getters, which are protected; all of them return thread toolbar
     * ids, with separate main and sub ids for flag, unflag, read and unread.
     */
    @Override
    public int getUnflagId() {
        return com.my.mail.R.id.toolbar_thread_action_unflag;
    }

    @Override
    protected int getSubUnflagId() {
        return com.my.mail.R.id.toolbar_thread_sub_action_unflag;
    }

    @Override
    protected int getFlagId() {
        return com.my.mail.R.id.toolbar_thread_action_flag;
    }

    @Override
    protected int getSubFlagId() {
        return com.my.mail.R.id.toolbar_thread_sub_action_flag;
    }

    @Override
    protected int getUnreadId() {
        return com.my.mail.R.id.toolbar_thread_action_unread;
    }

    @Override
    protected int getSubUnreadId() {
        return com.my.mail.R.id.toolbar_thread_sub_action_unread;
    }

    @Override
    protected int getReadId() {
        return com.my.mail.R.id.toolbar_thread_action_read;
    }

    @Override
    protected int getSubReadId() {
        return com.my.mail.R.id.toolbar_thread_sub_action_read;
    }

    @Override
    protected int getArchiveId() {
        return com.my.mail.R.id.toolbar_thread_action_archive;
    }

    @Override
    protected int getDeleteId() {
        return com.my.mail.R.id.toolbar_thread_action_delete;
    }

    @Override
    protected int getUnspamId() {
        return com.my.mail.R.id.toolbar_thread_action_unspam;
    }

    @Override
    protected int getSpamId() {
        return com.my.mail.R.id.toolbar_thread_action_spam;
    }

    @Override
    protected int getMoveId() {
        return com.my.mail.R.id.toolbar_thread_action_move;
    }

    @Override
    protected UndoStringProvider createUndoStringProvider(int moveCount) {
        // Builds ThreadsUndoStringProvider from moveCount as this controller's source of undo
        // text.
        return new ThreadsUndoStringProvider(moveCount);
    }

    @Analytics
    @Override
    protected void markNotSpamSelected() {
        // The parent performs the action before the event is built, so the logged count is read
        // once the action has returned.
        super.markNotSpamSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Parameters are Action, Count and CountBucket in insertion order; unlike the regular mail
        // list there is no metathread entry, even though meta-threads are supported.
        params.put("Action", String.valueOf("MarkNotSpam"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        // Each call creates its own evaluator, so the bucket and shouldLog belong to this action
        // only; with 2 threads selected and shouldLog false, the event carries Count "2".
        final boolean shouldLogByCount = evaluator.shouldLog();
        // A DummyContext never logs; otherwise logging happens only when shouldLog is false.
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ThreadListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    protected void markSpamSelected() {
        super.markSpamSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkSpam"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ThreadListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    protected void archiveSelected() {
        super.archiveSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Archive"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ThreadListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    void applyMark(@Analytics.Param MarkOperation markOperation, @Analytics.Param EditorFactory editorFactory) {
        super.applyMark(markOperation, editorFactory);
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        // The bucket and the log gate use the selection count, while Count below comes from the
        // editor factory, so the two values can describe different totals.
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        // Action is taken from the mark operation rather than a fixed literal, so every kind of
        // mark is logged through this one override.
        params.put("Action", String.valueOf(markOperation.getNameForLogger()));
        params.put("Count", String.valueOf(editorFactory.getCount()));
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ThreadListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    protected void moveToFolderSelected() {
        super.moveToFolderSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Folder moves log Move, trash moves MoveToBin and removal from trash Delete, all under
        // the same event name.
        params.put("Action", String.valueOf("Move"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        final MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ThreadListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    protected void moveToTrashSelected() {
        super.moveToTrashSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MoveToBin"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ThreadListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    protected void removeFromTrashSelected() {
        super.removeFromTrashSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Delete"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ThreadListEdit_Action", params);
        }
    }
}
