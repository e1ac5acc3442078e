/*
 * Lets the popup report each tab it has switched to.
 */
package github.ankushsachdeva.emojicon;

/**
 * Told which tab the emoji popup shows, each time one is selected.
 */
public interface EmojiTabChangeListener {
    void onTabChanged(TabType type);
}
