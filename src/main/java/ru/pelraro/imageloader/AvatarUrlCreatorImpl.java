/*
 * Builds avatar picture URLs on the host given by a HostProvider. The URL has the path "pic", a
 * query holding the URL-encoded email and/or name, a width and a height both set to the size
 * rounded by a shared helper, and optionally a theme parameter. Instances come only from the
 * nested Builder.
 */
package ru.pelraro.imageloader;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.pelraro.network.HostProvider;

public class AvatarUrlCreatorImpl implements AvatarUrlCreator {
    private final HostProvider hostProvider;
    private final String theme;

    private AvatarUrlCreatorImpl(Builder builder) {
        this.hostProvider = builder.hostProvider;
        this.theme = builder.theme;
    }

    @Override
    public String createUrl(String email, String name, int sizeInPx) {
        String query = buildQuery(email, name);
        // An empty or null query means neither email nor name was given, or email encoding failed,
        // so null is returned instead of a URL.
        if (TextUtils.isEmpty(query)) return null;

        // Width and height both use the size after rounding by the helper; the rounding rule is
        // defined there.
        sizeInPx = ru.pelraro.util.bitmapfun.upgrade.AvatarUrlCreator.roundToAvatarSize(sizeInPx);

        // encodedQuery inserts the already-encoded text unchanged, and each appendQueryParameter
        // call adds an encoded pair after it, joined with '&'.
        Uri.Builder builder = hostProvider.getUrlBuilder()
                .appendPath("pic")
                .encodedQuery(query)
                .appendQueryParameter("width", String.valueOf(sizeInPx))
                .appendQueryParameter("height", String.valueOf(sizeInPx));

        if (!TextUtils.isEmpty(theme)) {
            // The theme field only decides whether the parameter is added; the value written is
            // the fixed literal.
            builder.appendQueryParameter("theme", "shan01");
        }

        return builder.build().toString();
    }

    private String buildQuery(String email, String name) {
        StringBuilder builder = new StringBuilder();

        // The name part always begins with '&', so a name "Ann" with no email gives the query
        // "&name=Ann".
        if (!TextUtils.isEmpty(email)) {
            try {
                // URLEncoder uses form encoding, so "a b@x" becomes "a+b%40x".
                builder.append("email=").append(URLEncoder.encode(email, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // An email encoding failure drops the whole query, while a name failure below
                // keeps the email part already built.
                return null;
            }
        }

        if (!TextUtils.isEmpty(name)) {
            try {
                builder.append("&name=").append(URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }

    /**
     * Only hostProvider is required, and theme keeps its default because this Builder offers no
     * way to change it.
     */
    public static class Builder {
        private final HostProvider hostProvider;
        private String theme = "shan01";

        public Builder(HostProvider hostProvider) {
            this.hostProvider = hostProvider;
        }

        public AvatarUrlCreator build() {
            return new AvatarUrlCreatorImpl(this);
        }
    }
}
