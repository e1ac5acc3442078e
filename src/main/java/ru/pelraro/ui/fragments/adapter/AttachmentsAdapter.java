/*
 * Makes attachment tiles respond to taps on top of BaseAttachmentsAdapter.
 * createThumbnailViewHolder returns a holder that registers itself as click and long-click
 * listener on its item view and forwards the adapter position to OnAttachClickListener. Money
 * attachments are bound with bindMoney, so disabled ones hide their delete button.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AccountsAdapter", logLevel = Level.W)
public class AttachmentsAdapter extends BaseAttachmentsAdapter {

    private final OnAttachClickListener clickListener;

    /**
     * The thumbnail view holder created here is the click-aware AttachViewHolder.
     */
    @Override
    protected AttachViewBinder.BaseAttachThumbnailViewHolder createThumbnailViewHolder(ViewGroup parent) {
        return createAttachViewHolder(parent);
    }

    public AttachmentsAdapter(Context context, List<? extends AttachableEntity> items, String currentAccountName, @NotNull OnAttachClickListener clickListener, DeleteAttachmentCallback deleteAttachmentCallback) {
        super(context, items, currentAccountName, deleteAttachmentCallback);
        this.clickListener = clickListener;
    }

    protected AttachViewHolder createAttachViewHolder(ViewGroup parent) {
        return new AttachViewHolder(parent, clickListener);
    }

    @Override
    /*package*/ void bindMoneyHolder(AttachViewBinder.MoneyAttachViewHolder holder, AttachMoneyViewModel moneyViewModel) {
        getBinder().bindMoney(holder, moneyViewModel);
    }

    public interface OnAttachClickListener {

        void onAttachClicked(int position);

        void onAttachLongClicked(int position);
    }

    public static class AttachViewHolder extends AttachViewBinder.AttachViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final OnAttachClickListener clickListener;

        public AttachViewHolder(View itemView, @NotNull OnAttachClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a view is being
            // removed or before a pending data change is laid out. The listener receives that
            // value unchanged.
            clickListener.onAttachClicked(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onAttachLongClicked(getAdapterPosition());
            // Returning true consumes the long press, so no regular click is delivered for the
            // same gesture.
            return true;
        }
    }
}
