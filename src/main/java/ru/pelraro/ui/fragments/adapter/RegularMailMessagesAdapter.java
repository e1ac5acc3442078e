/*
 * Mail list adapter for regular message lists, built on MailItemsAdapter with MailMessage items;
 * its one behavior of its own is matching the header entry by the mail message id in HeaderInfo.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.MailMessageIdMatcher;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "RegularMailMessagesAdapter")
public class RegularMailMessagesAdapter extends MailItemsAdapter<MailMessage, MailItemViewHolderViews> {

    private static final Log log = Log.getLog(RegularMailMessagesAdapter.class);

    public RegularMailMessagesAdapter(Context context, OnMailItemSelectedListener itemSelectedListener) {
        super(context, itemSelectedListener);
    }

    @Override
    protected BaseMailMessagesAdapter.Matcher<MailMessage> createHeaderMatcher(@NotNull HeaderInfo headerInfo) {
        // MailMessageIdMatcher compares list items against the header's mail message id to find
        // the matching entry.
        return new MailMessageIdMatcher(headerInfo.getMailMessageId());
    }
}
