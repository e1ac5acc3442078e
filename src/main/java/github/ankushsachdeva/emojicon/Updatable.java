/*
 * Marks adapters whose contents are refreshed on request.
 */
package github.ankushsachdeva.emojicon;

/**
 * An adapter whose items can change, refreshed each time its page is shown.
 */
interface Updatable {
    void update();
}
