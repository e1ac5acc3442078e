/*
 * Specialises BaseThreadsAdapter for the messages of one thread by overriding its two factory
 * methods. The view type factory is built from this adapter, the access callbacks and the four
 * click listeners inherited from the base class. The header matcher picks out the expanded message
 * by its mail message id.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.MailMessageIdMatcher;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.ThreadMailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.ThreadMessagesViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.ViewTypeFactory;

public class ThreadMessagesAdapter extends BaseThreadsAdapter<MailMessage, ThreadMailItemViewHolderViews> {

    public ThreadMessagesAdapter(Context context, OnMailItemSelectedListener onEmailClickListener, AccessCallBackHolder accessCallBackHolder) {
        super(context, onEmailClickListener, accessCallBackHolder);
    }

    @Override
    protected ViewTypeFactory createViewTypeFactory(AccessCallBackHolder accessCallBackHolder) {
        return new ThreadMessagesViewTypeFactory(getContext(), this, accessCallBackHolder, avatarClickListener, viewLongClickListener,
                itemClickListener, itemLongClickListener);
    }

    @Override
    protected BaseMailMessagesAdapter.Matcher<MailMessage> createHeaderMatcher(@NotNull HeaderInfo expandedItem) {
        return new MailMessageIdMatcher(expandedItem.getMailMessageId());
    }
}
