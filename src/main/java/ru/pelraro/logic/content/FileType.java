/*
 * Holds three drawable resource ids set once by the constructor; no methods of
 * MimetypeFactory.MimeType are overridden here.
 */
package ru.pelraro.logic.content;

import ru.pelraro.filemanager.models.MimetypeFactory;

/**
 * The drawables an attachment of one kind is shown with: the preview background, the small attach
 * icon and the background of the file info.
 */
public class FileType implements MimetypeFactory.MimeType {

    private final int previewRes;
    private final int iconRes;
    private final int previewInfoRes;

    /**
     * The order is preview, icon, then preview info; all three are ints, so swapped arguments
     * still compile.
     */
    public FileType(int previewRes, int iconRes, int previewInfoRes) {
        this.previewRes = previewRes;
        this.iconRes = iconRes;
        this.previewInfoRes = previewInfoRes;
    }

    public int getPreviewRes() {
        return previewRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getPreviewInfoRes() {
        return previewInfoRes;
    }
}
