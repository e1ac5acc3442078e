/*
 * Names the two tabs used to switch the popup's views.
 */
package github.ankushsachdeva.emojicon;

/**
 * The tabs of the emoji popup.
 */
public enum TabType {
    SMILES,
    STICKERS
}
