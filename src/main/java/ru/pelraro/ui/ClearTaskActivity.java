/*
 * Has no layout of its own: onCreate only starts the home screen and finishes, so the activity
 * exists just long enough to be the task's last screen.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Leaves the app: callers start it with FLAG_ACTIVITY_CLEAR_TASK and FLAG_ACTIVITY_NEW_TASK, so
 * every screen of the task is gone by the time it is created; it brings the launcher (the home
 * screen) to the front and finishes, which leaves the task empty.
 */
@LogConfig(logLevel = Level.D, logTag = "ClearTaskActivity")
public class ClearTaskActivity extends Activity {

    private static final Log LOG = Log.getLog(ClearTaskActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d("Task cleared, back to the launcher");
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // The home screen belongs to the launcher's own task, so it is started with
        // FLAG_ACTIVITY_NEW_TASK.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        // finish follows the start of home at once, so this activity never stays on the stack.
        finish();
    }
}
