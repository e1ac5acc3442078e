/*
 * Item decoration used only for its draw hook. On the first draw that finds mail ids, it asks the
 * data manager to prefetch their snippets and then stops.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailContentsPrefetchDecoration extends RecyclerView.ItemDecoration {

    private CommonDataManager dataManager;
    private MailsAbstractFragment.MsgIdsGetter msgIdsGetter;
    /**
     * Set once ids were sent. An empty id list leaves it false, so a later draw tries again.
     */
    private boolean prefetched;

    public MailContentsPrefetchDecoration(CommonDataManager dataManager) {
        this.dataManager = dataManager;
        msgIdsGetter = new MailsAbstractFragment.MsgIdsGetter();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if (!prefetched) {
            List<String> ids = msgIdsGetter.getMailIds(parent);
            if (!ids.isEmpty()) {
                dataManager.prefetchSnippets(ids);
                prefetched = true;
            }
        }
    }
}
