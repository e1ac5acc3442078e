/*
 * Mail list adapter for search results: like the regular message adapter, it matches the header by
 * mail message id, but it also passes an AccessCallBackHolder to its base class and supplies a
 * view type factory built for search.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.MailMessageIdMatcher;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.SearchMailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.SearchMailMessageViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.ViewTypeFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchMailMessagesAdapter")
public class SearchMailMessagesAdapter extends MailItemsAdapter<MailMessage, SearchMailItemViewHolderViews> {

    private static final Log log = Log.getLog(SearchMailMessagesAdapter.class);

    public SearchMailMessagesAdapter(Context context, OnMailItemSelectedListener itemSelectedListener, AccessCallBackHolder accessCallBackHolder) {
        super(context, itemSelectedListener, accessCallBackHolder);
    }

    @Override
    protected ViewTypeFactory createViewTypeFactory(AccessCallBackHolder accessCallBackHolder) {
        // The search factory receives the context, this adapter, the access callback holder and
        // the four click listeners declared in the base adapter.
        return new SearchMailMessageViewTypeFactory(getContext(), this, accessCallBackHolder, avatarClickListener,
                viewLongClickListener, itemClickListener, itemLongClickListener);
    }

    @Override
    protected BaseMailMessagesAdapter.Matcher<MailMessage> createHeaderMatcher(@NotNull HeaderInfo headerInfo) {
        // The header is matched the same way as in regular lists, by the mail message id in
        // HeaderInfo.
        return new MailMessageIdMatcher(headerInfo.getMailMessageId());
    }
}
