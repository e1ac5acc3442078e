/*
 * Signs a URI: create gathers every query value as a pair, sorts the pairs by name, joins them
 * with '&', appends the salt and returns the MD5 hex digest of that string. The extraction,
 * sorting and salt steps are protected so subclasses can replace them.
 */
package ru.pelraro.network;

import android.net.Uri;
import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.util.log.Log;
import ru.pelraro.utils.MD5;

public class UriSignCreator implements HostProvider.SignCreator {

    private static final Log LOG = Log.getLog(UriSignCreator.class);

    private Uri uri;

    public UriSignCreator(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String create() {
        String query = buildSortedQuery(uri);
        query = query + getSignSalt();
        String sign = null;
        try {
            sign = MD5.md5Hex(query);
        } catch (NoSuchAlgorithmException e) {
            LOG.e(e.getMessage(), e);
        }
        // If MD5 is unavailable the error is logged and null is returned.
        return sign;
    }

    protected String buildSortedQuery(Uri uri) {
        final List<NameValuePair> params = extractParams(uri);
        Collections.sort(params, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                // Pairs order by name; equal names order by getIndex only when both are
                // ParamNameValuePair, otherwise they tie and the stable Collections.sort keeps
                // extraction order.
                int compare = lhs.getName().compareTo(rhs.getName());
                if (compare == 0 && lhs instanceof ParamNameValuePair && rhs instanceof ParamNameValuePair) {
                    compare = ((ParamNameValuePair) lhs).getIndex() - ((ParamNameValuePair) rhs).getIndex();
                }
                return compare;
            }
        });

        return TextUtils.join("&", params);
    }

    protected List<NameValuePair> extractParams(Uri uri) {
        final List<String> queryNames = new ArrayList<String>(uri.getQueryParameterNames());
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        for (String queryName : queryNames) {
            // Each value of a repeated name becomes its own pair, so ?a=1&a=2 yields two pairs
            // named a; Uri returns the values decoded.
            for (String value : uri.getQueryParameters(queryName)) {
                params.add(new ParamNameValuePair(queryName, value));
            }
        }
        return params;
    }

    /**
     * The salt is appended straight after the sorted query, with no separator.
     */
    protected String getSignSalt() {
        return "SIGN_SALT_PLACEHOLDER";
    }

}
