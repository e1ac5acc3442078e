/*
 * Lets callers react once a sticker is in the text.
 */
package github.ankushsachdeva.emojicon;

/**
 * Told after a sticker has been put into the text.
 */
public interface OnStickerInsertedListener {
    void onStickerInserted(Sticker sticker);
}
