package ru.pelraro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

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
}
