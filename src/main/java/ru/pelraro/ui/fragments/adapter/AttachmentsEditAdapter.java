/*
 * Adapts the shared attachments adapter for editing a message. Each thumbnail row is an edit
 * holder whose delete button is wired to the adapter's delete callback, while money attachments
 * are bound without a delete control. Thumbnails are loaded with the mail image loader found
 * through the context's locator. Item ids are stable and come from each attachment's hashCode, so
 * rows can be matched across data changes.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.W, logTag = "AccountsAdapter")
public class AttachmentsEditAdapter extends BaseAttachmentsAdapter {


    @Override
    protected AttachViewBinder.BaseAttachThumbnailViewHolder createThumbnailViewHolder(ViewGroup parent) {
        return createAttachViewHolder(parent);
    }

    public AttachmentsEditAdapter(Context context, List<? extends AttachableEntity> entries, String currentFolder,
                                  DeleteAttachmentCallback deleteCallback) {
        super(context, entries, currentFolder, deleteCallback);
        // Turns on stable ids, which getItemId below supplies, so rows can be matched to
        // attachments when the data changes.
        setHasStableIds(true);
    }

    @Override
    protected ImageLoader createImageLoader(Context context, String currentFolder) {
        return Locator.from(context).locate(ImageLoaderRepository.class).getMailImageLoader();
    }

    @Override
    public long getItemId(int position) {
        // The id follows the attachment's hashCode, so a row keeps its id for as long as its
        // attachment's hash stays the same.
        return getAttachment(position).hashCode();
    }

    protected AttachEditViewHolder createAttachViewHolder(ViewGroup parent) {
        // The layout comes from the delete-button delegate, and the holder gets the adapter's
        // current delete callback at creation time.
        return new AttachEditViewHolder(DeleteButtonDelegate.inflateDeleteButton(parent), getDeleteCallback());
    }

    @Override
    void bindMoneyHolder(AttachViewBinder.MoneyAttachViewHolder holder, AttachMoneyViewModel model) {
        // In this adapter, money attachments are shown without a delete control, unlike file
        // thumbnails.
        getBinder().bindMoneyNoDelete(holder, model);
    }

    public static class AttachEditViewHolder extends AttachViewBinder.AttachViewHolder {

        AttachEditViewHolder(View view, BaseAttachmentsAdapter.DeleteAttachmentCallback deleteAttachmentCallback) {
            super(view);
            // The delete button is wired once, when the holder is built, rather than on each bind.
            DeleteButtonDelegate.bindDeleteButton(this, deleteAttachmentCallback);
        }
    }
}
