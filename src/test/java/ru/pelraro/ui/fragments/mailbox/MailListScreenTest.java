package ru.pelraro.ui.fragments.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.idleUntil;
import static ru.pelraro.Screens.shown;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.Start;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.ui.CustomSearchToolbar;
import ru.pelraro.ui.SearchActivity;

import com.my.mail.R;

/**
 * The mail list as the launcher opens it for a signed-in account: the inbox's mails, which the list's refresh
 * stores in the local database, show in the list's rows with sender, subject and snippet. The picture of the
 * list goes to target/pictures/MailListScreenTest-list.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailListScreenTest {

    /** The list row that shows the subject shows the sender and the snippet too. */
    private static void assertRow(View list, String sender, String subject, String snippet) {
        View row = shown(list, subject);
        assertNotNull(subject, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertNotNull(sender, shown(row, sender));
        assertNotNull(snippet, shown(row, snippet));
    }

    @Test
    public void showsInboxMailsInRows() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Quarterly report", "The figures are attached.");
            account.store.deliver("Carol White <carol@example.com>", StubApiAccount.LOGIN, "Lunch on Friday?", "At noon, as usual?");
            Activity screen = Start.launch();
            View root = screen.getWindow().getDecorView();
            idleUntil(() -> shown(root, "Quarterly report") != null && shown(root, "Lunch on Friday?") != null);
            assertEquals(2, MailContentProvider.getMailsDao(account.app).queryForEq("account", StubApiAccount.LOGIN).size());
            assertRow(root, "Bob Smith", "Quarterly report", "The figures are attached.");
            assertRow(root, "Carol White", "Lunch on Friday?", "At noon, as usual?");
            Screens.picture(screen, "MailListScreenTest-list");
        } finally {
            account.stop();
        }
    }

    /** The list's search item opens the search screen with its tabs; a word found in two mails lists both. */
    @Test
    public void searchItemOpensTheSearchScreen() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.store.deliver("Dan Brown <dan@example.com>", StubApiAccount.LOGIN, "Holidays", "See you in July.");
            account.store.deliver("Eve Green <eve@example.com>", StubApiAccount.LOGIN, "Trip", "Flights booked for July.");
            account.store.deliver("Fay Black <fay@example.com>", StubApiAccount.LOGIN, "Invoice", "Due next week.");
            Activity list = Start.launch();
            idleUntil(() -> shown(list.getWindow().getDecorView(), "Holidays") != null);
            shadowOf(list).clickMenuItem(R.id.toolbar_action_search);
            Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            View root = search.getWindow().getDecorView();
            idleUntil(() -> shown(root, "Subject") != null);
            AutoCompleteTextView field = ((CustomSearchToolbar) root.findViewById(R.id.toolbar)).getSearchInput();
            field.setText("July");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idleUntil(() -> shown(root, "Holidays") != null && shown(root, "Trip") != null);
            assertRow(root, "Dan Brown <dan@example.com>", "Holidays", "See you in July.");
            assertRow(root, "Eve Green <eve@example.com>", "Trip", "Flights booked for July.");
            assertNull(shown(root, "Invoice"));
            Screens.picture(search, "MailListScreenTest-search");
        } finally {
            account.stop();
        }
    }
}
