/*
 * Enum pairing each font with its file name. getAssetPath prefixes the fonts folder, and
 * fromOrdinal turns an attribute integer back into a constant.
 */
package ru.pelraro.uikit.view;

/**
 * Fonts the ui-kit ships as assets under fonts/; the ordinal is the value of the fontName
 * attribute that layouts set on the font views.
 */
public enum Fonts {
    /**
     * Declaration order fixes the ordinals that attribute values map to. Reordering or inserting
     * constants changes which font existing layouts get.
     */
    FONT_ROBOTO_MEDIUM("Roboto-Medium.ttf"),
    ROBOTO_REGULAR_TTF("Roboto-Regular.ttf");

    private final String fileName;

    Fonts(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Path of the font file inside the assets.
     */
    public String getAssetPath() {
        return "fonts/" + fileName;
    }

    /**
     * Null for an ordinal out of range, so an unknown attribute value leaves the default font.
     */
    public static Fonts fromOrdinal(int ordinal) {
        Fonts[] values = values();
        // For example, 1 gives ROBOTO_REGULAR_TTF, while -1 or 2 give null.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
