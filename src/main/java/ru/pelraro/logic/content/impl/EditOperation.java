/*
 * Serializable base for a named edit action holding the EditorFactory that builds its editor;
 * subclasses implement execute to build an editor against the given data manager, attach the
 * callback and access holder, and run one editor method.
 */
package ru.pelraro.logic.content.impl;

import java.io.Serializable;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;

public abstract class EditOperation implements Serializable {
    private static final long serialVersionUID = -4402474481678825364L;

    /**
     * Kept as fields so the factory and name travel with the object when it is serialized.
     */
    private EditorFactory mEditorFactory;
    private String mName;

    protected EditOperation(EditorFactory aEditorFactory, String name) {
        mEditorFactory = aEditorFactory;
        mName = name;
    }

    public EditorFactory getEditorFactory() {
        return mEditorFactory;
    }

    public String getName() {
        return mName;
    }

    abstract public void execute(CommonDataManager dataManager,
                                 DataManager.Callback<DataManager.OnCompleteListener> callback,
                                 AccessCallBackHolder accessCallBackHolder)
            throws AccessibilityException;

}
