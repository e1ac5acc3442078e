/*
 * Persists radar events as one Java-serialized collection in a file named radar_events under the
 * backup directory. Callers share a process-wide singleton that builds commands. Each command runs
 * on the FILE_IO executor and holds one static lock, shared by all store commands, while it reads,
 * rewrites or deletes the file. Saving reads the stored collection, appends the new events and
 * rewrites the whole file. Retrieving reads the collection and, when asked, deletes the file.
 */
package ru.pelraro.util.analytics.logger.radar;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.IOUtils;

/***
 * Storing radar events in file.
 */
@LogConfig(logLevel = Level.D, logTag = "RadarEventStore")
public class RadarEventStoreImpl implements RadarEventStore {

    private final static Log LOG = Log.getLog(RadarEventStoreImpl.class);

    private final Context context;

    private static RadarEventStore instance;

    /**
     * Synchronized lazy singleton; the context from the first call is the one kept, and contexts
     * passed later are ignored.
     */
    public synchronized static RadarEventStore getInstance(Context context) {
        if (instance == null) {
            instance = new RadarEventStoreImpl(context);
        }
        return instance;
    }

    private RadarEventStoreImpl(Context context) {
        this.context = context;
        try {
            // A failure here is only logged; reads then find no file and return an empty list, and
            // writes fail and return false.
            FileUtils.createDirectory(DirectoryRepository.from(context).getBackupDir());
        } catch (IOException e) {
            LOG.e("cant create radar log dir", e);
        }
    }

    @Override
    public Command<Collection<RadarEvent>, Boolean> createSaveCommand(Collection<RadarEvent> events) {
        return new SaveEventsCommand(context, events);
    }

    @Override
    public Command<?, Collection<RadarEvent>> createRetrieveCommand() {
        // Retrieval built here always deletes the file after reading, so each stored event is
        // returned by one retrieve only.
        return new RetrieveEventsCommand(context, true);
    }

    private static class ClearStoreCommand extends LockableStoreCommand<Object, Boolean> {

        public ClearStoreCommand(Context context) {
            super(context, null);
        }

        @Override
        protected Boolean runLocked() {
            return clear();
        }

        protected Boolean clear() {
            return clearEvents(getContext());
        }
    }

    private static class SaveEventsCommand extends LockableStoreCommand<Collection<RadarEvent>, Boolean> {

        SaveEventsCommand(Context context, Collection<RadarEvent> params) {
            super(context, params);
        }

        @Override
        protected Boolean runLocked() {
            return save();
        }

        protected Boolean save() {
            Collection<RadarEvent> newEvents = getParams();
            Collection<RadarEvent> oldEvents = readEvents(getContext());
            // Appends to whatever was read; a missing or unreadable file yields an empty list, so
            // the rewritten file then holds only the new events.
            oldEvents.addAll(newEvents);
            return writeEvents(getContext(), oldEvents);
        }
    }

    private static class RetrieveEventsCommand extends LockableStoreCommand<Boolean, Collection<RadarEvent>> {

        RetrieveEventsCommand(Context context, boolean clearEventsOnReturn) {
            super(context, clearEventsOnReturn);
        }

        @Override
        protected Collection<RadarEvent> runLocked() {
            return retrieve();
        }

        protected Collection<RadarEvent> retrieve() {
            Collection<RadarEvent> result = readEvents(getContext());
            // The read and the delete happen within one hold of the lock, so no save can land
            // between them and be deleted unread.
            if (getParams()) {
                clearEvents(getContext());
            }
            return result;
        }
    }

    private static Collection<RadarEvent> readEvents(Context context) {
        // Starts as an empty list so that a missing file or any read error returns no events
        // instead of null.
        Collection<RadarEvent> result = new ArrayList<>();
        ObjectInputStream ois = null;
        try {
            File eventsFile = getEventsFile(context);
            ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(eventsFile)));
            // The stored object is assumed to be a collection of RadarEvent; a corrupt or
            // incompatible file throws here, is logged, and the empty list is returned.
            result = (Collection<RadarEvent>) ois.readObject();
        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            LOG.e("Got unexpected exception while reading events: ", e);
        } finally {
            IOUtils.close(ois);
        }
        return result;
    }

    /**
     * Overwrites the file with the full collection; it returns true after a flush and false after
     * any exception.
     */
    private static Boolean writeEvents(Context context, Collection<RadarEvent> events) {
        ObjectOutputStream oos = null;
        File eventsFile = getEventsFile(context);
        try {
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(eventsFile)));
            oos.writeObject(events);
            oos.flush();
            return true;
        } catch (Exception e) {
            LOG.e("Got unexpected exception while persisting events: ", e);
            try {
                // The partly written file is removed so the next read does not fail on a truncated
                // stream; the events it held before are lost as well.
                eventsFile.delete();
            } catch (Exception ignored) {
            }
            return false;
        } finally {
            IOUtils.close(oos);
        }
    }

    private static boolean clearEvents(Context context) {
        File eventsFile = getEventsFile(context);
        // Returns false both when there is no file and when deletion fails.
        return eventsFile.exists() && eventsFile.delete();
    }

    @NonNull
    private static File getEventsFile(Context context) {
        return new File(DirectoryRepository.from(context).getBackupDir(), "radar_events");
    }

    /**
     * Base for store commands: it keeps the context and wraps runLocked in the shared lock, so
     * subclasses implement only the file work.
     */
    private static abstract class LockableStoreCommand<P, R> extends Command<P, R> {

        // shared by all store commands so file access is serialized
        private static final Lock LOCK = new ReentrantLock();

        LockableStoreCommand(Context context, P params) {
            super(params);
            this.context = context;
        }

        private final Context context;

        @Override
        @Nullable
        protected final R onExecute(ExecutorSelector selector) {
            try {
                // Only one store command touches the file at a time, so a save and a retrieve
                // cannot interleave their read, rewrite and delete steps and drop events.
                LOCK.lock();
                return runLocked();
            } finally {
                LOCK.unlock();
            }
        }

        protected abstract R runLocked();

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            // All store commands are routed to the executor that the selector returns for FILE_IO.
            return selector.getExecutor("FILE_IO");
        }

        protected Context getContext() {
            return context;
        }

        @NonNull
        @Override
        protected ReusePolicy getReusePolicy() {
            return new ReusePolicy.Unique();
        }
    }
}
