package ru.pelraro.auth;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.OauthParams;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GoogleOauthParamsSelectorTest {

    private static OauthParamsProvider providerOf(final OauthParams params) {
        return new OauthParamsProvider() {
            @Override
            public OauthParams getOauthParams(String accountType, Context context) {
                return params;
            }
        };
    }

    /** Without Play Services (none here) native sign-in is unavailable, so the web client's params are given. */
    @Test
    public void withoutNativeAuthGivesTheWebParams() {
        OauthParams nativeParams = new OauthParams("native", "", "com.my.mail://oauth2redirect",
                "https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "email");
        OauthParams webParams = new OauthParams("web", "", "com.my.mail://oauth2redirect",
                "https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "email");
        GoogleOauthParamsSelector selector = new GoogleOauthParamsSelector(providerOf(nativeParams), providerOf(webParams));

        assertSame(webParams, selector.getOauthParams("ru.pelraro", RuntimeEnvironment.getApplication()));
    }
}
