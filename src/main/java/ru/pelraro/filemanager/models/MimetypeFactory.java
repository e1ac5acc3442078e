/*
 * Classifies a value into one of fifteen kinds, one of them unknown, and returns a
 * subclass-defined value for that kind. Subclasses supply one value per kind through the abstract
 * getters. getFileType runs the static checks in a fixed order and returns the value for the first
 * match. Most checks compare against string-array resources, while video, audio, image and text
 * come from Android's MimeTypeMap. isSupported and isUnknownType reuse the same checks without
 * needing a subclass.
 */
package ru.pelraro.filemanager.models;

import android.content.Context;
import android.webkit.MimeTypeMap;

import ru.filemanager.R;

/**
 * T is the per-kind value returned to callers; it only has to implement the empty MimeType marker.
 */
public abstract class MimetypeFactory<T extends MimetypeFactory.MimeType> {

    public interface MimeType {
    }

    protected abstract T getImageType();

    protected abstract T getVideoType();

    protected abstract T getDocumentType();

    protected abstract T getAudioType();

    protected abstract T getUnknownType();

    protected abstract T getCompressedType();

    protected abstract T getExecutableType();

    protected abstract T getFontType();

    protected abstract T getEbookType();

    protected abstract T getArchiveType();

    protected abstract T getTextType();

    protected abstract T getApkType();

    protected abstract T getPresentationType();

    protected abstract T getSpreadsheetType();

    protected abstract T getPdfType();

    /**
     * Order decides ties, because the first matching check wins and the array checks for apk
     * through ebook run before any MIME check. For example, a value in the font array is a font
     * even if MimeTypeMap maps it to another type. A value in the archive array that MimeTypeMap
     * maps to an image comes out as an image, since the image check runs earlier. One call may
     * read up to ten string arrays from resources.
     */
    public T getFileType(String path, Context context) {
        if (isApkExtension(path, context)) {
            return getApkType();
        } else if (isCompressedExtension(path, context)) {
            return getCompressedType();
        } else if (isFontExtension(path, context)) {
            return getFontType();
        } else if (isSpreadsheetExtension(path, context)) {
            return getSpreadsheetType();
        } else if (isDocumentExtension(path, context)) {
            return getDocumentType();
        } else if (isPdfExtension(path, context)) {
            return getPdfType();
        } else if (isPresentationExtension(path, context)) {
            return getPresentationType();
        } else if (isExecutableExtension(path, context)) {
            return getExecutableType();
        } else if (isEbookExtension(path, context)) {
            return getEbookType();
        } else if (isVideoMime(path)) {
            return getVideoType();
        } else if (isAudioMime(path)) {
            return getAudioType();
        } else if (isImageMime(path)) {
            return getImageType();
        } else if (isArchiveExtension(path, context)) {
            return getArchiveType();
        } else if (isTextMime(path)) {
            return getTextType();
        } else {
            return getUnknownType();
        }
    }

    public static String getMimeType(String path) {
        // Only a value with a leading dot yields a non-empty key: ".mp4" is looked up as "mp4",
        // while "mp4" without the dot is looked up as an empty key. The result is null when
        // MimeTypeMap has no mapping.
        String extension = path.startsWith(".") ? path.substring(1) : "";
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isSpreadsheetExtension(String path, Context context) {
        // Each array check reads its string array from resources on every call and tests for an
        // exact, case-insensitive match.
        String[] exts = context.getResources().getStringArray(R.array.c);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isDocumentExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.i);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isPdfExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.h);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isApkExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.g);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isFontExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.b);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isCompressedExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.e);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isPresentationExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.f);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isEbookExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.j);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isExecutableExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.a);
        return containsIgnoreCase(path, exts);
    }

    public static boolean isVideoMime(String path) {
        String mime = getMimeType(path);
        // MIME checks match on the top-level type prefix, so "video/mp4" counts as video; a null
        // type matches none of them.
        return mime != null && mime.startsWith("video");
    }

    public static boolean isAudioMime(String path) {
        String mime = getMimeType(path);
        return mime != null && mime.startsWith("audio");
    }

    public static boolean isImageMime(String path) {
        String mime = getMimeType(path);
        return mime != null && mime.startsWith("image");
    }

    public static boolean isTextMime(String path) {
        String mime = getMimeType(path);
        return mime != null && mime.startsWith("text");
    }

    public static boolean isArchiveExtension(String path, Context context) {
        String[] exts = context.getResources().getStringArray(R.array.d);
        return containsIgnoreCase(path, exts);
    }

    /**
     * The whole string must equal an entry, ignoring case; "PDF" matches "pdf", but a longer
     * string that merely ends in an entry does not. An empty array gives false.
     */
    public static boolean containsIgnoreCase(String str, String[] array) {
        for (String s : array) {
            if (s.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the extension falls into one of the known kinds of files.
     */
    public static boolean isSupported(String path, Context context) {
        return !isUnknownType(path, context);
    }

    public static boolean isUnknownType(String path, Context context) {
        // This negates all fourteen checks used by getFileType, so it is true exactly when
        // getFileType would return the unknown type. Both lists must change together to keep that
        // match.
        return !isApkExtension(path, context) && !isCompressedExtension(path, context)
                && !isFontExtension(path, context) && !isSpreadsheetExtension(path, context)
                && !isDocumentExtension(path, context) && !isPdfExtension(path, context)
                && !isPresentationExtension(path, context) && !isExecutableExtension(path, context)
                && !isEbookExtension(path, context) && !isVideoMime(path)
                && !isAudioMime(path) && !isImageMime(path) && !isArchiveExtension(path, context)
                && !isTextMime(path);
    }
}
