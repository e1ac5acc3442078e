/*
 * Fills attachment tiles in a list. For an AttachInformation, bind sizes the tile, picks an icon
 * and backgrounds from AttachMimetypeFactory by extension, and shows either a size badge
 * (thumbnail present) or a name, size and extension panel. It then marks link or cloud uploads and
 * asks ThumbnailGenerator to load a preview into the holder. Money attachments go through
 * bindMoney or bindMoneyNoDelete, which show the card image and amount and dim the tile once it is
 * disabled. The static isThumbnailLoaded lets callers check whether a previewable attachment's
 * bitmap has arrived.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.FileType;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.view.AutoRotateImageView;
import ru.pelraro.uikit.utils.TouchAreaUtil;
import ru.pelraro.utils.FileUtils;

public class AttachViewBinder {

    private final Context context;
    private final ThumbnailGenerator thumbnailGenerator;
    /**
     * Tile width and height in pixels, plus the maximum width handed to thumbnail loading. All
     * three are read once in the constructor and do not follow later resource changes.
     */
    private final int width, height, maxWidth;
    private AttachMimetypeFactory mimetypeFactory;

    public AttachViewBinder(Context context, ImageLoader imageLoader) {
        this.context = context;
        mimetypeFactory = new AttachMimetypeFactory();
        maxWidth = context.getResources().getDimensionPixelSize(R.dimen.attachment_max_width);
        height = context.getResources().getDimensionPixelSize(R.dimen.attachment_height);
        width = context.getResources().getDimensionPixelSize(R.dimen.attachment_width);
        thumbnailGenerator = new ThumbnailGenerator(imageLoader);
    }

    /**
     * Caches the holder in the view's tag, so findViewById runs only the first time a view is
     * bound and later binds of a recycled view skip the lookups.
     */
    public void bindView(View item, AttachInformation information) {
        AttachViewHolder holder = (AttachViewHolder) item.getTag();
        if(holder == null) {
            holder = new AttachViewHolder(item);
            item.setTag(holder);
        }
        bind(holder, information);
    }

    public void bind(AttachViewHolder holder, AttachInformation information) {
        // Stores the attachment's hashCode under a keyed tag before the asynchronous thumbnail
        // load starts, so the view carries a marker of the attachment it was last bound to.
        int data = information.hashCode();
        holder.itemView.setTag(R.id.attach_hash_tag, data);
        bindFileInfo(holder, information);
        loadThumbnail(holder, information);
    }

    private void bindFileInfo(AttachViewHolder holder, AttachInformation information) {
        // A fresh LayoutParams is set on every bind, so a recycled view always starts at the fixed
        // tile width and height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        holder.attachInternal.setLayoutParams(layoutParams);
        bindFileIcon(holder, information);
        holder.attachmentFrame.setVisibility(View.INVISIBLE);

        bindUploadTag(holder, information);

        // With a thumbnail, only a size badge is shown over the preview; without one, a panel
        // shows the name without extension, the size and the lower-case extension. Each branch
        // hides the other branch's views, so a recycled tile does not keep stale ones.
        if (information.hasThumbnail()) {
            holder.mediaFileSize.setVisibility(View.VISIBLE);
            holder.unknownFileInfoContainer.setVisibility(View.GONE);
            holder.mediaFileSize.setText(formatFileSize(information));
        } else {
            holder.mediaFileSize.setVisibility(View.GONE);
            holder.unknownFileInfoContainer.setVisibility(View.VISIBLE);
            holder.unknownFileSize.setText(formatFileSize(information));
            holder.unknownFileName.setText(FileUtils.getNameWithoutExtension(information.getFullName()));
            holder.unknownFileExtension.setText(AttachmentHelper.getLowerCaseExtension(context, information));
        }
    }

    /* package */ void bindMoney(MoneyAttachViewHolder holder, AttachMoneyViewModel attachMoneyViewModel) {
        bindMoneyContent(holder, attachMoneyViewModel);
        boolean isDisabled = isMoneyAttachDisabled(attachMoneyViewModel);

        // Disabled money tiles are drawn at 48% opacity and lose the delete button.
        holder.container.setAlpha(isDisabled ? 0.48f : 1.0f);
        holder.deleteButton.setVisibility(isDisabled ? View.GONE : View.VISIBLE);

        // When disabled, the delete button also loses its click listener and has its touch area
        // reset through TouchAreaUtil, so the hidden button gets no taps.
        if(isDisabled) {
            holder.deleteButton.setOnClickListener(null);
            TouchAreaUtil.resetTouchArea(holder.deleteButton);
        }
    }

    /* package */ void bindMoneyNoDelete(MoneyAttachViewHolder holder, AttachMoneyViewModel attachMoneyViewModel) {
        bindMoneyContent(holder, attachMoneyViewModel);
        boolean isDisabled = isMoneyAttachDisabled(attachMoneyViewModel);

        holder.container.setAlpha(isDisabled ? 0.48f : 1.0f);
        holder.deleteButton.setVisibility(View.VISIBLE);
    }

    private void bindMoneyContent(MoneyAttachViewHolder holder, AttachMoneyViewModel attachMoneyViewModel) {
        holder.itemView.setTag(R.id.attach_money_tag_id, attachMoneyViewModel.getCardType().toString());
        holder.thumbnail.setImageResource(attachMoneyViewModel.getCardType().getRes());

        // Joins the amount and the currency symbol with one space; for example, amount 100 and
        // symbol $ give "100 $".
        String amountText = attachMoneyViewModel.getAmount() + " " + attachMoneyViewModel.getCurrency().getSymbol();
        holder.amountView.setText(amountText);
    }

    private boolean isMoneyAttachDisabled(AttachMoneyViewModel attachMoneyViewModel) {
        // The only enabled case is a transaction still in PENDING whose card is not saved. A saved
        // card, or any other state, disables the tile.
        return attachMoneyViewModel.isCardSaved() || attachMoneyViewModel.getTransactionState() != AttachMoneyViewModel.TransactionState.PENDING;
    }

    private String formatFileSize(AttachInformation information) {
        return FileUtils.formatFileSize(context, information.getFileSizeInBytes());
    }

    private void loadThumbnail(AttachViewHolder holder, AttachInformation information) {
        // A new listener bound to this holder is created per bind. The generator gets the fixed
        // tile height and maximum width as size bounds.
        ThumbnailLoadedListener listener = new ThumbnailLoadedListener(context, holder);
        thumbnailGenerator.loadThumbnail(information, listener, context, getAttachmentHeight(), getAttachmentMaxWidth());
    }

    private int getAttachmentMaxWidth() {
        return maxWidth;
    }

    private int getAttachmentHeight() {
        return height;
    }

    private void bindUploadTag(AttachViewHolder holder, AttachInformation item) {
        boolean isFileLink = AttachmentHelper.isLinkAttach(item);
        boolean isCloudUpload = AttachmentHelper.isCloudAttach(item);
        boolean isCloudStockUpload = AttachmentHelper.isCloudStockAttach(item);
        UploadType uploadType = item.getUploadType();
        // Upload type CLOUD takes precedence and shows the chain icon tagged as cloud. Otherwise a
        // link, cloud or cloud-stock attachment shows the cloud icon, tagged as link only for
        // links. Anything else gets an empty tag and an INVISIBLE icon, which keeps its layout
        // space.
        if (uploadType == UploadType.CLOUD) {
            holder.attachLinkIcon.setTag(context.getString(R.string.tag_attach_cloud));
            holder.attachLinkIcon.setVisibility(View.VISIBLE);
            holder.attachLinkIcon.setImageResource(R.drawable.ic_attach_chain);
        } else if (isFileLink || isCloudUpload || isCloudStockUpload) {
            holder.attachLinkIcon.setTag(context.getString(isFileLink ? R.string.tag_attach_link : R.string.tag_attach_cloud));
            holder.attachLinkIcon.setVisibility(View.VISIBLE);
            holder.attachLinkIcon.setImageResource(R.drawable.ic_attach_cloud);
        } else {
            holder.attachLinkIcon.setTag("");
            holder.attachLinkIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets appropriate resource ID for a particular file type of a particular attachment.
     */
    private void bindFileIcon(AttachViewHolder holder, AttachInformation item) {
        String fileName = AttachmentHelper.getLowerCaseExtension(context, item);
        // The factory is queried with the lower-case extension. The cast to FileType relies on
        // AttachMimetypeFactory's overrides, each of which returns a FileType.
        FileType fileType = (FileType) mimetypeFactory.getFileType(fileName, context);

        holder.thumbnail.setBackgroundResource(fileType.getPreviewRes());
        // Clearing the image drawable removes any thumbnail left by a previous bind, so only the
        // type background shows until the new thumbnail arrives.
        holder.thumbnail.setImageDrawable(null);
        holder.unknownFileInfoContainer.setBackgroundResource(fileType.getPreviewInfoRes());
        // For an unsupported MIME type, the extension text replaces the type icon, using
        // getExtensionWithoutDot.
        if (!AttachmentHelper.isMimeSupported(context, item)) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.previewDefaultExtension.setVisibility(View.VISIBLE);
            holder.previewDefaultExtension.setText(getExtensionWithoutDot(context, item));
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(fileType.getIconRes());
            holder.previewDefaultExtension.setVisibility(View.INVISIBLE);
        }
    }

    public static String getExtensionWithoutDot(Context context, AttachInformation attach) {
        String ext = AttachmentHelper.getLowerCaseExtension(context, attach);
        // Removes only the first dot, so ".pdf" becomes "pdf" and a value without a dot is
        // returned unchanged.
        return ext.replaceFirst("\\.", "");
    }

    /**
     * @return Returns TRUE, if this attachment does not have a thumbnail.
     * Also returns TRUE, if thumbnail view contains the loaded bitmap.
     */
    public static boolean isThumbnailLoaded(Context context, View itemView, AttachInformation attach) {
        // Attachments that are not previewable count as loaded, because no bitmap is expected for
        // them.
        if (AttachmentHelper.isPreviewable(context, attach)) {
            ImageView thumbnail = (ImageView) itemView.findViewById(R.id.attachment_thumbnail);
            Drawable thumbnailDrawable = thumbnail.getDrawable();
            if (thumbnailDrawable == null) {
                return false;
            }
            // For a TransitionDrawable with exactly two layers, only layer 1 is checked; any other
            // drawable is checked directly. Loaded means a BitmapDrawable holding a non-null
            // bitmap.
            boolean isReleasableResource = thumbnailDrawable instanceof TransitionDrawable && ((TransitionDrawable) thumbnailDrawable).getNumberOfLayers() == 2;
            if (isReleasableResource) {
                return isBitmapLoaded(((TransitionDrawable) thumbnailDrawable).getDrawable(1));
            } else {
                return isBitmapLoaded(thumbnailDrawable);
            }
        }
        return true;
    }

    private static boolean isBitmapLoaded(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /**
     * Shared base for both tile holders. It finds the thumbnail by attachment_thumbnail, the same
     * id that isThumbnailLoaded reads.
     */
    public static abstract class BaseAttachThumbnailViewHolder extends RecyclerView.ViewHolder {
        public final AutoRotateImageView thumbnail;

        public BaseAttachThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = (AutoRotateImageView) itemView.findViewById(R.id.attachment_thumbnail);
        }
    }

    public static class AttachViewHolder extends BaseAttachThumbnailViewHolder {
        public final ImageView icon, attachLinkIcon;
        public final TextView mediaFileSize, unknownFileSize, unknownFileName, unknownFileExtension, previewDefaultExtension;
        public final ViewGroup unknownFileInfoContainer, attachInternal;
        public final View attachmentFrame;

        /**
         * Looks up every child view once. The bind methods dereference these fields without null
         * checks, so each id must exist in the tile layout.
         */
        public AttachViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.attachment_icon);
            attachLinkIcon = (ImageView) itemView.findViewById(R.id.attachment_attachlink_icon);
            mediaFileSize = (TextView) itemView.findViewById(R.id.media_file_size);
            unknownFileInfoContainer = (ViewGroup) itemView.findViewById(R.id.unknown_file_info_container);
            unknownFileSize = (TextView) itemView.findViewById(R.id.unknown_file_size);
            unknownFileName = (TextView) itemView.findViewById(R.id.unknown_file_name);
            unknownFileExtension = (TextView) itemView.findViewById(R.id.unknown_file_extension);
            previewDefaultExtension = (TextView) itemView.findViewById(R.id.preview_default_extension);
            attachInternal = (ViewGroup) itemView.findViewById(R.id.attach_internal);
            attachmentFrame = itemView.findViewById(R.id.attachment_frame);
        }
    }

    public static class MoneyAttachViewHolder extends BaseAttachThumbnailViewHolder {
        public final TextView amountView;
        public final View deleteButton, container;

        public MoneyAttachViewHolder(View itemView, BaseAttachmentsAdapter.DeleteAttachmentCallback deleteCallBack) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.money_amount);
            // The delete button comes from DeleteButtonDelegate, which receives this holder and
            // the callback; bindMoney may later clear its listener.
            deleteButton = DeleteButtonDelegate.bindDeleteButton(this, deleteCallBack);
            container = itemView.findViewById(R.id.attach_container);
        }
    }
}
