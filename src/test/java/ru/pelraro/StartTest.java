package ru.pelraro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.auth.MailRuLoginActivity;

/**
 * The program's start as the README's start command runs it: MailApplication and the launcher activity.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void withNoAccountTheLauncherEndsOnTheLoginScreen() throws Exception {
        assertEquals(MailRuLoginActivity.class, Start.launch().getClass());
    }

    @Test
    public void withSignedInAccountTheLauncherEndsOnTheMailList() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            assertEquals(SlideStackActivity.class, Start.launch().getClass());
        } finally {
            account.stop();
        }
    }
}
