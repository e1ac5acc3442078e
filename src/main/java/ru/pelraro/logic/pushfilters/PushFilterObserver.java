/*
 * Watches push filter group and item resources, both collection and single-row types, and on any
 * change clears the filters accessor held by the sync command builder's wrapper. That stops later
 * sync work from using a snapshot cached before the change.
 */
package ru.pelraro.logic.pushfilters;

import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.logic.sync.DefaultSyncCommandBuilder;

public class PushFilterObserver extends ResourceObserver {

    private final DefaultSyncCommandBuilder mBuilder;

    public PushFilterObserver(DefaultSyncCommandBuilder builder) {
        super("vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_item",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_item");
        mBuilder = builder;
    }

    @Override
    public void onChanged() {
        // Passing null discards the cached accessor, which LoadFiltersObserver sets again after a
        // successful load.
        mBuilder.getFiltersAccessor().setAccessor(null);
    }
}
