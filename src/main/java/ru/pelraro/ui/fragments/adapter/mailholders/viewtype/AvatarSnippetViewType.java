/*
 * Avatar row type that adds a message snippet. It inflates mail_list_item_snippets_avatars and
 * creates SnippetAvatarHolder instances. After the base avatar binding, each normal bind switches
 * the snippet between single-line and multi-line mode and sets the item's snippet text. Protected
 * items always get multi-line mode and a fixed notice string. The multi-line height comes from the
 * max line count read from the layout's snippet view in initHolder.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.SnippetAvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;

public class AvatarSnippetViewType<T extends MailItemViewHolderViews, V extends MailItem<?>>
        extends AbstractAvatarViewType<T, V, SnippetAvatarHolder<T, V>> {

    private final ItemClickListener<? extends MailHeaderViewHolder> clickListener3;
    private final ItemClickListener<? extends MailHeaderViewHolder> longClickListener3;
    /**
     * Shared by every holder of this type and overwritten by each initHolder; it stays 0 until a
     * holder is initialized.
     */
    private int defaultMaxLines = 0;

    public AvatarSnippetViewType(Context context, MailListStateProvider<V> provider, View.OnClickListener clickListener,
                                 View.OnLongClickListener longClickListener, ItemClickListener<? extends MailHeaderViewHolder> clickListener3,
                                 ItemClickListener<? extends MailHeaderViewHolder> longClickListener3) {
        super(context, provider, clickListener, longClickListener);
        this.clickListener3 = clickListener3;
        this.longClickListener3 = longClickListener3;
    }

    @Override
    public void initHolder(SnippetAvatarHolder<T, V> h, View v) {
        super.initHolder(h, v);
        h.snippetView = (TextView) v.findViewById(R.id.snippet);
        // Reads the layout's max lines before any bind changes the view. setSingleLine alters the
        // line limits, so this recorded value restores the height in multi-line mode.
        defaultMaxLines = h.snippetView.getMaxLines();
    }

    @Override
    public void bindItem(View parent, SnippetAvatarHolder<T, V> h, V item, int position) {
        super.bindItem(parent, h, item, position);

        // When canShowPlate holds, the snippet shrinks to one line; otherwise it returns to the
        // recorded line count.
        if (canShowPlate(item)) {
            showSingleLine(h);
        } else {
            showMultiLine(h);
        }

        // Skips setText when the shown text already equals the snippet, saving work when an
        // unchanged row is rebound.
        if (!h.snippetView.getText().equals(item.getSnippet())) {
            h.snippetView.setText(item.getSnippet());
        }
    }

    @Override
    public void bindProtectedItem(View parent, SnippetAvatarHolder<T, V> h, V item, int position) {
        super.bindProtectedItem(parent, h, item, position);
        showMultiLine(h);
        h.snippetView.setText(getContext().getString(R.string.message_in_protected_folder));
    }

    @Override
    public SnippetAvatarHolder<T, V> createHolder(ViewGroup v, T views) {
        return new SnippetAvatarHolder<>(v, views, clickListener3, longClickListener3);
    }

    private void showSingleLine(SnippetAvatarHolder<T, V> h) {
        h.snippetView.setSingleLine(true);
    }

    private void showMultiLine(SnippetAvatarHolder<T, V> h) {
        h.snippetView.setSingleLine(false);
        // setLines fixes both the minimum and maximum to the recorded count, so multi-line rows
        // keep one height even for short snippets.
        h.snippetView.setLines(defaultMaxLines);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mail_list_item_snippets_avatars;
    }
}
