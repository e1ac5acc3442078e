/*
 * Checks under Robolectric that the app's string resources resolve, and that DomainUtils accepts
 * an account on an allowed domain and refuses one on another domain.
 */
package ru.pelraro.auth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.my.mail.R;

/** The build's pipeline: the app's resources resolve under Robolectric and the project's own code runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DomainUtilsTest {

    @Test
    public void resourceResolvesAndAllowedDomainsAreChecked() {
        assertEquals("Mail", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertTrue(DomainUtils.isAllowedAccount("user@bk.ru"));
        assertFalse(DomainUtils.isAllowedAccount("user@example.com"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void accountWithoutDomainIsRejected() {
        // An address with no at-sign part has no domain to check, so requireDomain is expected to
        // throw rather than return.
        DomainUtils.requireDomain("user");
    }
}
