/*
 * Base view type for mail rows with an avatar, layered on MailViewType. It puts the avatar view
 * into the holder, fills it on each bind and clears it on unbind. Items with more than one email
 * get a fixed conversation image. Single-sender items load the sender's avatar through a loader,
 * using a URL cached in the DateCache, and protected items get a folder placeholder. The avatar is
 * the same R.id.checkbox view that serves as the selection area, so the checkbox binding drives
 * its checked and highlight states too.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.content.Context;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.imageloader.SafeAvatarLoader;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.mailholders.AvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.view.FramedImageView;
import ru.pelraro.ui.fragments.view.HighlightedRoundedImageView;

abstract class AbstractAvatarViewType<T extends MailItemViewHolderViews, V extends MailItem<?>, H extends AvatarHolder<T, V>> extends MailViewType<T, V, H> {

    public AbstractAvatarViewType(Context context, MailListStateProvider provider, View.OnClickListener clickListener,
                                  View.OnLongClickListener longClickListener) {
        super(context, provider, clickListener, longClickListener);
    }

    @Override
    public void initHolder(H holder, View v) {
        super.initHolder(holder, v);
        // Casts R.id.checkbox to FramedImageView. The same view is also cast to Checkable in the
        // views bundle and to HighlightedRoundedImageView in bindCheckbox, so the layout must
        // place a type there that satisfies all three.
        holder.avatarView = (FramedImageView) v.findViewById(R.id.checkbox);
        holder.avatarView.initFrame();
    }

    @Override
    public void unbindHolder(H holder) {
        super.unbindHolder(holder);
        // Clearing the drawable keeps a recycled holder from showing the previous item's avatar.
        holder.avatarView.setImageDrawable(null);
    }

    @Override
    public void bindItem(View parent, H h, V item, int position) {
        super.bindItem(parent, h, item, position);
        // several participants get the shared conversation avatar
        if (getEmails(item).size() > 1) {
            h.avatarView.setImageResource(R.drawable.avatar_conversation);
        } else {
            bindSender(h, item);
        }
    }

    @Override
    public void bindProtectedItem(View parent, H h, V item, int position) {
        super.bindProtectedItem(parent, h, item, position);
        // Protected-folder rows show the folder placeholder avatar instead of a sender avatar.
        h.avatarView.setImageResource(R.drawable.avatar_letter_in_folder);
    }

    public void bindSender(H h, V item) {
        String email = getSenderEmail(item);
        String name = getSenderName(item);
        // The loader picked for this email supplies the avatar size. The URL is cached per name,
        // email and size, so rebinding the same sender skips URL creation.
        SafeAvatarLoader load = getImageLoaderRepository().getSafeAvatarLoader(email);

        String avatarUrl = getDateCache().getAvatarUrl(getContext(),
                name,
                email, load.getAvatarSize());

        load.loadAvatar(h.avatarView, name, getContext(), avatarUrl);
    }

    @Override
    void bindCheckbox(View parent, H h, V item, boolean animate) {
        // Checked state follows the stored selection by id; the highlight shows only in selection
        // mode on unchecked rows.
        HighlightedRoundedImageView imageView = (HighlightedRoundedImageView) h.views.selectionArea;
        boolean selected = getStateProvider().isItemIdSelected(item.getId().toString());
        imageView.setHighlighted(!selected && getStateProvider().isSelectionMode());
        imageView.setChecked(selected, animate);
    }
}
