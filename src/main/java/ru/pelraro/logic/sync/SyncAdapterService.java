package ru.pelraro.logic.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync manager the SyncAdapter, which fetches the address book of a "com.my.mail"
 * account into the contacts of the app (authority com.my.mailbox.contacts). The manifest declares
 * it with the android.content.SyncAdapter action and res/xml/sync_contacts.xml.
 */
public class SyncAdapterService extends Service {

    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
