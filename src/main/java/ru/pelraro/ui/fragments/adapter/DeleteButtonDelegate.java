/*
 * Helps attachment rows with a delete button: it inflates the button layout into a row, and binds
 * the button with a layered icon, an enlarged touch area and a click listener that passes the
 * row's position to the delete callback.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.uikit.utils.TouchAreaUtil;

class DeleteButtonDelegate {

    /**
     * The listener reads the position when clicked, not when bound, so the callback gets the row's
     * current position even after rows above it move.
     */
    public static <T extends RecyclerView.ViewHolder> View bindDeleteButton(T holder, BaseAttachmentsAdapter.DeleteAttachmentCallback callback) {
        ImageButton deleteBtn = (ImageButton) holder.itemView.findViewById(R.id.attachment_delete_btn);
        deleteBtn.setOnClickListener(new DeleteAttachClickListener<>(holder, callback));
        Drawable deleteIcon = createDeleteIcon(deleteBtn.getContext());
        deleteBtn.setImageDrawable(deleteIcon);
        TouchAreaUtil.expandTouchArea(deleteBtn, deleteBtn.getResources().getDimensionPixelSize(R.dimen.attach_delete_expand_tap_area));
        return deleteBtn;
    }

    public static ViewGroup inflateDeleteButton(ViewGroup parent) {
        // Inflating with a non-null parent attaches the layout and returns the parent itself, so
        // the cast result is the passed parent, which now holds the button.
        return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.attach_item_close_button, parent);
    }

    /**
     * LayerDrawable draws layers in array order, so the focused drawable is at the bottom, the
     * background above it and the delete glyph on top.
     */
    private static Drawable createDeleteIcon(Context context) {
        return new LayerDrawable(new Drawable[] {
                context.getDrawable(R.drawable.ic_compose_attach_delete_focused),
                context.getDrawable(R.drawable.ic_compose_attach_delete_bg),
                context.getDrawable(R.drawable.ic_compose_attach_delete),
        });
    }

    private static class DeleteAttachClickListener<T extends RecyclerView.ViewHolder> implements View.OnClickListener {

        private final T holder;
        private final BaseAttachmentsAdapter.DeleteAttachmentCallback callback;

        public DeleteAttachClickListener(T holder, BaseAttachmentsAdapter.DeleteAttachmentCallback callback) {
            this.holder = holder;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            final int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION, e.g. while the row is being removed, is ignored, so the callback never
            // receives it.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                callback.onDeleteRequested(adapterPosition);
            }
        }
    }
}
