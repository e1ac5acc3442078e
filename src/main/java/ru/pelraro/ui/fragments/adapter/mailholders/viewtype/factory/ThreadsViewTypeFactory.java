/*
 * Builds the four row layouts for whole threads in a mail list, each a new anonymous subclass of
 * one base view type with a thread-specific layout. The only binding added beyond the base classes
 * is the message counter, written after the base protected bind in every variant. All four types
 * share the listeners, state provider and context passed to the constructor, and they expect the
 * views from createViewHolder, which carry the counter view.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.AvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.SnippetAvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.SnippetHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.ThreadViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.AvatarNotSnippetViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.AvatarSnippetViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.SimpleViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.SnippetNotAvatarViewType;

public class ThreadsViewTypeFactory implements ViewTypeFactory {

    private final Context context;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final MailListStateProvider listStateProvider;
    private final ItemClickListener<MailHeaderViewHolder> itemClickListener;
    private final ItemClickListener<MailHeaderViewHolder> secondaryItemClickListener;

    /**
     * Unlike the thread-messages factory, this one takes no access callback holder and does no
     * folder lookup.
     */
    public ThreadsViewTypeFactory(Context context, MailListStateProvider listStateProvider,
                                  View.OnClickListener clickListener,
                                  View.OnLongClickListener longClickListener,
                                  ItemClickListener<MailHeaderViewHolder> itemClickListener,
                                  ItemClickListener<MailHeaderViewHolder> secondaryItemClickListener) {
        this.context = context;
        this.listStateProvider = listStateProvider;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.itemClickListener = itemClickListener;
        this.secondaryItemClickListener = secondaryItemClickListener;
    }

    /**
     * Avatar-without-snippet thread rows; the counter is written only in the protected bind
     * override.
     */
    @Override
    public ItemViewType getAvatarViewType() {
        return new AvatarNotSnippetViewType<ThreadViewHolderViews, MailThreadRepresentation>(context, listStateProvider,
                clickListener, longClickListener, itemClickListener, secondaryItemClickListener) {
            @Override
            public int getLayoutRes() {
                return R.layout.thread_list_item_avatars;
            }

            @Override
            public void bindProtectedItem(View view, AvatarHolder<ThreadViewHolderViews, MailThreadRepresentation> holder, MailThreadRepresentation mailItem, int position) {
                // The counter runs after the base protected bind, so its visibility and text are
                // the last values set on the row.
                super.bindProtectedItem(view, holder, mailItem, position);
                bindMessagesCount(holder, mailItem);
            }
        };
    }

    /**
     * Plain thread rows, bound the same way as the avatar variant with a different layout.
     */
    @Override
    public ItemViewType getSimpleViewType() {
        return new SimpleViewType<ThreadViewHolderViews, MailThreadRepresentation>(context, listStateProvider,
                clickListener, longClickListener, itemClickListener, secondaryItemClickListener) {
            @Override
            public int getLayoutRes() {
                return R.layout.thread_list_item;
            }

            @Override
            public void bindProtectedItem(View view, MailHeaderViewHolder<ThreadViewHolderViews, MailThreadRepresentation> holder, MailThreadRepresentation mailItem, int position) {
                super.bindProtectedItem(view, holder, mailItem, position);

                bindMessagesCount(holder, mailItem);
            }
        };
    }

    /**
     * Avatar-with-snippet thread rows, again adding only the counter after the base protected
     * bind.
     */
    @Override
    public ItemViewType getAvatarSnippetViewType() {
        return new AvatarSnippetViewType<ThreadViewHolderViews, MailThreadRepresentation>(context, listStateProvider,
                clickListener, longClickListener, itemClickListener, secondaryItemClickListener) {
            @Override
            public int getLayoutRes() {
                return R.layout.thread_list_item_snippets_avatars;
            }

            @Override
            public void bindProtectedItem(View view, SnippetAvatarHolder<ThreadViewHolderViews, MailThreadRepresentation> holder, MailThreadRepresentation mailItem, int position) {
                super.bindProtectedItem(view, holder, mailItem, position);
                bindMessagesCount(holder, mailItem);
            }
        };
    }

    /**
     * Snippet-only thread rows hook into bindProtectedSnippet instead of bindProtectedItem.
     */
    @Override
    public ItemViewType getSnippetViewType() {
        return new SnippetNotAvatarViewType<ThreadViewHolderViews, MailThreadRepresentation>(context, listStateProvider,
                clickListener, longClickListener, itemClickListener, secondaryItemClickListener) {
            @Override
            public int getLayoutRes() {
                return R.layout.thread_list_item_snippets;
            }

            @Override
            public void bindProtectedSnippet(View view, SnippetHolder<ThreadViewHolderViews, MailThreadRepresentation> holder, MailThreadRepresentation mailItem, int position) {
                super.bindProtectedSnippet(view, holder, mailItem, position);
                bindMessagesCount(holder, mailItem);
            }
        };
    }

    /**
     * Returns the thread views whose counterView bindMessagesCount writes to.
     */
    @Override
    public MailItemViewHolderViews createViewHolder(ViewGroup parent) {
        return new ThreadViewHolderViews(parent);
    }

    /**
     * Shows how many messages the thread holds. A count of 42 shows "42", a count of 1000 shows
     * "999+", and a count of 1, 0 or below hides the counter.
     */
    private void bindMessagesCount(MailHeaderViewHolder<ThreadViewHolderViews, MailThreadRepresentation> holder, MailThreadRepresentation mailItem) {
        int messagesCount = mailItem.getMailThread().getActualMessagesCount();
        if (messagesCount > 1) {
            // The minimum width is cleared when the counter is shown, so the text alone sets its
            // width.
            holder.views.counterView.setMinWidth(0);
            holder.views.counterView.setVisibility(View.VISIBLE);
            // Counts up to 999 are shown exactly, and anything larger is capped at the fixed
            // "999+" text.
            if (messagesCount <= 999) {
                holder.views.counterView.setText(String.valueOf(messagesCount));
            } else {
                holder.views.counterView.setText("999+");
            }
        } else {
            // INVISIBLE keeps the view in the layout, and the dimension-based minimum width fixes
            // the space it reserves when no count is shown.
            holder.views.counterView.setMinWidth(context.getResources().getDimensionPixelSize(R.dimen.thread_counter_invisible_min_width));
            holder.views.counterView.setVisibility(View.INVISIBLE);
        }
    }
}
