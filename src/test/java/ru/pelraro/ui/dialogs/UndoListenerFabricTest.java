/*
 * Checks the undo listeners that the list and mail-view fabrics build per target folder, and how
 * UndoableGroup and UndoController drive an undo's members and listeners. RecordingApplication is
 * installed as the Robolectric application, so every event logged through its AnalyticsService
 * collects in one list, which setUp exposes to the tests. FakeUndoable and CountingListener stand
 * in for a group's members and for an outside listener, and count the calls they get. Robolectric
 * builds a fresh application for each test, so the event list starts empty every time.
 */
package ru.pelraro.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsService;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.UndoController;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.cmd.UndoableGroup;

/**
 * The undo of moves offered on the mail list and in the mail view: which action the undo is logged
 * under, and how a group of undoables reports, runs and is replaced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UndoListenerFabricTest.RecordingApplication.class)
public class UndoListenerFabricTest {

    public static class RecordingApplication extends android.app.Application implements AnalyticsService {
        final List<String> events = new ArrayList<>();

        @Override
        public EventLogger getAnalyticsLogger() {
            // A new logger is returned on each call, but every one of them appends to this
            // application's single events list.
            return new EventLogger() {
                @Override
                public void startSession(Context context) {
                }

                @Override
                public void logEvent(String eventId, Map<String, String> params) {
                    // Each event is stored as its id followed by the map's toString: id
                    // "MessageListUndo_Action" with {Action=Trash} becomes
                    // "MessageListUndo_Action{Action=Trash}", the form the assertions compare.
                    events.add(eventId + params);
                }

                @Override
                public void endSession(Context context) {
                }

                @Override
                public void logEventSilently(String eventId, Map<String, String> params) {
                    // Silent events are recorded like ordinary ones, so the tests cannot tell the
                    // two apart.
                    logEvent(eventId, params);
                }
            };
        }
    }

    /** A member of a group: counts its runs and cancels and tells its listeners when prepared. */
    private static class FakeUndoable implements Undoable {
        /**
         * Listeners the group registers through add; prepare calls each of them in order.
         */
        final List<UndoPreparedListener> listeners = new ArrayList<>();
        int runs;
        int cancels;

        /**
         * Stands for this member finishing its own preparation, which the group counts toward its
         * own.
         */
        void prepare() {
            for (UndoPreparedListener listener : listeners) {
                listener.onUndoPrepared();
            }
        }

        @Override public void run() { runs++; }
        @Override public void cancel() { cancels++; }
        @Override public void add(UndoPreparedListener callback) { listeners.add(callback); }
        @Override public void remove(UndoPreparedListener callback) { listeners.remove(callback); }
        @Override public void clear() { listeners.clear(); }
    }

    /** Counts the callbacks of the group's outside listener. */
    private static class CountingListener implements UndoPreparedListener {
        int prepared;
        int cancelled;
        int run;

        @Override public void onUndoPrepared() { prepared++; }
        @Override public void onUndoCancelled() { cancelled++; }
        @Override public void onUndoRun(Context context) { run++; }
    }

    private Context context;
    private List<String> events;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The cast holds only because @Config installs RecordingApplication; this is the same list
        // the loggers append to.
        events = ((RecordingApplication) context).events;
    }

    @Test
    public void undoIsLoggedUnderTheActionOfTheTargetFolderAndTheScreen() {
        UndoListenerFabric list = new UndoListenerListMessagesFabric();
        // FOLDER_NULL is logged as Delete, Trash as Trash, and archive and spam under their own
        // names, while any other folder, such as the inbox, becomes Move.
        list.getForFolder(MailBoxFolder.FOLDER_NULL).onUndoRun(context);
        list.getForFolder(MailBoxFolder.FOLDER_ID_TRASH).onUndoRun(context);
        list.getForFolder(MailBoxFolder.FOLDER_ID_ARCHIVE).onUndoRun(context);
        list.getForFolder(MailBoxFolder.FOLDER_ID_SPAM).onUndoRun(context);
        list.getForFolder(MailBoxFolder.FOLDER_ID_INBOX).onUndoRun(context);
        // The not-spam listener has its own NotSpam action, independent of any folder.
        list.getNotSpamListener().onUndoRun(context);
        // The mail-view fabric logs under MessageUndo_Action instead of MessageListUndo_Action,
        // with the same Trash action.
        new UndoListenerMailViewFabric().getForFolder(MailBoxFolder.FOLDER_ID_TRASH).onUndoRun(context);

        assertEquals(List.of(
                "MessageListUndo_Action{Action=Delete}",
                "MessageListUndo_Action{Action=Trash}",
                "MessageListUndo_Action{Action=Archive}",
                "MessageListUndo_Action{Action=Spam}",
                "MessageListUndo_Action{Action=Move}",
                "MessageListUndo_Action{Action=NotSpam}",
                "MessageUndo_Action{Action=Trash}"), events);
    }

    @Test
    public void undoRunFromADummyContextLogsNothing() {
        new UndoListenerListMessagesFabric().getForFolder(MailBoxFolder.FOLDER_ID_TRASH).onUndoRun(new DummyContext());
        new UndoListenerMailViewFabric().getNotSpamListener().onUndoRun(new DummyContext());
        assertTrue(events.isEmpty());
    }

    @Test
    public void groupIsPreparedOnlyWhenEveryMemberIsAndRunsEveryMemberBeforeLoggingTheUndo() {
        UndoableGroup group = new UndoableGroup(context);
        FakeUndoable first = new FakeUndoable();
        FakeUndoable second = new FakeUndoable();
        group.addUndoable(first);
        group.addUndoable(second);
        CountingListener listener = new CountingListener();
        group.add(listener);
        // A fabric listener is added beside the counting one, so running the group also logs its
        // Spam undo.
        group.add(new UndoListenerListMessagesFabric().getForFolder(MailBoxFolder.FOLDER_ID_SPAM));

        first.prepare();
        // With one of the two members prepared, the outside listener has heard nothing yet.
        assertEquals(0, listener.prepared);
        second.prepare();
        assertEquals(1, listener.prepared);

        // One run runs each member once, calls onUndoRun once on the counting listener, and lets
        // the fabric listener log exactly one event.
        group.run();
        assertEquals(1, first.runs);
        assertEquals(1, second.runs);
        assertEquals(1, listener.run);
        assertEquals(List.of("MessageListUndo_Action{Action=Spam}"), events);
    }

    @Test
    public void aNewUndoCancelsThePendingOneAndItsWholeGroup() {
        UndoController controller = new UndoController();
        UndoableGroup pending = new UndoableGroup(context);
        FakeUndoable member = new FakeUndoable();
        pending.addUndoable(member);
        CountingListener listener = new CountingListener();
        pending.add(listener);

        // Setting the first undoable cancels nothing.
        controller.setUndoable(pending);
        assertEquals(0, member.cancels);
        // Any new undoable, here an empty group, replaces the pending one: its member is cancelled
        // and its listener gets onUndoCancelled, never onUndoRun, so no undo event is logged.
        controller.setUndoable(new UndoableGroup(context));

        assertEquals(1, member.cancels);
        assertEquals(1, listener.cancelled);
        assertEquals(0, listener.run);
        assertTrue(events.isEmpty());
    }
}
