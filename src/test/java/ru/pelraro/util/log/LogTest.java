/*
 * Checks that Log.getLog takes the tag from a class's LogConfig, and that an ADB handler made for
 * W drops a D message but writes a W one at Android's WARN priority.
 */
package ru.pelraro.util.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogTest {

    @LogConfig(logLevel = Level.D, logTag = "Sample")
    static class Sample {
    }

    @After
    public void restoreHandlers() {
        // Log's handlers are set through a static call and outlive a test, so each test ends with
        // one ADB handler for every level again.
        Log.setHandlers(Collections.singletonList(LogHandlers.newAdbLogHandler(Level.ALL)));
    }

    @Test
    public void handlerKeepsItsLevelAndAboveUnderTheConfiguredTag() {
        Log.setHandlers(Collections.singletonList(LogHandlers.newAdbLogHandler(Level.W)));
        ShadowLog.clear();
        Log log = Log.getLog(Sample.class);

        log.d("dropped");
        log.w("kept");

        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        assertEquals(1, items.size());
        assertEquals("kept", items.get(0).msg);
        assertEquals(android.util.Log.WARN, items.get(0).type);
        assertEquals("Sample", items.get(0).tag);
    }
}
