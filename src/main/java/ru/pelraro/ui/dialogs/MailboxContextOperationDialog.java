/*
 * Caches the CommonDataManager for the attaching activity so subclasses can reach it through
 * getDataManager; it is null before the first attach, and onDetach leaves it set.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;

import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class MailboxContextOperationDialog extends AbstractAccessDialogFragment {
    private CommonDataManager dataManager;

    protected CommonDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataManager = CommonDataManager.getInstance(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
