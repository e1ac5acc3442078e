/*
 * Checks that HeaderInfo values made by HeaderInfoBuilder open the right read screen after both
 * the header and the intent from getViewActivityIntent have been written to a Parcel and read
 * back. parcelled does that round trip for any Parcelable, open applies it to the intent and
 * resets the extras class loader, and message builds small MailMessage fixtures whose date comes
 * from the numeric id. Each test builds a header, round-trips it, opens it, and then asserts the
 * target component and the extras the screen reads.
 */
package ru.pelraro.logic.header.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.ui.ReadThreadMailsActivity;
import ru.pelraro.ui.ThreadMessagesActivity;
import ru.pelraro.ui.readmail.ReadSearchActivity;
import ru.pelraro.ui.readmail.ReadThreadFirstMailActivity;

/**
 * The list rows open their read screens with the extras those screens read, after the header and
 * the intent have crossed a parcel as they do between the list, the pager and the system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentCreatorTest {

    /**
     * Passed to getViewActivityIntent as the context the intents are built with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void copiedMessageHeadersOpenTheSearchAndThreadReadScreens() {
        HeaderInfo message = HeaderInfoBuilder.fromMessage(message("7"));
        MailboxSearch search = MailboxSearch.createSearchForFrom("bob@test");

        // The search header is round-tripped before it is opened, so the equality check below also
        // shows that HeaderInfo.CREATOR restores what the intent carries.
        HeaderInfo result = parcelled(HeaderInfoBuilder.fromSearch(message, search, true), HeaderInfo.CREATOR);
        Intent intent = open(result);
        assertEquals(ReadSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(result, intent.getParcelableExtra("extra_mail_header_info"));
        assertTrue(intent.getBooleanExtra("extra_from_search_activity", false));
        // The activity is only built here, not created, so getMailboxSearch has only the attached
        // intent to read from. Matching the original search shows the search survived both parcel
        // trips.
        assertEquals(search, Robolectric.buildActivity(ReadSearchActivity.class, intent).get().getMailboxSearch());

        // The same message header with a thread id added now targets ReadThreadMailsActivity, and
        // the search flag is not checked.
        HeaderInfo inThread = parcelled(HeaderInfoBuilder.withThreadId(message, "t1"), HeaderInfo.CREATOR);
        intent = open(inThread);
        assertEquals(ReadThreadMailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(inThread, intent.getParcelableExtra("extra_mail_header_info"));
    }

    @Test
    public void messageOpenedInItsThreadKeepsItsPaymentsMeta() {
        MailMessage bill = message("8");
        // The payments meta is stored as a raw JSON string, and the assertion below compares it as
        // a string.
        bill.setMailPaymentsMeta("[{\"@type\": \"Invoice\", \"amount\": \"42.50\", \"receiver\": \"Power Co\"}]");

        // The meta has to survive fromMessage, withThreadId, the header round trip and the intent
        // round trip before the read screen gets it.
        Intent intent = open(parcelled(HeaderInfoBuilder.withThreadId(HeaderInfoBuilder.fromMessage(bill), "t1"), HeaderInfo.CREATOR));
        HeaderInfo opened = intent.getParcelableExtra("extra_mail_header_info");
        assertEquals(bill.getMailPaymentsMeta(), opened.getMailPaymentsMeta());
    }

    @Test
    public void threadRowOpensTheThreadScreenOrItsOnlyMessage() {
        MailThread thread = new MailThread();
        thread.setId("t1");
        thread.setAccountName("a@test");
        MailThreadRepresentation representation = new MailThreadRepresentation(thread, Arrays.asList(message("1"), message("2")));
        // The link back from the thread is set after the representation exists, because the
        // representation's constructor takes the thread.
        thread.setMailThreadRepresentations(Collections.singletonList(representation));

        Intent intent = open(parcelled(HeaderInfoBuilder.fromThread(representation), HeaderInfo.CREATOR));
        assertEquals(ThreadMessagesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.my.mail.action.VIEW_THREAD", intent.getAction());
        assertEquals(representation, intent.getExtras().getParcelable("thread_representation"));

        // Only the count drops to 1, while the list still holds two messages. The row then opens
        // ReadThreadFirstMailActivity, so the count field decides which screen opens.
        representation.setMessagesCount(1);
        intent = open(parcelled(HeaderInfoBuilder.fromThread(representation), HeaderInfo.CREATOR));
        assertEquals(ReadThreadFirstMailActivity.class.getName(), intent.getComponent().getClassName());
    }

    private Intent open(HeaderInfo info) {
        // The intent is parcelled as well, as its extras are when an activity is started.
        Intent intent = parcelled(info.getViewActivityIntent(app), Intent.CREATOR);
        // Extras read back from a parcel need a class loader that knows the app's classes, or
        // getParcelableExtra cannot rebuild HeaderInfo and MailThreadRepresentation.
        intent.setExtrasClassLoader(getClass().getClassLoader());
        return intent;
    }

    private static MailMessage message(String id) {
        MailMessage message = new MailMessage();
        message.setId(id);
        message.setAccountName("a@test");
        message.setFrom("bob@test");
        message.setSubject("Subject " + id);
        // The date follows the id: "7" gives 7000 ms after the epoch. Ids must therefore be
        // numeric, or parseInt throws.
        message.setDate(new Date(1000L * Integer.parseInt(id)));
        return message;
    }

    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // This rewinds the parcel to its start so the creator reads exactly what writeToParcel
            // wrote.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the parcel even when reading throws.
            parcel.recycle();
        }
    }
}
