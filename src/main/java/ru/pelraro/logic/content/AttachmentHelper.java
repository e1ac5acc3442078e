/*
 * Static helpers for attachment files on disk. Directories come from DirectoryRepository, keyed by
 * account and message plus a folder id or sender, and each file inside is named by the
 * attachment's hashCode followed by its lowercase extension. That extension also drives the
 * preview and MIME-support checks, and a missing name is reported to the asserter before falling
 * back to the URI. The remaining helpers copy streams, number duplicate names, delete per-account
 * and cache directories, and build the attachments label from a count and summed sizes.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.filemanager.models.MimetypeFactory;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "AttachmentHelper")
public class AttachmentHelper {

    private static final Log log = Log.getLog(AttachmentHelper.class);

    /**
     * Asks findFile for the directory of login, folder and message; returns null when it finds
     * none, else the hash-named file inside it, which need not exist yet.
     */
    @Nullable
    public static File getAttachFile(Context context, String login, String messageId, String folderId,AttachInformation attach) {
        final File file = DirectoryRepository.from(context)
                .findFile(login, folderId, messageId);
        if(file != null) {
            return getUniqueFile(context, file, attach);
        }
        return null;
    }

    @Nullable
    public static File getFileForInfo(Context context, AttachFileInfo info) {
        return DirectoryRepository.from(context).resolveFile(new File(info.getPath()));
    }

    @NonNull
    public static String getAttachPath(Context context, @NonNull MailMessageContent parentMsg,
                                       @NonNull AttachInformation attach) {
        // Reads account, id and sender from the message and delegates to getPathForAttach.
        return getPathForAttach(context, parentMsg.getAccount(), parentMsg.getId(), parentMsg.getFrom(), attach);
    }

    @NonNull
    public static String getPathForAttach(Context context, String login, String messageId,
                                          String from, AttachInformation attach) {
        // Uses buildFile keyed by sender, unlike getAttachFile, which looks up by folder with
        // findFile.
        final File repository = DirectoryRepository.from(context).buildFile(login, from, messageId);
        return getUniqueFile(context, repository, attach).getPath();
    }

    @NonNull
    private static File getUniqueFile(Context ctx, @NonNull File repository, AttachInformation attach) {
        // Two attachments with equal hashCode map to the same file. With hash 12345 and extension
        // x the name is 12345x; with no extension it is just 12345.
        return new File(repository, attach.hashCode() + getLowerCaseExtension(ctx, attach));
    }

    public static boolean attachFileExists(Context ctx, String login, String messageId, String from, AttachInformation attach) {
        // The value passed as from is used as getAttachFile's folder id; the result is true only
        // when a directory was found and the file exists in it.
        File file = getAttachFile(ctx, login, messageId, from, attach);
        return file != null && file.exists();
    }

    public static boolean isInsideDirectory(@NonNull File dir, File toCheckFile) {
        // Matches when dir's absolute path string occurs anywhere in toCheckFile's absolute path;
        // paths are compared as text and not resolved.
        return toCheckFile.getAbsolutePath().contains(dir.getAbsolutePath());
    }

    public static void deleteAttachDir(Context context, String account) {
        final File dir = DirectoryRepository.from(context).getImageDirFor(account);
        // Deletion is skipped when the repository has no image directory for the account.
        if(dir != null) {
            FileUtils.deleteQuietly(dir);
        }
    }

    public static void deleteTempFile(Context context, @NonNull String path) {
        // The cache directory is derived from path; nothing is deleted when the repository returns
        // null.
        final File dir = DirectoryRepository.from(context).getCacheDirFor(path);
        if(dir != null) {
            FileUtils.deleteQuietly(dir);
        }
    }

    /**
     * Copies in 4096-byte chunks until end of stream. Chunks are written directly to out, and fos
     * only flushes and closes, which reach out too. In the finally block both wrappers are closed,
     * closing in and out as well; close errors are only logged, while read or write errors
     * propagate.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        BufferedInputStream fis = null;
        BufferedOutputStream fos = null;
        try {
            fis = new BufferedInputStream(in);
            fos = new BufferedOutputStream(out);
            byte[] buf = new byte[4096];
            int i = 0;
            while ((i = fis.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, i);
            }
            fos.flush();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException eIO) {
                    log.e("Can't close stream", eIO);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException eIO) {
                    log.e("Can't close stream", eIO);
                }
            }
        }
    }

    /**
     * Inserts the index before the last dot: "report.pdf" with 2 gives "report(2).pdf"; with no
     * dot the index is appended, so "notes" gives "notes(2)".
     */
    public static String addIndexToName(String path, int index) {
        final int startInd = path.lastIndexOf(".");
        if (startInd != -1) {
            return path.substring(0, startInd) + "(" + index + ")" + path.substring(startInd, path.length());
        } else {
            return path + "(" + index + ")";
        }
    }

    public static boolean isPreviewable(Context ctx, AttachInformation attach) {
        // Only the extension is passed on; Photoshop MIME types are excluded even when
        // MimetypeFactory counts them as images.
        final String filename = getLowerCaseExtension(ctx, attach);
        final boolean isPhotoshop = isPhotoshop(filename);
        final boolean isImage = !isPhotoshop && MimetypeFactory.isImageMime(filename);
        return isImage;
    }

    private static boolean isPhotoshop(String filename) {
        String mimeType = MimetypeFactory.getMimeType(filename);
        return mimeType != null && mimeType.contains("photoshop");
    }

    /**
     * These kind checks are instanceof tests against the entity classes, so a null argument gives
     * false.
     */
    public static boolean isLinkAttach(AttachInformation attachInfo) {
        return attachInfo instanceof AttachLink;
    }

    public static boolean isCloudAttach(AttachInformation attachInfo) {
        return attachInfo instanceof AttachCloud;
    }

    public static boolean isCloudStockAttach(AttachInformation attachInfo) {
        return attachInfo instanceof AttachCloudStock;
    }

    /**
     * The extension comes from the full name, then from the URI, and is "" if neither has one.
     */
    public static String getLowerCaseExtension(Context context, AttachInformation attach) {
        final String name = attach.getFullName();
        String fileExtension = FileUtils.getFileExtension(name);
        // A name without an extension is reported before the URI fallback, even when the URI then
        // supplies one.
        if(fileExtension == null) {
            logMissingName(context, attach);
            fileExtension = FileUtils.getFileExtension(attach.getUri());
            if(fileExtension == null) {
                return "";
            }
        }
        return fileExtension.toLowerCase();
    }

    private static void logMissingName(Context context, AttachInformation attach) {
        // The report carries the class name, URI, content type and upload type to identify the
        // attachment.
        Assertions.forCategory(context, "AsserterCursorValues").report(
                "Got null name for displayName", Descriptions.join(Descriptions.of(attach.getClass().getName()),
                Descriptions.of("URI - " + attach.getUri()), Descriptions.of("Content type - " + attach.getContentType()),
                Descriptions.of("UploadType - " + attach.getUploadType())));
    }

    public static boolean isMimeSupported(Context context, AttachInformation attach) {
        return MimetypeFactory.isSupported(getLowerCaseExtension(context, attach), context);
    }

    public static String getAttachmentsLabel(Context context, int attachmentsCount, Collection<? extends AttachInformation> attachsInfo) {
        // The count shown is attachmentsCount, not the collection size. For 3 and sizes summing
        // 2048 bytes, attachments_label gets "3 " plus the plural form for 3, and Attach's
        // formatting of 2048; an empty collection gives "" for the size.
        final String attachIs = context.getResources().getQuantityString(R.plurals.attaches, attachmentsCount, attachmentsCount);
        return context.getString(R.string.attachments_label, attachmentsCount + " " + attachIs,
                attachsInfo.isEmpty() ? "" : formatTotalSize(context, attachsInfo));
    }

    private static String formatTotalSize(Context context, Collection<? extends AttachInformation> attachsInfo) {
        return Attach.getFormattedSize(totalSize(attachsInfo), context);
    }

    private static long totalSize(Collection<? extends AttachInformation> attachsInfo) {
        // Sums getFileSizeInBytes of each attachment as a long; an empty collection gives 0.
        long size = 0;
        for (AttachInformation attach : attachsInfo) {
            size += attach.getFileSizeInBytes();
        }
        return size;
    }

    /**
     * Pairs a file path with a size; equals and hashCode use the path only, so infos with the same
     * path and different sizes are equal. The path must be non-null for either to work.
     */
    public static class AttachFileInfo {

        private final String path;
        private final long size;

        public AttachFileInfo(String path, long size) {
            this.path = path;
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttachFileInfo that = (AttachFileInfo) o;
            return path.equals(that.path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }
}
