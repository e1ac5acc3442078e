/*
 * Checks FoldersDialogAdapter, which filters the folders it is given into the move dialog's list,
 * picks an icon for each folder and builds indented rows. setUp builds one adapter over a themed
 * context with Trash excluded. setEntries replaces the content, after which getCount, getItemId
 * and getItem read the filtered list and getView turns a position into a TextView row.
 */
package ru.pelraro.ui.fragments.adapter.folders;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailBoxFolderEntry;

/**
 * The folder list of the move dialog: which folders it offers at which positions, and how a row
 * shows a folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoldersDialogAdapterTest {

    private Context context;
    private FoldersDialogAdapter adapter;

    @Before
    public void setUp() {
        // Wraps the application in AppTheme so the views built from this context resolve the app's
        // theme attributes.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The dialog leaves out the folder the mails are in.
        adapter = new FoldersDialogAdapter(context, List.of(MailBoxFolder.FOLDER_ID_TRASH));
    }

    private static MailBoxFolder folder(String name, long id) {
        // A folder with only a name and an id; every other field keeps its default.
        return new MailBoxFolder(name, id);
    }

    private static MailBoxFolder subfolder(String name, long id) {
        MailBoxFolder folder = folder(name, id);
        // Marks it as a subfolder, which the row uses for its indent.
        folder.setSubFolder(true);
        return folder;
    }

    private List<Long> shownIds() {
        List<Long> ids = new ArrayList<>();
        // Collects the id of each shown folder, in shown order.
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        return ids;
    }

    @Test
    public void offersOnlyFoldersThatHoldMailsOtherThanTheExcludedOnesInTheGivenOrder() {
        adapter.setEntries(List.of(
                folder("Inbox", MailBoxFolder.FOLDER_ID_INBOX),
                folder("Unread", MailBoxFolder.FOLDER_ID_ALL_UNREAD),
                folder("Flagged", MailBoxFolder.FOLDER_ID_ALL_FLAGGED),
                folder("With attachments", MailBoxFolder.FOLDER_ID_ALL_WITH_ATTACHMENTS),
                folder("Socials", MailBoxFolder.FOLDER_ID_SOCIALS),
                folder("Discounts", MailBoxFolder.FOLDER_ID_DISCOUNTS),
                folder("Mailings", MailBoxFolder.FOLDER_ID_MAILINGS),
                folder("Trash", MailBoxFolder.FOLDER_ID_TRASH),
                folder("Work", 7),
                subfolder("Reports", 8),
                folder("Sent", MailBoxFolder.FOLDER_ID_SENT)));

        // Of the eleven folders, unread, flagged, with-attachments, socials, discounts and
        // mailings are dropped along with the excluded Trash; inbox, Work, the subfolder Reports
        // and Sent stay in the order given.
        assertEquals(List.of(MailBoxFolder.FOLDER_ID_INBOX, 7L, 8L, MailBoxFolder.FOLDER_ID_SENT), shownIds());
        // Reports is third after filtering, and items come back as MailBoxFolderEntry.
        assertEquals("Reports", ((MailBoxFolderEntry) adapter.getItem(2)).getName());

        // New entries replace the old ones.
        adapter.setEntries(List.of(folder("Spam", MailBoxFolder.FOLDER_ID_SPAM)));
        assertEquals(List.of(MailBoxFolder.FOLDER_ID_SPAM), shownIds());
    }

    @Test
    public void aLockedFolderShowsTheLockWhateverFolderItIs() {
        MailBoxFolder inbox = folder("Inbox", MailBoxFolder.FOLDER_ID_INBOX);
        assertEquals(R.drawable.leeloo_ic_folder_inbox, adapter.getIconRes(inbox));
        // ACCESS_TYPE_LOCK overrides the inbox's own icon with the lock.
        inbox.setAccessType(MailBoxFolder.ACCESS_TYPE_LOCK);
        assertEquals(R.drawable.leeloo_ic_folder_lock, adapter.getIconRes(inbox));
        assertEquals(R.drawable.leeloo_ic_folder_spam, adapter.getIconRes(folder("Spam", MailBoxFolder.FOLDER_ID_SPAM)));
        // An id with no special folder gets the plain folder icon.
        assertEquals(R.drawable.leeloo_ic_folder, adapter.getIconRes(folder("Work", 7)));
    }

    @Test
    public void aSubfolderRowIsIndentedOneStepAndAReusedRowLosesTheIndent() {
        adapter.setEntries(List.of(folder("Work", 7), subfolder("Reports", 8)));
        FrameLayout parent = new FrameLayout(context);

        TextView top = (TextView) adapter.getView(0, null, parent);
        // The top-level row's padding is the base the subfolder row is measured against.
        int basePadding = top.getPaddingLeft();
        TextView sub = (TextView) adapter.getView(1, null, parent);
        // One indent step is the subfolder_padding dimension, in pixels.
        int step = context.getResources().getDimensionPixelSize(R.dimen.subfolder_padding);

        assertEquals("Work", top.getText().toString());
        assertEquals("Reports", sub.getText().toString());
        assertEquals(basePadding + step, sub.getPaddingLeft());
        // The subfolder's view is passed as convertView for a top-level folder, so its padding
        // must be reset rather than left indented.
        TextView reused = (TextView) adapter.getView(0, sub, parent);
        assertEquals(basePadding, reused.getPaddingLeft());
        assertEquals("Work", reused.getText().toString());
    }
}
