/*
 * Supplies the scheme and host for configuration requests from preferences stored under the given
 * key, falling back to the mail API defaults held in string resources. It adds two source
 * parameters to every URL and leaves out the device id.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.util.analytics.Distributors;

public class OmicronHostProvider extends PreferenceHostProvider {

    public OmicronHostProvider(Context context, String key) {
        super(context, key, R.string.mail_api_defualt_scheme, R.string.mail_api_default_host);
    }

    @Override
    protected void addClientParams(Uri.Builder urlBuilder) {
        // The base client params are appended first and the two source parameters after them.
        // current_app_source is a fixed value, while first_app_source is the distributor name for
        // this install.
        super.addClientParams(urlBuilder);
        urlBuilder.appendQueryParameter("current_app_source", "google")
                .appendQueryParameter("first_app_source", Distributors.getDistributor(getContext()).getName());
    }

    @Override
    protected boolean shouldAppendDeviceId() {
        return false;
    }
}
