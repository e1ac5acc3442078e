/*
 * Merges a chunk of mail threads into the database on top of MergeChunkToDb, supplying a
 * MergeThreadsDelegate that also gets the representation and message DAOs and the params' account,
 * container id and bounds. execute runs the base merge and wraps its Boolean payload in a Result
 * whose event list is empty. Params adds a container id and hands out newly built MailThread
 * objects, with newly built representations, on each getItems call.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MergeThreads")
public class MergeThreads extends MergeChunkToDb<MergeThreads.Params, MailThread, Integer> {
    private static final Log log = Log.getLog(MergeThreads.class);

    public MergeThreads(Context context, Params params) {
        super(context, MailThread.class, params);
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<String, MailThread> createDelegate(Dao<MailThread, Integer> dao) {
        Dao<MailThreadRepresentation, Integer> reprDao = getDao(MailThreadRepresentation.class);
        Dao<MailMessage, String> msgDao = getDao(MailMessage.class);
        // A new delegate is built for each merge from the current params; the bounds are null when
        // Params was made without them.
        return new MergeThreadsDelegate(dao, reprDao, msgDao, getParams().getAccount(), getParams().getContainerId(),
                getParams().getLowerBound(), getParams().getUpperBound());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThread, Integer> execute(Dao<MailThread, Integer> dao) {
        AsyncDbHandler.CommonResponse<MailThread, Integer> allResponse = super.execute(dao);
        // The base payload is unboxed as a Boolean; merge success is the only thing passed on.
        boolean success = (Boolean) allResponse.getPayload();
        return new AsyncDbHandler.CommonResponse<>(new Result(success));
    }

    public static class Params extends MergeChunkToDb.Params<MailThread> {
        private final long containerId;

        public Params(List<MailThread> items, LoadMailsParams<Long> loadParams, int totalCount) {
            super(items, loadParams, totalCount);
            // The container id comes from the load parameters; items, the load parameters and the
            // total count go to the base constructor.
            this.containerId = loadParams.getContainerId();
        }

        public Params(List<MailThread> items, long containerId, String account, boolean isLastFreshChunk,
                      boolean isFirstChunkInSequence) {
            // This constructor takes no bounds, so both are passed as null.
            super(items, account, isLastFreshChunk, isFirstChunkInSequence, null, null);
            this.containerId = containerId;
        }

        public Params(List<MailThread> items, long containerId, String account, boolean isLastFreshChunk,
                      boolean isFirstChunkInSequence, @Nullable String lowerBound, @Nullable String upperBound) {
            super(items, account, isLastFreshChunk, isFirstChunkInSequence, lowerBound, upperBound);
            this.containerId = containerId;
        }

        public long getContainerId() {
            return containerId;
        }

        @Override
        public List<MailThread> getItems() {
            // Each call returns new MailThread objects filled by mapFrom, each with a new HashSet
            // of representations built one by one from the source's, so the returned threads and
            // collections are never the ones held in the params. Representations equal to each
            // other collapse into one in the set.
            List<MailThread> result = new ArrayList<>();
            for (MailThread source : super.getItems()) {
                MailThread target = new MailThread();
                target.mapFrom(source, target);
                Collection<MailThreadRepresentation> representations = new HashSet<>();
                for (MailThreadRepresentation representation : source.getMailThreadRepresentations()) {
                    representations.add(new MailThreadRepresentation(representation));
                }
                target.setMailThreadRepresentations(representations);
                result.add(target);
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            return containerId == params.containerId;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit containerId into 32 bits by XOR of its halves, so Params that
            // equals treats as equal, containerId included, hash alike.
            result = 31 * result + (int) (containerId ^ (containerId >>> 32));
            return result;
        }
    }

    public static class Result implements MergeResult {
        private final boolean success;

        public Result(boolean success) {
            this.success = success;
        }

        @Override
        public boolean isSuccessful() {
            return success;
        }

        @Override
        public List<MergeEvent> getEvents() {
            // This result reports only success, never any events.
            return Collections.emptyList();
        }
    }
}
