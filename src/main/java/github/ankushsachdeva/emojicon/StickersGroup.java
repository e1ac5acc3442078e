/*
 * Describes one sticker pack with its id, its display name and its stickers, and makes the adapter
 * for its page. createAdapter builds a new StickersAdapter on every call and fills it with the
 * pack's stickers.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;

import java.util.List;

/**
 * A sticker pack, shown as one page of the stickers tab.
 */
public class StickersGroup implements EmojiGroup<Sticker> {

    private final String id;
    private final String name;
    private final List<Sticker> stickers;

    public StickersGroup(String id, String name, List<Sticker> stickers) {
        this.id = id;
        this.name = name;
        this.stickers = stickers;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    @Override
    public EmojiAdapter createAdapter(Context context) {
        StickersAdapter adapter = new StickersAdapter(context);
        // setItems copies the list, but the Sticker objects stay shared, so sizes recorded by the
        // adapter show up through getStickers.
        adapter.setItems(stickers);
        return adapter;
    }

    @Override
    public String toString() {
        return "StickersGroup{id='" + id + "', name='" + name + "', stickers=" + stickers + '}';
    }
}
