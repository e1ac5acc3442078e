/*
 * Sends a promo configuration with one plate through DTOConfigurationJsonParser and
 * DTOPlateMapper. It then evaluates the plate's first two show rules, with a
 * CompositeVariableParser registered in the application's Locator as the VariableParser.
 * HostApplication supplies that Locator. The same rules are checked before and after the contacts
 * permission is granted, so the result must follow the live permission state.
 */
package ru.pelraro.logic.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.dto.DTOPlateMapper;
import ru.pelraro.logic.markdown.parser.CompositeVariableParser;
import ru.pelraro.logic.markdown.parser.VariableParser;
import ru.pelraro.logic.plates.ShowRule;
import ru.pelraro.mailapp.DTOConfigurationJsonParser;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.utils.Locator;

/**
 * Show rules of a plate written as in the configuration ("expression" and "condition" rules) are
 * parsed, mapped and evaluated against the app's own variables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConfigurationConditionTest.HostApplication.class)
public class ConfigurationConditionTest {

    /**
     * Locator.from(app) is called on this application, and getLocator keeps returning the one
     * Locator held in the field for the whole test.
     */
    public static class HostApplication extends Application implements Locator.Host {
        private final Locator locator = new Locator();

        @Override
        public Locator getLocator() {
            return locator;
        }
    }

    /**
     * Both rules depend on the contacts permission. The expression combines an unknown variable or
     * a flavor pattern with the permission being false. The condition rule requires a flavor regex
     * match and the permission not being true.
     */
    private static final String PROMO = "{\"config\": {\"promo\": {\"plates\": [{\"id\": \"threads\", \"rules\": ["
            + "{\"type\": \"expression\", \"value\": \"(${/unknown/var} == 1 || ${/build/flavor} ~ 'ma.n')"
            + " && ${/has_permission/contacts} == false\"},"
            + "{\"type\": \"condition\", \"conditions\": ["
            + "{\"variable\": \"/build/flavor\", \"clause\": \"match\", \"value\": \"m.*\"},"
            + "{\"variable\": \"/has_permission/contacts\", \"clause\": \"!=\", \"value\": \"true\"}]}]}]}}}";

    @Test
    public void configuredRulesFollowTheVariablesTheyName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is registered before the configuration is mapped and evaluated, so the rules find a
        // VariableParser when they resolve their variables.
        Locator.from(app).register(VariableParser.class, new CompositeVariableParser(app));
        List<String> rejected = new ArrayList<>();
        // The mapper gets null and a clock. iterator().next() takes the single configured plate.
        Plate plate = new DTOPlateMapper(null, System::currentTimeMillis).map(
                new DTOConfigurationJsonParser((category, action, label) -> rejected.add(category))
                        .parseConfiguration(new JSONObject(PROMO)).getConfig().getPromo()).iterator().next();
        // The reporter collects the category of every rejected field, so an empty list means both
        // rule types were accepted.
        assertEquals("[]", rejected.toString());
        // the configured rules come first, the plate type's own ones after them
        List<ShowRule> rules = plate.getShowRules().subList(0, 2);
        for (ShowRule rule : rules) {
            assertTrue(rule.isShown(app));
        }

        // Granting READ_CONTACTS changes /has_permission/contacts. Each rule must now fail on its
        // own permission clause.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        for (ShowRule rule : rules) {
            assertFalse(rule.isShown(app));
        }
    }
}
