/*
 * Contract for building the four mail-list row view types (avatar, plain, avatar with snippet,
 * snippet) and the matching views for each row.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory;

import android.view.ViewGroup;

import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;

public interface ViewTypeFactory {

    ItemViewType getAvatarViewType();

    ItemViewType getSimpleViewType();

    ItemViewType getAvatarSnippetViewType();

    ItemViewType getSnippetViewType();

    MailItemViewHolderViews createViewHolder(ViewGroup parent);
}
