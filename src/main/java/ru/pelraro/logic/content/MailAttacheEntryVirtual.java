/*
 * Wraps a server-side attachment taken from an Attach, a cloud stock entry or persisted info,
 * keeping its ids, content id and thumbnail flag. It is not local, gives no input stream and
 * reports the forward type. writeToParcel appends the id, part id, file id, content id and
 * thumbnail flag after the base fields, and the Parcel constructor reads them back in that order.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.os.Parcel;

import java.io.InputStream;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachPersistInfo;

/**
 * An attachment of a message kept on the server, taken into a forwarded or edited message. Its
 * content is never read on the device: the server attaches the part by its id when the message is
 * sent, so there is no stream to open.
 */
public class MailAttacheEntryVirtual extends MailAttacheEntry {

    private static final long serialVersionUID = 2894163035467412079L;

    public static final Creator<MailAttacheEntryVirtual> CREATOR = new Creator<MailAttacheEntryVirtual>() {
        @Override
        public MailAttacheEntryVirtual createFromParcel(Parcel source) {
            return new MailAttacheEntryVirtual(source);
        }

        @Override
        public MailAttacheEntryVirtual[] newArray(int size) {
            return new MailAttacheEntryVirtual[size];
        }
    };

    private final String mCid;
    private final boolean mShowThumbnail;

    /**
     * The id is the attachment's part id, which the thumbnail url is built from.
     */
    public MailAttacheEntryVirtual(Attach attach) {
        super(attach.getFileSizeInBytes(), attach.getFullName(), attach.getUri());
        // Both the entity id and the part id of the attachment are kept.
        setId(attach.getId());
        setPartId(attach.getPartId());
        mCid = attach.getCid();
        mShowThumbnail = attach.needShowThumbnail();
    }

    public MailAttacheEntryVirtual(AttachCloudStock stock) {
        super(stock.getFileSizeInBytes(), stock.getFullName(), stock.getUri());
        // A cloud stock entry has no part id and no content id.
        setId(stock.getId());
        mCid = null;
        mShowThumbnail = stock.hasThumbnail();
    }

    public MailAttacheEntryVirtual(AttachPersistInfo persistInfo) {
        super(persistInfo);
        // Here the stored part id becomes the id, and no part id is set.
        setId(persistInfo.getPartId());
        mCid = persistInfo.getCid();
        mShowThumbnail = persistInfo.isHasThumbnail();
    }

    /**
     * Reads the fields writeToParcel appends after the base ones, in the same order.
     */
    private MailAttacheEntryVirtual(Parcel in) {
        super(in);
        setId(in.readString());
        setPartId(in.readString());
        setFileId(in.readString());
        mCid = in.readString();
        // The thumbnail flag travels as one byte, 1 for true and 0 for false.
        mShowThumbnail = in.readByte() == 1;
    }

    public boolean needShowThumbnail() {
        return mShowThumbnail;
    }

    @Override
    public boolean hasThumbnail() {
        return mShowThumbnail;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public String getCid() {
        return mCid;
    }

    @Override
    public InputStream getInputStreamBlocking(Context cnt) {
        return null;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.VIRTUAL;
    }

    @Override
    public String getType() {
        return TYPE_FORWARD;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first; the Parcel constructor reads them through super(in) before
        // these, so both sides must keep the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(getId());
        dest.writeString(getPartId());
        dest.writeString(getFileId());
        dest.writeString(mCid);
        dest.writeByte((byte) (mShowThumbnail ? 1 : 0));
    }
}
