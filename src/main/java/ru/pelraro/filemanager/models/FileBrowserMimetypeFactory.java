/*
 * Supplies the per-kind values that MimetypeFactory.getFileType returns for the file browser. Each
 * abstract getter forwards to a protected builder that makes a FileType from one drawable
 * resource. Every call creates a new FileType, so no instance is shared between callers. A
 * subclass can override any single builder to change the resource for that kind while keeping the
 * others.
 */
package ru.pelraro.filemanager.models;

import ru.filemanager.R;

public class FileBrowserMimetypeFactory extends MimetypeFactory<FileType> {

    /**
     * Each getter maps onto exactly one builder below. For example, getImageType returns whatever
     * imageFileType returns, including a subclass override.
     */
    @Override
    protected FileType getImageType() {
        return imageFileType();
    }

    @Override
    protected FileType getVideoType() {
        return videoFileType();
    }

    @Override
    protected FileType getDocumentType() {
        return documentFileType();
    }

    @Override
    protected FileType getAudioType() {
        return audioFileType();
    }

    @Override
    protected FileType getUnknownType() {
        return unknownFileType();
    }

    @Override
    protected FileType getCompressedType() {
        return compressedFileType();
    }

    @Override
    protected FileType getExecutableType() {
        return executableFileType();
    }

    @Override
    protected FileType getFontType() {
        return fontFileType();
    }

    @Override
    protected FileType getEbookType() {
        return ebookFileType();
    }

    @Override
    protected FileType getArchiveType() {
        return archiveFileType();
    }

    @Override
    protected FileType getTextType() {
        return textFileType();
    }

    @Override
    protected FileType getApkType() {
        // Returned when the value is in the apk array, which getFileType checks ahead of every
        // other kind.
        return apkFileType();
    }

    @Override
    protected FileType getPresentationType() {
        return presentationFileType();
    }

    @Override
    protected FileType getSpreadsheetType() {
        return spreadsheetFileType();
    }

    @Override
    protected FileType getPdfType() {
        return pdfFileType();
    }

    /**
     * The builders hold the only resource ids in this class, so changing an id here changes it for
     * the getter that forwards to it.
     */
    protected FileType audioFileType() {
        return new FileType(R.drawable.n);
    }

    protected FileType documentFileType() {
        return new FileType(R.drawable.u);
    }

    protected FileType videoFileType() {
        return new FileType(R.drawable.m);
    }

    protected FileType imageFileType() {
        return new FileType(R.drawable.l);
    }

    protected FileType pdfFileType() {
        return new FileType(R.drawable.r);
    }

    protected FileType spreadsheetFileType() {
        return new FileType(R.drawable.j);
    }

    protected FileType presentationFileType() {
        return new FileType(R.drawable.p);
    }

    protected FileType apkFileType() {
        return new FileType(R.drawable.q);
    }

    protected FileType textFileType() {
        return new FileType(R.drawable.s);
    }

    protected FileType archiveFileType() {
        return new FileType(R.drawable.k);
    }

    protected FileType ebookFileType() {
        return new FileType(R.drawable.v);
    }

    protected FileType fontFileType() {
        return new FileType(R.drawable.i);
    }

    protected FileType executableFileType() {
        return new FileType(R.drawable.h);
    }

    protected FileType compressedFileType() {
        return new FileType(R.drawable.o);
    }

    /**
     * Returned by getFileType when none of the checks in MimetypeFactory match.
     */
    protected FileType unknownFileType() {
        return new FileType(R.drawable.t);
    }
}
