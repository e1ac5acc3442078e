/*
 * Concrete avatar row type without a snippet. It inflates mail_list_item_avatars and creates plain
 * AvatarHolder instances. It holds two sets of listeners: the View listeners go to the
 * MailViewType base, while the ItemClickListeners go to each new holder. The holder calls those
 * from its own onClick and onLongClick, passing itself.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.AvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;

public class AvatarNotSnippetViewType<T extends MailItemViewHolderViews, V extends MailItem<?>>
        extends AbstractAvatarViewType<T, V, AvatarHolder<T, V>> {

    /**
     * Item-level listeners kept only so createHolder can pass them to each holder. They receive
     * the holder, not the clicked View.
     */
    private final ItemClickListener<? extends MailHeaderViewHolder> clickListener2;
    private final ItemClickListener<? extends MailHeaderViewHolder> longClickListener2;

    public AvatarNotSnippetViewType(Context context, MailListStateProvider<V> provider, View.OnClickListener clickListener,
                                    View.OnLongClickListener longClickListener, ItemClickListener<? extends MailHeaderViewHolder> clickListener2,
                                    ItemClickListener<? extends MailHeaderViewHolder> longClickListener2) {
        super(context, provider, clickListener, longClickListener);
        this.clickListener2 = clickListener2;
        this.longClickListener2 = longClickListener2;
    }

    @Override
    public AvatarHolder<T, V> createHolder(ViewGroup v, T views) {
        return new AvatarHolder<>(v, views, clickListener2, longClickListener2);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mail_list_item_avatars;
    }
}
