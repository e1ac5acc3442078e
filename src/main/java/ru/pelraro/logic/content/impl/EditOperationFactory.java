/*
 * Builds two EditOperation kinds around one shared EditorFactory, a spam operation and an
 * unsubscribe operation, each a private serializable subclass with its own name returned by
 * getName.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;

public class EditOperationFactory {

    private final EditorFactory editorFactory;

    public EditOperationFactory(EditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    /**
     * Spam uses perform(); unsubscribe uses markUnsubscribed(). On CompositeEditor these fire the
     * spam and unsubscribe analytics events respectively.
     */
    public EditOperation createSpamOperation() {
        return new SpamEditOperation(editorFactory);
    }

    public EditOperation createUnsubscribeOperation() {
        return new UnsubscribeEditOperation(editorFactory);
    }

    /**
     * Builds a fresh editor on every execute, so one operation object can be run more than once
     * against different data managers.
     */
    private static class SpamEditOperation extends EditOperation {
        private static final long serialVersionUID = 5887466683341467451L;

        protected SpamEditOperation(EditorFactory aEditorFactory) {
            super(aEditorFactory, "markSpam");
        }

        @Override
        public void execute(CommonDataManager dataManager, DataManager.Callback<DataManager.OnCompleteListener> callback, AccessCallBackHolder accessCallBackHolder)
                throws AccessibilityException {
            // The callback and access holder are attached before perform, so the editor already
            // has them when its commands finish; the raw Editor cast accepts whatever type the
            // chained calls return.
            Editor editCommand = (Editor) getEditorFactory().edit(dataManager).withCallback(callback)
                    .withAccessCallBack(accessCallBackHolder);
            editCommand.perform();
        }
    }

    private static class UnsubscribeEditOperation extends EditOperation {
        private static final long serialVersionUID = -7330132711411186776L;

        protected UnsubscribeEditOperation(EditorFactory aEditorFactory) {
            super(aEditorFactory, "unsubscr");
        }

        @Override
        public void execute(CommonDataManager dataManager, DataManager.Callback<DataManager.OnCompleteListener> callback, AccessCallBackHolder accessCallBackHolder)
                throws AccessibilityException {
            // Same construction as the spam operation; only the final editor call differs.
            Editor editCommand = (Editor) getEditorFactory().edit(dataManager).withCallback(callback)
                    .withAccessCallBack(accessCallBackHolder);
            editCommand.markUnsubscribed();
        }
    }
}
