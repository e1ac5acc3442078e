/*
 * Logs bulk edit actions on selected mails in search results under the event
 * SearchResultsListEdit_Action, after the parent controller has performed each action. Each
 * override first calls super and only then reads the selection count, so the logged count is the
 * value after the action returned. The map it builds holds Action, Count and CountBucket, with no
 * metathread entry. Logging is skipped for a DummyContext and whenever the count evaluator's
 * shouldLog returns true, applyMark included. Meta-threads are reported as unsupported.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.impl.MailsOperationCountEvaluator;

public class EditModeMailsSearchController extends EditModeMailsController {

    protected EditModeMailsSearchController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    @Analytics
    @Override
    protected void markNotSpamSelected() {
        // Acting first and logging second is the reverse of the regular controller's order; if
        // super throws, no event is logged.
        super.markNotSpamSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkNotSpam"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        // The bucket and the shouldLog decision come from one evaluator created for this call, so
        // no state carries over between actions.
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        // Only a non-dummy context with shouldLog false sends the event; a DummyContext suppresses
        // it regardless of the count.
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("SearchResultsListEdit_Action", params);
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
                    .logEvent("SearchResultsListEdit_Action", params);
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
                    .logEvent("SearchResultsListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    void applyMark(@Analytics.Param MarkOperation markOperation, @Analytics.Param EditorFactory editorFactory) {
        super.applyMark(markOperation, editorFactory);
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Count and CountBucket come from different sources here: the bucket and the shouldLog
        // gate use the selection count, while Count uses the editor factory's count; with three
        // items in the factory and an empty selection, Count is "3" next to the bucket for zero.
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        // The action name varies with the mark operation, and because CountBucket is put first,
        // this map's order differs from the other overrides.
        params.put("Action", String.valueOf(markOperation.getNameForLogger()));
        params.put("Count", String.valueOf(editorFactory.getCount()));
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("SearchResultsListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    protected void moveToFolderSelected() {
        super.moveToFolderSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // A move to another folder is logged as Move; the evaluator is declared final here but
        // behaves as in the other overrides.
        params.put("Action", String.valueOf("Move"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        final MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("SearchResultsListEdit_Action", params);
        }
    }

    @Analytics
    @Override
    protected void moveToTrashSelected() {
        super.moveToTrashSelected();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // MoveToBin and Delete keep moving into trash apart from removing out of trash under the
        // same event name.
        params.put("Action", String.valueOf("MoveToBin"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("SearchResultsListEdit_Action", params);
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
                    .logEvent("SearchResultsListEdit_Action", params);
        }
    }


    /**
     * Returns false, in contrast to the regular and thread controllers; none of this class's
     * events carry a metathread parameter either.
     */
    @Override
    protected boolean supportsMetaThreads() {
        return false;
    }
}
