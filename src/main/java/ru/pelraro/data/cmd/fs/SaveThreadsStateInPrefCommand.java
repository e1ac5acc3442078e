/*
 * Stores a per-profile boolean thread setting in the app's default shared preferences on the
 * FILE_IO executor. The key comes from ThreadPreferenceActivity.getThreadPrefKey for the profile
 * in Params, and the value is Params' enabled flag. The write uses apply(), so EmptyResult is
 * returned before the value necessarily reaches disk.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadsSettingsSaveLocalCommand")
public class SaveThreadsStateInPrefCommand extends Command<SaveThreadsStateInPrefCommand.Params, EmptyResult> {

    private final static transient Log log = Log.getLog(SaveThreadsStateInPrefCommand.class);

    private final Context context;

    public SaveThreadsStateInPrefCommand(Context context, Params params) {
        super(params);
        // Logs on every construction, before any work is done.
        log.d("init");
        this.context = context;
    }

    @Override
    protected EmptyResult onExecute(ExecutorSelector executorSelector) {
        return saveThreadState(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("FILE_IO");
    }

    protected EmptyResult saveThreadState(ExecutorSelector executorSelector) {
        // Each profile gets its own key, so saving for one mailbox leaves other profiles' settings
        // untouched.
        String threadPreferenceValueKey = ThreadPreferenceActivity.getThreadPrefKey(getParams().mMailboxContext.getProfile());
        log.d("threadPreferenceValueKey, =" + threadPreferenceValueKey);
        log.d("set thread enabled to , =" + getParams().mEnabled);
        // apply() updates the in-memory preferences at once and persists them in the background; a
        // later read in the same process already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(threadPreferenceValueKey, getParams().mEnabled)
                .apply();
        return new EmptyResult();
    }


    /**
     * Carries the mailbox context whose profile selects the key, plus the value to store. Equality
     * and hash cover both fields.
     */
    public static class Params {
        private final MailboxContext mMailboxContext;
        private final boolean mEnabled;

        public Params(MailboxContext mailboxContext, boolean enabled) {
            mMailboxContext = mailboxContext;
            mEnabled = enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (mEnabled != params.mEnabled) return false;
            return mMailboxContext != null ? mMailboxContext.equals(params.mMailboxContext) : params.mMailboxContext == null;
        }

        @Override
        public int hashCode() {
            int result = mMailboxContext != null ? mMailboxContext.hashCode() : 0;
            // The flag contributes 1 or 0 to the hash, combined with the context hash through the
            // usual 31 multiplier.
            result = 31 * result + (mEnabled ? 1 : 0);
            return result;
        }
    }
}
