/*
 * Holds the ad adapters created for a read-email screen, one per ad location, so they can all be
 * bound or refreshed in one call. createAdapter both builds and registers an adapter, and bindAll
 * and refreshAll then act on every registered adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;

public class ReadEmailAdBannerStorage {
    /**
     * Keyed by location type, so a second createAdapter call for the same type replaces the
     * earlier adapter, which then receives no further bindAll or refreshAll calls.
     */
    private final Map<AdLocation.Type, ReadEmailAdAdapter> adaptersByLocation = new HashMap<>();

    public ReadEmailAdAdapter createAdapter(@NonNull Activity activity,
                                            @NonNull AdvertisingBanner banner,
                                            @NonNull ReadEmailAdAdapter.AdHostProvider hostProvider,
                                            AdLocation.Type type) {
        ReadEmailAdAdapter adapter = new ReadEmailAdAdapter(activity, banner, hostProvider, type);
        adaptersByLocation.put(type, adapter);
        return adapter;
    }

    /**
     * HashMap iteration order is unspecified, so adapters are bound in no fixed order.
     */
    public void bindAll() {
        for (ReadEmailAdAdapter adapter : adaptersByLocation.values()) {
            adapter.bindBanner();
        }
    }

    public void refreshAll() {
        for (ReadEmailAdAdapter adapter : adaptersByLocation.values()) {
            adapter.refresh();
        }
    }
}
