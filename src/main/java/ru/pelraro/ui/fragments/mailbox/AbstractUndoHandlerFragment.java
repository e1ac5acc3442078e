/*
 * Shows an undo snackbar for undoable commands and reattaches pending operations that come back
 * through an intent. onUndoStarted builds a snackbar and hands it to the host activity, then plays
 * a sound if one is given. The snackbar's action button runs the Undoable, and its callback
 * cancels the Undoable when the snackbar is dismissed. handleUndoIntent looks up a Detachable by
 * the number stored in the "extra_undo" extra and attaches it to this fragment.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.cmd.UndoListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.DetachableRegistryImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.sound.Sound;
import ru.pelraro.util.sound.SoundService;

@LogConfig(logLevel = Level.D, logTag = "AbstractUndoHandlerFragment")
public class AbstractUndoHandlerFragment extends AbstractAccessFragment implements UndoListener {

    private final static Log log = Log.getLog(AbstractUndoHandlerFragment.class);

    public void handleUndoIntent(Intent intent) {
        if(intent != null) {
            final String extraUndo = intent.getStringExtra("extra_undo");
            // A null or empty extra means there is nothing to restore. Otherwise the value must
            // parse as a decimal int, or parseInt throws NumberFormatException.
            if(!TextUtils.isEmpty(extraUndo)) {
                final int hashCode = Integer.parseInt(extraUndo);
                Detachable detachable = DetachableRegistryImpl.getRegistry(getContext()).unregister(hashCode);
                // A null result, such as for a number with no registry entry, is skipped.
                if(detachable != null) {
                    detachable.onAttach(this);
                }
            }
        }
    }

    @Override
    public void onUndoStarted(final Undoable undoable, String text, Sound sound) {

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoable.run();
            }
        };
        // The snackbar duration comes from the undo-duration setting, narrowed to int.
        SnackbarParams snackbarParams = new SnackbarParams()
                .setDuration((int)BaseSettingsActivity.getUndoDuration(getContext()))
                .setText(text)
                .setAction(getString(R.string.undo_button), listener)
                .setCallback(new SnackbarCallback(undoable));
        // The host activity must implement SnackbarHolder; any other activity makes this cast
        // throw ClassCastException.
        SnackbarHolder activity = (SnackbarHolder)getActivity();
        activity.showSnackbar(snackbarParams);
        if (sound != null) {
            SoundService.from(getContext()).play(sound);
        }
    }

    @Override
    public void onUndoFinished() {
    }

    /**
     * Links the snackbar lifecycle to the command: dismissal cancels the held Undoable, while
     * showing only logs.
     */
    private static class SnackbarCallback implements SnackbarHolder.SnackbarCallback {

        private final Undoable undoable;

        private SnackbarCallback(Undoable undoable) {
            this.undoable = undoable;
        }

        @Override
        public void onDismissed() {
            log.d("onDismissed()");
            undoable.cancel();
        }

        @Override
        public void onShown() {
            log.d("onShown()");
        }
    }
}
