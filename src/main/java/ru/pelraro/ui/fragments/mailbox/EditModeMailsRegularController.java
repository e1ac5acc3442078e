/*
 * Wraps each bulk edit action on selected mails in a regular message list with an analytics event
 * named MessageListEdit_Action, then hands the action to the parent controller. Each override
 * builds an ordered parameter map with the action name, the selection count, the meta-thread
 * folder value and a count bucket. It logs that map before calling super, so the count it reads is
 * the selection as it stood before the action ran. Events are skipped when the context is a
 * DummyContext; every override except applyMark also skips them when the count evaluator's
 * shouldLog returns true. Meta-threads are reported as supported.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.impl.MailsOperationCountEvaluator;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;

public class EditModeMailsRegularController extends EditModeMailsController {

    protected EditModeMailsRegularController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    /**
     * Lets the caller choose the dialog factory handed to the parent, while the single-argument
     * constructor leaves that choice to the parent.
     */
    protected EditModeMailsRegularController(MailsAbstractFragment fragment, MoveCompleteDialogAbstractFactory dialogFactory) {
        super(fragment, dialogFactory);
    }

    @Override
    protected boolean supportsMetaThreads() {
        // Returns true, in contrast to the search controller; the metathread value logged below
        // comes from isMetaThreadFolder, not from this flag.
        return true;
    }

    @Keep//method is in log params
    @Override
    protected String isMetaThreadFolder() {
        // Returns the fragment's value as a String; String.valueOf on a null String yields the
        // text "null", so the metathread entry is always present in the map.
        return getFragment().isMetaThreadFolder();
    }

    @Analytics
    @Override
    protected void markNotSpamSelected() {
        Context context = getContext();
        // LinkedHashMap keeps insertion order, so the logger receives Action, Count, metathread
        // and CountBucket in that order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkNotSpam"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        final MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        // evaluate maps the raw selection count to a bucket value, and the same evaluator instance
        // is then asked shouldLog, so both values come from one object created for this call.
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        // The event is sent only for a non-dummy context and only when shouldLog returns false;
        // for example, with five mails selected and shouldLog false, Count is "5" and the event
        // goes out.
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageListEdit_Action", params);
        }
        // The action itself runs after the logging step, whether or not the event was sent.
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
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageListEdit_Action", params);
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
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageListEdit_Action", params);
        }
        super.archiveSelected();
    }

    @Analytics
    @Override
    void applyMark(@Analytics.Param MarkOperation markOperation, @Analytics.Param EditorFactory editorFactory) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Unlike the other overrides, no count bucket is computed, the count comes from the editor
        // factory rather than the selection, and only the DummyContext check gates logging.
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        // The Action value is the name the mark operation reports for logging, so it varies per
        // operation instead of being a fixed literal.
        params.put("Action", String.valueOf(markOperation.getNameForLogger()));
        params.put("Count", String.valueOf(editorFactory.getCount()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageListEdit_Action", params);
        }
        // Applies the mark through the parent after the event, keeping the log-then-act order that
        // every override in this class follows.
        super.applyMark(markOperation, editorFactory);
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
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageListEdit_Action", params);
        }
        super.moveToFolderSelected();
    }

    @Analytics
    @Override
    protected void moveToTrashSelected() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // The trash move is reported as MoveToBin and permanent removal below as Delete, so the
        // two trash actions stay distinguishable under one event name.
        params.put("Action", String.valueOf("MoveToBin"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageListEdit_Action", params);
        }
        super.moveToTrashSelected();
    }

    @Analytics
    @Override
    protected void removeFromTrashSelected() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Removing from trash is logged as Delete with the same parameter set as the other
        // selection actions.
        params.put("Action", String.valueOf("Delete"));
        params.put("Count", String.valueOf(getSelectedItemsCount()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
        params.put("CountBucket", String.valueOf(evaluator.evaluate(getSelectedItemsCount())));
        final boolean shouldLogByCount = evaluator.shouldLog();
        if (!(context instanceof DummyContext) && !shouldLogByCount) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageListEdit_Action", params);
        }
        super.removeFromTrashSelected();
    }
}
