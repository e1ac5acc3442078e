/*
 * Lets the popup fetch the sticker packs it shows.
 */
package github.ankushsachdeva.emojicon;

import java.util.List;

/**
 * Supplies the sticker packs, one popup page each, in the order they are shown.
 */
public interface StickersProvider {
    List<StickersGroup> getGroups();
}
