package github.ankushsachdeva.emojicon;

import android.content.Context;

/**
 * One page of the emoji popup.
 */
interface EmojiGroup<EMOJI> {
    /**
     * A new adapter that shows the group's emojis.
     */
    EmojiAdapter createAdapter(Context context);
}
