/*
 * An attachment backed by a file on the device, with an optional content id. The stream is opened
 * by turning the stored file URI into a File, and no stream is opened when DirectoryRepository
 * reports that it contains the path. Over a Parcel, the base fields are followed by an int flag
 * and then the content id.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.filemanager.models.MimetypeFactory;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

public class MailAttacheEntryLocalFile extends MailAttacheEntry {

    public static final Parcelable.Creator<MailAttacheEntryLocalFile> CREATOR = new Parcelable.Creator<MailAttacheEntryLocalFile>() {
        public MailAttacheEntryLocalFile createFromParcel(Parcel in) {
            return new MailAttacheEntryLocalFile(in);
        }

        public MailAttacheEntryLocalFile[] newArray(int size) {
            return new MailAttacheEntryLocalFile[size];
        }
    };

    private static final long serialVersionUID = 1041914181381369740L;

    private final String mCid;


    protected MailAttacheEntryLocalFile(Parcel in) {
        super(in);
        // Mirrors writeToParcel: a flag of 0 (or any value at or below 0) means no content id, and
        // a positive flag means a string follows.
        mCid = in.readInt() <= 0 ? null : in.readString();
    }

    /**
     * The URI string serves as both the URI and the file path, with no content id.
     */
    public MailAttacheEntryLocalFile(long size, String displayName, Uri uri) {
        super(size, displayName, uri.toString());
        mCid = null;
    }

    public MailAttacheEntryLocalFile(long size, String displayName, String filePath, String uri, String cid) {
        super(size, displayName, filePath, uri);
        this.mCid = cid;
    }

    public MailAttacheEntryLocalFile(AttachPersistInfo persistInfo) {
        super(persistInfo);
        this.mCid = persistInfo.getCid();
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    /**
     * True when the lower-cased extension is an image or video type. A name with no extension has
     * no thumbnail.
     */
    @Override
    public boolean hasThumbnail() {

        String ext = FileUtils.getFileExtension(this.getFullName());
        if (ext != null) {
            return MimetypeFactory.isImageMime(ext.toLowerCase()) || MimetypeFactory.isVideoMime(ext.toLowerCase());
        }
        return false;
    }

    @Override
    public InputStream getInputStreamBlocking(Context cnt) {
        return getInputStreamBlocking(cnt, getUri());
    }

    protected InputStream getInputStreamBlocking(Context cnt, String uri) {
        InputStream instream = null;
        try {
            File inFile = new File(new URI(uri));

            DirectoryRepository directoryRepository = Locator.from(cnt).locate(DirectoryRepository.class);
            if (!directoryRepository.containsName(inFile.getPath())) {
                instream = new FileInputStream(inFile);
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (URISyntaxException e) {

            e.printStackTrace();
        }
        return instream;
    }

    @Override
    public String getCid() {
        return mCid;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.LOCAL;
    }

    /**
     * The write order here must match the read order in the Parcel constructor: base fields, then
     * the flag, then the content id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (mCid == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mCid);
        }
    }

    @Override
    public String getType() {
        return TYPE_ATTACH;
    }

}
