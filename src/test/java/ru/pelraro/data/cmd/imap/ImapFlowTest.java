package ru.pelraro.data.cmd.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.logic.content.impl.AppUser.runUntil;

import android.app.Application;
import android.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import javax.mail.internet.MimeMessage;

import ru.pelraro.AppTestRunner;
import ru.pelraro.config.ActualConfigurationLoader;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.utils.Locator;

/**
 * An IMAP account through the app: the login screen finds its servers in the provider list of the configuration
 * and logs in over IMAP; the inbox lists and reads the mail the IMAP server holds, and a mail goes out over SMTP.
 * GreenMail serves IMAP and SMTP on ports of this machine that the test picks.
 */
@RunWith(AppTestRunner.class)
public class ImapFlowTest {

    private static final String LOGIN = "user@imap.test";

    private final GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
    private final StubMailStore store = new StubMailStore();
    private final StubMailServer server = new StubMailServer(store);

    @Before
    public void setUp() throws Exception {
        greenMail.start();
        greenMail.setUser(LOGIN, LOGIN, "secret");
        String imap = StubServerSettings.imapConfiguration("imap[.]test", greenMail.getImap().getPort(),
                greenMail.getSmtp().getPort());
        store.setConfiguration(imap);
        Application app = RuntimeEnvironment.getApplication();
        StubServerSettings.apply(app, server.start());
        // no undo time before a mail goes out (the app's send delay setting)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ru.pelraro.send_delay_override", "0").commit();
        // the app takes the provider list from the configuration it loads from the server (at its start, which
        // came before the server was set up here, so it is loaded again as the app loads it)
        ObservableFuture<?> loaded = Locator.from(app).locate(ActualConfigurationLoader.class).loadActualConfiguration();
        runUntil(loaded::isDone);
        loaded.get();
        assertTrue(ConfigurationRepository.from(app).getConfiguration().getDistributorUrl()
                .contains(String.valueOf(greenMail.getImap().getPort())));
    }

    @After
    public void tearDown() {
        server.stop();
        greenMail.stop();
    }

    @Test
    public void signInListReadAndSendOverImap() throws Exception {
        GreenMailUtil.sendTextEmail(LOGIN, "bob@imap.test", "Lunch", "At noon?", greenMail.getSmtp().getServerSetup());

        AppUser user = new AppUser(LOGIN, "secret");
        assertEquals(MailboxProfile.TransportType.IMAP, user.dataManager.getMailboxContext().getProfile().getTransportType());

        List<MailMessage> inbox = user.openFolder(0L);
        assertEquals("Lunch", inbox.get(0).getSubject());
        String body = user.read(inbox.get(0)).getFormattedBodyHtml();
        assertTrue(body, body.contains("At noon?"));

        user.send("Bob <bob@imap.test>", "Re: Lunch", "Yes");
        runUntil(() -> greenMail.getReceivedMessagesForDomain("imap.test").length == 2);
        MimeMessage sent = greenMail.getReceivedMessagesForDomain("imap.test")[1];
        assertEquals("Re: Lunch", sent.getSubject());
        assertTrue(GreenMailUtil.getBody(sent), GreenMailUtil.getBody(sent).contains("Yes"));
    }
}
