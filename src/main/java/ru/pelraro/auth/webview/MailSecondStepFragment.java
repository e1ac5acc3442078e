/*
 * Opens the second-step page at the "extra_url" argument and carries over the tsa cookie. The
 * password step stores the cookie with setTsaCookie, and prepareCookies sets it on the page
 * address just before the page loads.
 */
package ru.pelraro.auth.webview;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * The second factor page of a login. It needs the "tsa" cookie the password step got, which is
 * kept until the page opens.
 */
public class MailSecondStepFragment extends BaseSecondStepAuthFragment {

    private static final String PREF_TSA_COOKIE = "second_step_tsa_cookie";

    public static void setTsaCookie(Context context, String tsaCookie) {
        // apply saves to disk in the background, but the new value is visible to the next read
        // from the same preferences at once.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString(PREF_TSA_COOKIE, tsaCookie)
                .apply();
    }

    @Override
    protected String getAuthUrl() {
        return getArguments().getString("extra_url");
    }

    @Override
    protected void prepareCookies(CookieManager cookieManager, String url) {
        String tsaCookie = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PREF_TSA_COOKIE, null);
        // A missing or empty value sets no cookie, and the page loads without it.
        if (!TextUtils.isEmpty(tsaCookie)) {
            cookieManager.setCookie(url, "tsa=" + tsaCookie);
        }
    }
}
