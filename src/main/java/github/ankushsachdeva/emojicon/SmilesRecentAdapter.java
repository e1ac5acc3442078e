/*
 * An adapter whose items come from the recents manager. update reloads them and is called once
 * from the constructor.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;

class SmilesRecentAdapter extends SmilesAdapter implements Updatable {
    private final SmilesRecentsManager recentsManager;

    public SmilesRecentAdapter(Context context, SmilesRecentsManager provider) {
        super(context);
        this.recentsManager = provider;
        update();
    }

    @Override
    public void update() {
        setItems(recentsManager.getRecentSmiles());
    }
}
