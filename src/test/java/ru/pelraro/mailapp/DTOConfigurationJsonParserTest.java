/*
 * Runs MailAppConfigurationParser on the bundled configuration asset and on small hand-written
 * JSON. The AnalyticsSender records each reported problem as category and action. The first test
 * checks that values reach the Config getters that carry them. The second checks that bad scalar
 * values are reported and skipped, while a section of the wrong JSON type aborts the whole parse
 * with JSONException.
 */
package ru.pelraro.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.config.MailAppConfigurationParser;
import ru.pelraro.utils.AssetsUtils;

/**
 * The configuration JSON read into the DTO classes, as LoadEtalonConfiguration does with the bundled asset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DTOConfigurationJsonParserTest {

    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private final AnalyticsSender sender = new AnalyticsSender() {
        @Override
        public void sendEvent(String category, String action, String label) {
            events.add(category + " " + action);
        }
    };

    private DTOConfigurationImpl parse(String json) throws Exception {
        return new MailAppConfigurationParser(sender).parse(new JSONObject(json));
    }

    @Test
    public void bundledConfigurationFillsTheConfigSections() throws Exception {
        DTOConfigurationImpl dto = parse(AssetsUtils.readAssetFile(RuntimeEnvironment.getApplication(), "configuration.json"));
        DTOConfiguration.Config config = dto.getConfig();
        // getSplashTitle carries the restore access URL and getEditModeHint carries the providers
        // JSON as text, so the getter names do not match the keys behind them.
        assertEquals("https://account.pelraro.ru/security/recovery", config.getSplashTitle());
        // The hint is itself JSON and is parsed again to reach the first IMAP server of the google
        // entry.
        JSONObject providers = new JSONObject(config.getEditModeHint());
        assertEquals("imap.gmail.com", providers.getJSONObject("google").getJSONObject("servers")
                .getJSONArray("imap").getJSONObject(0).getString("hostname"));
        // The license agreement's getText holds the privacy URL, getUrl holds the terms URL, and
        // no title is set.
        assertEquals("https://help.pelraro.ru/legal/privacy", config.getLicenseAgreement().getText());
        assertEquals("https://help.pelraro.ru/legal/terms", config.getLicenseAgreement().getUrl());
        assertFalse(config.getLicenseAgreement().hasTitle());
        // The bundled file raises no reports.
        assertEquals(new ArrayList<String>(), events);
    }

    @Test
    public void badScalarsAreReportedAndSkippedButABadSectionFailsTheWhole() throws Exception {
        DTOConfigurationImpl dto = parse("{\"config\":{\"beta_channel_enabled\":7,\"gibdd_plate_skin\":\"wide\","
                + "\"restore_access_url\":\"https://r.example/\",\"license_agreement\":{\"terms_of_use_url\":\"https://t.example/\"}}}");
        DTOConfiguration.Config config = dto.getConfig();
        // The number under beta_channel_enabled is reported as bad_type and the unknown skin value
        // as bad_value, and parsing continues past both.
        assertEquals(Arrays.asList("beta_channel_enabled bad_type", "gibdd_plate_skin bad_value"), events);
        // After beta_channel_enabled is skipped, hasNotificationsEnabled reads false.
        assertFalse(config.hasNotificationsEnabled());
        assertEquals("https://r.example/", config.getSplashTitle());
        assertEquals("https://t.example/", config.getLicenseAgreement().getUrl());
        // Only terms_of_use_url was given, yet getText still returns an https URL, so fields
        // missing from a section keep a value of their own.
        assertTrue(config.getLicenseAgreement().getText().startsWith("https://"));
        try {
            // Here license_agreement is a string where an object is read.
            parse("{\"config\":{\"license_agreement\":\"https://t.example/\"}}");
            fail();
        } catch (JSONException expected) {
            // a section of the wrong type is not skipped
        }
    }
}
