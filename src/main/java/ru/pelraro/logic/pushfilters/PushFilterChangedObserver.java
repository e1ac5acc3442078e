/*
 * Resource observer that asks a push filters loader to subscribe again whenever any of its watched
 * content types change. The two factories differ only in scope: one watches group filters alone,
 * the other watches both groups and individual filter items. Each pair lists the collection
 * ("dir") and single-row ("item") MIME types, so changes to a whole table and to one row both
 * trigger the reload.
 */
package ru.pelraro.logic.pushfilters;

import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.ui.fragments.settings.PushFiltersLoader;

public class PushFilterChangedObserver extends ResourceObserver {
    private final PushFiltersLoader mLoader;

    public PushFilterChangedObserver(PushFiltersLoader loader, String... resources) {
        super(resources);
        mLoader = loader;
    }

    @Override
    public void onChanged() {
        // Called for any watched resource, with no indication of which one changed, so the loader
        // always reloads everything it covers.
        mLoader.subscribe();
    }

    public static PushFilterChangedObserver createGroupFiltersChangeObserver(PushFiltersLoader loader) {
        return new PushFilterChangedObserver(loader,
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group"
        );
    }

    public static PushFilterChangedObserver createFiltersChangeObserver(PushFiltersLoader loader) {
        return new PushFilterChangedObserver(loader,
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_item",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_item");
    }
}
