/*
 * A placeholder adapter with no rows that turns the list's unregistering of its observer into a
 * one-time ready signal. A ListView unregisters from its old adapter when setAdapter receives a
 * new one, so the first unregister marks the swap. The callback is posted to the main looper, so
 * it runs after the swap has finished.
 */
package ru.pelraro.ui.fragments.settings;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Empty adapter set on the settings list before the preferences are bound. The list lets go of it
 * when the preference adapter takes its place, and right after that the listener is told the list
 * is ready, once.
 */
public class SettingsListReadyNotifyAdapter extends BaseAdapter {

    public interface ListReadyListener {
        void onListReady();
    }

    private final ListReadyListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against any later unregister sending the signal again.
     */
    private boolean notified;

    public SettingsListReadyNotifyAdapter(ListReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        if (!notified) {
            notified = true;
            // posted, because the list sets the new adapter only after dropping this one
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onListReady();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount is 0, so a list has no position to ask a view for.
        throw new IllegalStateException("The adapter has no items");
    }
}
