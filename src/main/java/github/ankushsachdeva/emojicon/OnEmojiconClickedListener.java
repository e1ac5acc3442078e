/*
 * Lets the popup report the emoji that was tapped.
 */
package github.ankushsachdeva.emojicon;

/**
 * Told which emoji of the popup was tapped.
 */
public interface OnEmojiconClickedListener<EMOJI> {
    void onEmojiconClicked(EMOJI emojicon);
}
