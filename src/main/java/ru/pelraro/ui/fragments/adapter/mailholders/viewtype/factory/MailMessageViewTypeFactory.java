/*
 * Builds the four row view types of a mail message list: avatar without snippet, plain, avatar
 * with snippet, and snippet without avatar. It also makes the holder views for a row. Every view
 * type gets the same context, list state provider and four listeners kept from construction. Each
 * getter creates a new instance on every call, so a caller that wants to reuse a view type must
 * keep it.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.AvatarNotSnippetViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.AvatarSnippetViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.SimpleViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.SnippetNotAvatarViewType;

/**
 * Holds only the shared dependencies and does no binding itself; each getter forwards all six of
 * them, unchanged, to the view type it creates.
 */
public class MailMessageViewTypeFactory implements ViewTypeFactory {

    private final Context context;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * Item-level listeners typed to MailHeaderViewHolder rows, handed to every view type after the
     * plain view click and long-click listeners.
     */
    private final ItemClickListener<MailHeaderViewHolder> primaryItemClickListener;
    private final ItemClickListener<MailHeaderViewHolder> secondaryItemClickListener;
    /**
     * Raw-typed provider, passed as is to each view type so that all rows read list state from one
     * source.
     */
    private final MailListStateProvider listStateProvider;

    /**
     * No argument is checked; whatever is passed, null included, is stored and later forwarded to
     * every view type this factory creates.
     */
    public MailMessageViewTypeFactory(Context context, MailListStateProvider listStateProvider, View.OnClickListener clickListener,  View.OnLongClickListener longClickListener, ItemClickListener<MailHeaderViewHolder> primaryItemClickListener, ItemClickListener<MailHeaderViewHolder> secondaryItemClickListener) {
        this.context = context;
        this.listStateProvider = listStateProvider;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.primaryItemClickListener = primaryItemClickListener;
        this.secondaryItemClickListener = secondaryItemClickListener;
    }

    @Override
    public ItemViewType getAvatarViewType() {
        // All four constructors take the arguments in the same order: context, state provider,
        // view click and long-click listeners, then primary and secondary item listeners.
        return new AvatarNotSnippetViewType<>(context,
                listStateProvider,
                clickListener,
        		longClickListener,
                primaryItemClickListener,
                secondaryItemClickListener);
    }

    @Override
    public ItemViewType getSimpleViewType() {
        return new SimpleViewType<>(context,
                listStateProvider,
                clickListener,
                longClickListener,
                primaryItemClickListener,
                secondaryItemClickListener);
    }

    @Override
    public ItemViewType getAvatarSnippetViewType() {
        // Same dependencies as the other getters; only the view type class differs, picking the
        // avatar-plus-snippet row shape.
        return new AvatarSnippetViewType<>(context,
                listStateProvider,
                clickListener,
                longClickListener,
                primaryItemClickListener,
                secondaryItemClickListener);
    }

    @Override
    public ItemViewType getSnippetViewType() {
        // Snippet row without an avatar, built from the same shared listeners and state provider.
        return new SnippetNotAvatarViewType<>(context,
                listStateProvider,
                clickListener,
                longClickListener,
                primaryItemClickListener,
                secondaryItemClickListener);
    }

    @Override
    public MailItemViewHolderViews createViewHolder(ViewGroup parent) {
        // Row views are created against the given parent; the listeners live in the view types,
        // not in these views.
        return new MailItemViewHolderViews(parent);
	}
}
