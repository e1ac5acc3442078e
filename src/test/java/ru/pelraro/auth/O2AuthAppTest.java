package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.logic.auth.DefaultOAuthParamsFactory;

/** Each app of the family refreshes its tokens with its own OAuth client, as SetUpAuthenticator sets them up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class O2AuthAppTest {

    @Test
    public void eachAppGetsItsOwnClient() {
        AuthenticatorConfig.init(new OAuthParamsCreator(new DefaultOAuthParamsFactory()), null);
        assertEquals("ru.pelraro.mail.android", MailAccountConstants.getClientId(O2AuthApp.MAIL, "ru.pelraro"));
        assertEquals("ru.pelraro.cloud.android", MailAccountConstants.getClientId(O2AuthApp.CLOUD, "ru.pelraro"));
    }
}
