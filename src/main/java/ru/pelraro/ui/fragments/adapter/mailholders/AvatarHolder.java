/*
 * A mail header holder with an added public avatarView slot. The constructor leaves it unset;
 * AbstractAvatarViewType.initHolder fills it from the layout, and its binding methods load images
 * into it.
 */
package ru.pelraro.ui.fragments.adapter.mailholders;

import android.view.ViewGroup;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.view.FramedImageView;

public class AvatarHolder<T extends MailItemViewHolderViews, V extends MailItem<?>> extends MailHeaderViewHolder<T, V> {
    public FramedImageView avatarView;
    public AvatarHolder(ViewGroup v, T views, ItemClickListener clickListener, ItemClickListener longClickListener) {
        super(v, views, clickListener, longClickListener);
    }
}
