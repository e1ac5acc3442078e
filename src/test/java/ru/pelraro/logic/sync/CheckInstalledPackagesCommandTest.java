package ru.pelraro.logic.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import ru.pelraro.config.dto.DTOPackageCheckerItemMapper;
import ru.pelraro.mailapp.DTOConfigurationJsonParser;

/** The installed packages that the configuration lists are looked up by package name and reported by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckInstalledPackagesCommandTest {

    @Test
    public void configuredPackageIsFoundAndReportedByName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String json = "{\"config\": {\"installed_packages\": [{\"name\": \"Mail\", \"package_name\": \"" + app.getPackageName() + "\"}]}}";
        CheckInstalledPackagesCommand command = new CheckInstalledPackagesCommand(app, new DTOPackageCheckerItemMapper().map(
                new DTOConfigurationJsonParser((category, action, label) -> { }).parseConfiguration(new JSONObject(json))
                        .getConfig().getInstalledPackages()));
        command.checkPackages(null);
        assertEquals(Collections.singletonMap("Mail", "true"), command.getPackageStates());
    }
}
