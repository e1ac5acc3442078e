/*
 * Editor that builds its fragment from the activity itself, passed as a Context, instead of from
 * intent parameters; the way the editor was opened is ignored.
 */
package ru.pelraro.ui.writemail;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.ui.fragments.mailbox.newmail.FromShortcutToMyselfMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FromShortcutToMyselfMailActivity", logLevel = Level.D)
public class FromShortcutToMyselfMailActivity extends WriteActivity {


    @Override
    protected NewMailFragment createFragment(@NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        return FromShortcutToMyselfMailFragment.newInstance((Context) this);
    }
}
