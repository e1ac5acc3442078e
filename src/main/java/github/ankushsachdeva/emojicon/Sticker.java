/*
 * Holds one sticker's id and pack id, which never change, and a size that starts as null and is
 * filled in later through setSize. The loader callback of StickersAdapter sets the size on the
 * same object that its pack lists.
 */
package github.ankushsachdeva.emojicon;

import android.graphics.Point;

import androidx.annotation.Nullable;

/**
 * A sticker: the url of its image and the id of its pack. Its size is known once its image has
 * been loaded.
 */
public class Sticker {

    private final String id;
    private final String groupId;
    @Nullable
    private Point size;

    public Sticker(String id, String groupId) {
        this.id = id;
        this.groupId = groupId;
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Null until the image has been loaded.
     */
    @Nullable
    public Point getSize() {
        return size;
    }

    public void setSize(@Nullable Point size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // The size is left out, so the text does not change once the image has loaded.
        return "Sticker{id='" + id + "', groupId='" + groupId + "'}";
    }
}
