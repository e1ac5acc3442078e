/*
 * Supplies the ads server scheme and host from string resources through PreferenceHostProvider and
 * adjusts the query parameters added to request URLs. The IDFA hook is overridden to add nothing,
 * while client parameters get the base set plus current and first distributor names.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.network.HostProviderConfiguration;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.util.analytics.Distributors;

public class RbHostProvider extends PreferenceHostProvider {
    public RbHostProvider(Context context, String logTag) {
        super(context, logTag, R.string.rb_default_scheme, R.string.rb_default_host);
    }


    public RbHostProvider(Context context, String logTag, HostProviderConfiguration configuration) {
        super(context, logTag, R.string.rb_default_scheme, R.string.rb_default_host, null,
                configuration);
    }

    @Override
    protected void appendIdfa(Uri.Builder builder) {
    }

    @Override
    protected void addClientParams(Uri.Builder builder) {
        super.addClientParams(builder);
        // "current" is fixed to "google", whereas "first" is looked up from Distributors for this
        // context.
        builder.appendQueryParameter("current", "google");
        builder.appendQueryParameter("first", Distributors.getFirstDistributor(getContext()).getName());
    }
}
