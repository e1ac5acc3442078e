/*
 * Builds a MoveCompleteDialog through newInstance and sends its argument Bundle through a Parcel,
 * so the test sees only what survives recreation. It then checks the undo text and the sound
 * against the target folder and the provider. recreated feeds undoText and both tests. Its
 * getContext override gives the dialog the application's resources without an attached activity.
 */
package ru.pelraro.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.ui.fragments.mailbox.ThreadsUndoStringProvider;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

/**
 * The undo snackbar after a move of selected mails or threads: its text by target folder and
 * count, and the sound, with the dialog's arguments as they come back after recreation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MoveUndoTextTest {

    /** The dialog as recreated from its saved arguments, shown over the application. */
    private static MoveCompleteDialog recreated(long folderId, UndoStringProvider provider) {
        Bundle arguments = MoveCompleteDialog.newInstance(folderId, null, provider, null).getArguments();
        Parcel parcel = Parcel.obtain();
        // The bundle is written and the parcel rewound to position 0 before readBundle, or the
        // read would start past the written data.
        parcel.writeBundle(arguments);
        parcel.setDataPosition(0);
        MoveCompleteDialog dialog = new MoveCompleteDialog() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        };
        // The test's class loader is passed so any app classes written into the arguments can be
        // loaded again on read.
        dialog.setArguments(parcel.readBundle(MoveUndoTextTest.class.getClassLoader()));
        // The parcel is recycled only after the bundle has been read out of it.
        parcel.recycle();
        return dialog;
    }

    private static String undoText(long folderId, UndoStringProvider provider) {
        MoveCompleteDialog dialog = recreated(folderId, provider);
        // The provider and folder id come from the restored arguments, not from the caller, so the
        // text depends only on the saved state.
        return dialog.getUndoMessage(dialog.getUndoStringProvider(), null, dialog.getFolderId());
    }

    @Test
    public void undoTextNamesWhatHappenedToHowManyMailsOrThreads() {
        // FOLDER_NULL gives the "deleted" wording instead of "moved to", and a count of 1 selects
        // the singular noun, for mails and threads alike.
        assertEquals("3 messages moved to Trash", undoText(MailBoxFolder.FOLDER_ID_TRASH, new MailsUndoStringProvider(3)));
        assertEquals("1 message deleted", undoText(MailBoxFolder.FOLDER_NULL, new MailsUndoStringProvider(1)));
        assertEquals("2 threads archived", undoText(MailBoxFolder.FOLDER_ID_ARCHIVE, new ThreadsUndoStringProvider(2)));
        assertEquals("1 thread moved to Trash", undoText(MailBoxFolder.FOLDER_ID_TRASH, new ThreadsUndoStringProvider(1)));
    }

    @Test
    public void onlyDeletingAndMovingToTrashSound() {
        // Trash and FOLDER_NULL, the delete case, get a sound, while archive and spam get null.
        assertNotNull(recreated(MailBoxFolder.FOLDER_ID_TRASH, new MailsUndoStringProvider(1)).getSound());
        assertNotNull(recreated(MailBoxFolder.FOLDER_NULL, new MailsUndoStringProvider(1)).getSound());
        assertNull(recreated(MailBoxFolder.FOLDER_ID_ARCHIVE, new MailsUndoStringProvider(1)).getSound());
        assertNull(recreated(MailBoxFolder.FOLDER_ID_SPAM, new MailsUndoStringProvider(1)).getSound());
    }
}
