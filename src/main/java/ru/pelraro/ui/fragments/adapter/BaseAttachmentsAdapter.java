/*
 * Backs a RecyclerView of attachments with two row kinds. Regular attachments are bound through an
 * AttachViewBinder whose image loader is chosen by a key; money attachments get a delete button
 * and are bound by a subclass. getItemViewType picks the kind from each list element, createHolder
 * inflates the matching layout, and bindViewHolder dispatches on the holder's type. Subclasses
 * supply the regular thumbnail holder and the money binding, and setAttachments replaces the list
 * and redraws every row.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailAttacheMoney;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.W, logTag = "AccountsAdapter")
public abstract class BaseAttachmentsAdapter extends RecyclerView.Adapter {

    private static final Log LOG = Log.getLog(BaseAttachmentsAdapter.class);

    protected final LayoutInflater inflater;

    private final AttachViewBinder binder;
    private final DeleteAttachmentCallback deleteCallback;

    /**
     * Positions index straight into this list.
     */
    private List<? extends AttachableEntity> attachments;

    /**
     * The binder is built through createImageLoader inside the constructor, so a subclass override
     * runs before the subclass's own fields are set.
     */
    public BaseAttachmentsAdapter(Context context,
                                  List<? extends AttachableEntity> attachments,
                                  String imageLoaderKey,
                                  DeleteAttachmentCallback deleteCallback) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.attachments = attachments;
        binder = new AttachViewBinder(context, createImageLoader(context, imageLoaderKey));
        this.deleteCallback = deleteCallback;
    }

    protected ImageLoader createImageLoader(Context context, String imageLoaderKey) {
        // Finds the image loader for the key in the ImageLoaderRepository located from this
        // context.
        return Locator.from(context).locate(ImageLoaderRepository.class).getImageLoader(imageLoaderKey);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        clearThumbnail((AttachViewBinder.BaseAttachThumbnailViewHolder) holder);
    }

    /**
     * Type 0 is a regular attachment and type 1 a money attachment with a delete button inflated
     * into its layout; any other type throws. The thumbnail is reset on every new holder.
     */
    public AttachViewBinder.BaseAttachThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {
        AttachViewBinder.BaseAttachThumbnailViewHolder holder;
        switch (viewType) {
            case 0:
                holder = createThumbnailViewHolder(inflateAttachItem(inflater, parent));
                break;
            case 1:
                holder = createMoneyViewHolder(DeleteButtonDelegate.inflateDeleteButton(inflateMoneyItem(parent)));
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }
        holder.thumbnail.resetState();
        return holder;
    }

    private ViewGroup inflateMoneyItem(ViewGroup parent) {
        return (ViewGroup) inflater.inflate(R.layout.attach_money_item, parent, false);
    }

    /**
     * Drops the image so a reused holder does not show the previous attachment's thumbnail.
     */
    public void clearThumbnail(AttachViewBinder.BaseAttachThumbnailViewHolder holder) {
        super.onViewRecycled(holder);
        holder.thumbnail.setImageDrawable(null);
    }

    private ViewGroup inflateAttachItem(LayoutInflater inflater, ViewGroup parent) {
        return (ViewGroup) inflater.inflate(R.layout.attach_item, parent, false);
    }

    protected AttachViewBinder.MoneyAttachViewHolder createMoneyViewHolder(ViewGroup parent) {
        return new AttachViewBinder.MoneyAttachViewHolder(parent, deleteCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AttachViewBinder.BaseAttachThumbnailViewHolder) holder, position);
    }

    /**
     * Money rows are chosen by MailAttacheMoney but cast to AttachMoneyViewModel, and regular rows
     * are cast to AttachInformation. An element that does not match its cast throws
     * ClassCastException.
     */
    public void bindViewHolder(AttachViewBinder.BaseAttachThumbnailViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                AttachInformation information = (AttachInformation) attachments.get(position);
                bindAttachHolder((AttachViewBinder.AttachViewHolder) holder, information);
                break;
            case 1:
                bindMoneyHolder((AttachViewBinder.MoneyAttachViewHolder) holder, (AttachMoneyViewModel) attachments.get(position));
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }
    }

    abstract void bindMoneyHolder(AttachViewBinder.MoneyAttachViewHolder holder, AttachMoneyViewModel attach);

    protected void bindAttachHolder(AttachViewBinder.AttachViewHolder holder, AttachInformation information) {
        binder.bind(holder, information);
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is a money attachment, 0 a regular one
        return attachments.get(position) instanceof MailAttacheMoney ? 1 : 0;
    }

    protected abstract AttachViewBinder.BaseAttachThumbnailViewHolder createThumbnailViewHolder(ViewGroup inflateAttachItem);

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Ids equal positions, so an id follows the row, not the attachment.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Notifies a full data change, since no per-item difference is worked out.
     */
    public void setAttachments(List<? extends AttachableEntity> attachments){
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public List<? extends AttachableEntity> getAttachments() {
        return attachments;
    }

    public AttachableEntity getAttachment(int position) {
        return attachments.get(position);
    }

    DeleteAttachmentCallback getDeleteCallback (){
        return deleteCallback;
    }


    AttachViewBinder getBinder (){
        return binder;
    }

    /**
     * Receives the position of the attachment whose deletion was requested.
     */
    public interface DeleteAttachmentCallback {
        void onDeleteRequested(int position);
    }



}
