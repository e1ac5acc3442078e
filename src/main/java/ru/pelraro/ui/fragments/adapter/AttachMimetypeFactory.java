/*
 * Maps each file category that MimetypeFactory distinguishes to a set of attachment drawables.
 * Each get*Type override returns a FileType built by one of the *FileType helpers, and each
 * FileType bundles three drawable resources. Several categories share a helper: archive and
 * compressed both use the zip set, while unknown, executable and font all fall back to the default
 * set. A new FileType is built on every call, so two results for the same category are equal in
 * content but are different objects.
 */
package ru.pelraro.ui.fragments.adapter;

import com.my.mail.R;

import ru.pelraro.filemanager.models.MimetypeFactory;
import ru.pelraro.logic.content.FileType;

public class AttachMimetypeFactory extends MimetypeFactory {

    @Override
    protected MimeType getImageType() {
        return imageFileType();
    }

    @Override
    protected MimeType getVideoType() {
        return movieFileType();
    }

    @Override
    protected MimeType getSpreadsheetType() {
        return spreadsheetFileType();
    }

    @Override
    protected MimeType getAudioType() {
        return musicFileType();
    }

    @Override
    protected MimeType getUnknownType() {
        return defaultFileType();
    }

    @Override
    protected MimeType getArchiveType() {
        return zipFileType();
    }

    @Override
    protected MimeType getApkType() {
        return apkFileType();
    }

    @Override
    protected MimeType getEbookType() {
        return bookFileType();
    }

    @Override
    protected MimeType getCompressedType() {
        return zipFileType();
    }

    /**
     * Executables get the generic default set, not the apk set that getApkType returns.
     */
    @Override
    protected MimeType getExecutableType() {
        return defaultFileType();
    }

    @Override
    protected MimeType getTextType() {
        return textFileType();
    }

    @Override
    protected MimeType getPresentationType() {
        return powerPointFileType();
    }

    @Override
    protected MimeType getPdfType() {
        return pdfFileType();
    }

    @Override
    protected MimeType getDocumentType() {
        return docFileType();
    }

    @Override
    protected MimeType getFontType() {
        return defaultFileType();
    }

    /**
     * The three drawables follow the preview_, ic_attach_ and preview_info_ resource names.
     * AttachViewBinder reads them back through getPreviewRes, getIconRes and getPreviewInfoRes for
     * the thumbnail background, the small icon and the info-panel background.
     */
    protected FileType musicFileType() {
        return new FileType(R.drawable.preview_music,
                R.drawable.ic_attach_music,
                R.drawable.preview_info_music);
    }

    protected FileType spreadsheetFileType() {
        return new FileType(R.drawable.preview_xls,
                R.drawable.ic_attach_xls,
                R.drawable.preview_info_xls);
    }

    protected FileType movieFileType() {
        return new FileType(R.drawable.preview_movie,
                R.drawable.ic_attach_movie,
                R.drawable.preview_info_movie);
    }

    protected FileType imageFileType() {
        return new FileType(R.drawable.preview_image,
                R.drawable.ic_attach_image,
                R.drawable.preview_info_image);
    }

    protected FileType pptFileType() {
        return new FileType(R.drawable.preview_ppt,
                R.drawable.ic_attach_ppt,
                R.drawable.preview_info_ppt);
    }

    protected FileType docFileType() {
        return new FileType(R.drawable.preview_doc,
                R.drawable.ic_attach_doc,
                R.drawable.preview_info_doc);
    }

    protected FileType pdfFileType() {
        return new FileType(R.drawable.preview_pdf,
                R.drawable.ic_attach_pdf,
                R.drawable.preview_info_pdf);
    }

    protected FileType powerPointFileType() {
        return new FileType(R.drawable.preview_power_point,
                R.drawable.ic_attach_point,
                R.drawable.preview_info_power_point);
    }

    protected FileType textFileType() {
        return new FileType(R.drawable.preview_text,
                R.drawable.ic_attach_text,
                R.drawable.preview_info_text);
    }

    protected FileType htmlFileType() {
        return new FileType(R.drawable.preview_html,
                R.drawable.ic_attach_html,
                R.drawable.preview_info_html);
    }

    protected FileType zipFileType() {
        return new FileType(R.drawable.preview_zip,
                R.drawable.ic_attach_zip,
                R.drawable.preview_info_zip);
    }

    protected FileType bookFileType() {
        return new FileType(R.drawable.preview_book,
                R.drawable.ic_attach_book,
                R.drawable.preview_info_book);
    }

    protected FileType apkFileType() {
        return new FileType(R.drawable.preview_apk,
                R.drawable.ic_attach_apk,
                R.drawable.preview_info_apk);
    }

    protected FileType passbookFileType() {
        return new FileType(R.drawable.preview_passbook,
                R.drawable.ic_attach_passbook,
                R.drawable.preview_info_passbook);
    }

    /**
     * Passes 0 in place of an icon, and 0 is never a valid Android resource ID, so this set has no
     * icon. AttachViewBinder shows the icon only when the attachment's MIME type is supported;
     * otherwise it shows the extension text instead.
     */
    protected FileType defaultFileType() {
        return new FileType(R.drawable.preview_default,
                0,
                R.drawable.preview_info_default);
    }

}
