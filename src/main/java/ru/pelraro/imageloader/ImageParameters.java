/*
 * Describes one image request and carries cache metadata for it. Identity through equals, hashCode
 * and the derived key depends only on tag, url and size, so requests that differ in file name or
 * account still match. The mutable etag, max age, expiry, local path and local-avatar flag travel
 * with the request without affecting that identity.
 */
package ru.pelraro.imageloader;

import androidx.annotation.Nullable;

import java.util.Date;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageParameters")
public class ImageParameters {
    private static final Log LOG = Log.getLog(ImageParameters.class);
    private final String url;
    /**
     * Set once from hashCode in the constructor; it stays equal to hashCode because tag, url and
     * size are final.
     */
    private final String key;
    private final String tag;
    private final String account;
    private final String fileName;
    private final int size;
    private String localPath;
    private boolean localAvatar;
    private boolean etagEnabled = false;
    private Date expiredDate;
    private String etag;
    private long maxAge;

    /**
     * Gives a request with null url and tag and a size of 0, so its key is "0".
     */
    public ImageParameters() {
        this(null);
    }

    public ImageParameters(String url) {
        this(url, 0);
    }

    /**
     * The only public constructor that turns etag handling on; the other public constructors leave
     * it off.
     */
    public ImageParameters(String url, String fileName, String account, int size, String tag) {
        this(url, fileName, account, size, tag, true, null, 0);
    }

    private ImageParameters(String url, String fileName, String account, int size, String tag, boolean etagEnabled, String etag, long maxAge) {
        this.url = url;
        this.fileName = fileName;
        this.account = account;
        this.size = size;
        this.tag = tag;
        this.key = String.valueOf(hashCode());
        this.etag = etag;
        this.etagEnabled = etagEnabled;
        this.maxAge = maxAge;
        LOG.d("Created key = " + getKey() + " ; data = " + this);
    }

    public ImageParameters(String url, int size) {
        this(url, null, null, size, null, false, null, 0);
    }

    public String getUrl() {
        return url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getAccount() {
        return account;
    }

    public boolean isLocalAvatar() {
        return localAvatar;
    }

    public String getFileName() {
        return fileName;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public String getEtag() {
        return etag;
    }

    public long getMaxAge() {
        return maxAge;
    }

    /**
     * Stores a copy so later changes to the caller's Date do not carry over; a null argument
     * throws NullPointerException.
     */
    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = new Date(expiredDate.getTime());
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    /**
     * Returns just the url, which ImageFetcher uses as the address for its own HTTP download.
     */
    @Override
    public String toString() {
        return url;
    }

    /**
     * Example: a null tag, url "a" (hash 97) and size 10 give 31*(31*0+97)+10 = 3017.
     */
    @Override
    public int hashCode() {
        int result = tag != null ? tag.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + size;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ImageParameters that = (ImageParameters) o;

        if (size != that.size)
            return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;

        return true;
    }

    public String getKey() {
        return key;
    }

    public boolean isEtagEnabled() {
        return etagEnabled;
    }

    public Date getExpiredDate() {
        return expiredDate != null ? new Date(expiredDate.getTime()) : null;
    }

    public boolean isExpired() {
        return isDateExpired(expiredDate);
    }

    /**
     * A null date never expires; otherwise the date counts as expired only once now is strictly
     * after it.
     */
    public static boolean isDateExpired(Date expiredDate) {
        if (expiredDate == null) {
            return false;
        }
        Date now = new Date();
        return now.after(expiredDate);
    }

    public int getSize() {
        return size;
    }

    public void setLocalAvatar(boolean localAvatar) {
        this.localAvatar = localAvatar;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLocalPath() {
        return localPath;
    }
}
