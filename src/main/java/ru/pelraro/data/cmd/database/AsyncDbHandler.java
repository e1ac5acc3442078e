/*
 * Runs ORMLite DAO work on one shared background thread and delivers results either to the main
 * thread or to a caller blocked in execute. A request is wrapped in an InfoHolder, added to
 * pendingHolders and posted to the WorkerHandler. The worker dispatches on the low four bits of
 * the message code and stores the outcome in the holder. It then either puts a CommonResponse into
 * the responses map (when the 0x10 bit is set) or posts the holder back to this main-looper
 * handler, whose handleMessage calls the matching on*Result hook. The lock object guards
 * pendingHolders and responses and is also the monitor that execute waits on.
 */
package ru.pelraro.data.cmd.database;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "AsyncDbHandler")
public class AsyncDbHandler extends Handler {

    private static final Log log = Log.getLog(AsyncDbHandler.class);

    /**
     * Static, so every instance queues on the same thread and requests from all instances run one
     * at a time in order; it is cleared after a fatal failure so that the next constructor starts
     * a fresh thread.
     */
    private static Looper workerLooper;
    private final Handler workerHandler;
    /**
     * Source of ids for synchronous requests; incrementAndGet makes the first id 1 and keeps ids
     * distinct across calling threads.
     */
    private final AtomicInteger requestCounter;
    /**
     * Finished synchronous results keyed by request id; it is only read and written under lock,
     * and an entry is removed as soon as its waiter takes it.
     */
    private final Map<Integer, CommonResponse<?, ?>> responses;

    /**
     * Set once a non-SQL failure kills the worker thread. After that, execute() refuses new
     * synchronous requests, and requests already queued are answered as failed without being run.
     */
    volatile boolean interrupted = false;
    /**
     * Holders that have been sent but not yet answered; after a fatal failure the worker walks
     * this set to answer every outstanding request with an error.
     */
    private Set<InfoHolder<?, ?>> pendingHolders = new HashSet<>();
    private final Object lock = new Object();

    public AsyncDbHandler() {
        // Bound to the main looper, so handleMessage and the on*Result hooks run on the main
        // thread.
        super(Looper.getMainLooper());
        // Class-level lock so that two handlers built at the same time on different threads cannot
        // each start a thread.
        synchronized (AsyncDbHandler.class) {
            if (workerLooper == null) {
                log.i("create new ThreadHandler");
                HandlerThread thread = new HandlerThread("AsyncDbHandler");
                thread.start();
                workerLooper = thread.getLooper();
            }
        }
        workerHandler = createWorkerHandler(workerLooper);

        requestCounter = new AtomicInteger(0);
        responses = new HashMap<>();
    }

    /**
     * Overridable so a subclass can supply its own worker handler on the shared looper.
     */
    protected Handler createWorkerHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    protected class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InfoHolder info = (InfoHolder) msg.obj;

            try {
                // Once interrupted, dispatch is skipped, but the finally block still runs so
                // outstanding holders get answered.
                if (!interrupted) dispatch(stripResponseFlag(msg.what), info);
            } catch (SQLException e) {
                // initCause attaches the real failure to the Throwable captured when the holder
                // was built, so the error shows both where the request was made and where it
                // failed; the thread keeps serving later requests.
                info.error = info.creationTrace.initCause(e);
                log.w("Error while performing SQL request", e);
            } catch (Throwable e) {
                info.error = info.creationTrace.initCause(e);
                // A non-SQL throwable marks this instance interrupted, which stops later
                // dispatches and makes execute throw.
                interrupted = true;
                log.w("Non-sql exception during SQL request", e);
            } finally {
                // Every tracked holder, including the failing one and any still queued, gets an
                // error (the failing request's trace if it had none). Each is answered by the same
                // route as the current message: a stored response if its code carried the 0x10
                // bit, otherwise a message with the same code to the main-thread handler. Clearing
                // the set means later queued messages find nothing left to answer.
                if (interrupted) {

                    log.w("DB Thread interrupted");
                    synchronized (lock) {
                        for (InfoHolder holder : pendingHolders) {
                            if (holder.error == null) {
                                holder.error = info.creationTrace;
                            }
                            if (hasResponseFlag(msg.what)) {
                                putResponse(holder.requestId, holder.toResponse());
                            } else {
                                Message message = Message.obtain();
                                message.what = msg.what;
                                message.obj = holder;

                                info.handler.sendMessage(message);
                            }
                        }
                        pendingHolders.clear();
                    }
                    // Sets the worker thread's interrupt flag and drops the shared looper
                    // reference under the same class lock the constructor uses, so the next
                    // AsyncDbHandler creates a new thread.
                    synchronized (AsyncDbHandler.class) {
                        Thread.currentThread().interrupt();
                        workerLooper = null;
                    }
                } else {
                    // Normal path: a synchronous result is stored and its waiter woken; anything
                    // else is reposted to the main-thread handler with the same code.
                    if (hasResponseFlag(msg.what)) {
                        putResponse(info.requestId, info.toResponse());
                    } else {
                        Message message = Message.obtain();
                        message.what = msg.what;
                        message.obj = info;
                        info.handler.sendMessage(message);
                    }
                    // Untracked only after the answer is out, so a fatal failure in between still
                    // finds and answers this holder.
                    untrackHolder(info);
                }
            }
        }

        /**
         * Codes 1 to 4 read a builder or the new item from the holder, and code 5 runs the
         * caller's CustomRequest. Each case writes one result field, which the main-thread handler
         * or toResponse reads later; codes 3 and 4 share countResult.
         */
        private <T, ID> void dispatch(int code, InfoHolder<T, ID> info) throws Exception {
            switch (code) {
                case 1:
                    info.itemResult = info.createIfAbsent(info.newItem);
                    break;

                case 2:
                    info.listResult = info.queryBatch(info.queryBuilder.prepare());
                    break;

                case 3:
                    info.countResult = info.updateBatch(info.updateBuilder.prepare());
                    break;

                case 4:
                    info.countResult = info.deleteBatch(info.deleteBuilder.prepare());
                    break;

                case 5:
                    info.responseResult = info.executeRequest(info.dao);
                    break;

                default:
                    // An unknown code leaves every result field empty, but the request is still
                    // answered in the finally block.
                    log.w("Unknown message type " + code + " - do nothing");
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        InfoHolder info = (InfoHolder) msg.obj;
        switch (msg.what) {
            case 1:
                onItemResult(info.requestId, info.extra, info.itemResult);
                break;
            case 2:
                onListResult(info.requestId, info.extra, info.listResult);
                break;
            case 3:
                onCountResult(info.requestId, info.extra, info.countResult);
                break;
            case 4:
                onDeleteResult(info.requestId, info.extra, info.countResult);
                break;
            case 5:
                onResponse(info.requestId, info.extra, info.responseResult);
                break;
            default:
                log.w("Unknown message type " + msg.what);
        }
    }

    /**
     * All hooks are empty by default, so unhandled results are silently dropped unless a subclass
     * overrides them.
     */
    protected void onCountResult(int requestId, Object extra, int count) {
    }

    protected void onItemResult(int requestId, Object extra, Object item) {
    }

    protected void onListResult(int requestId, Object extra, List<?> list) {
    }

    protected void onResponse(int requestId, Object extra, CommonResponse<?, ?> response) {
    }

    protected void onDeleteResult(int requestId, Object extra, int count) {
    }

    /**
     * Done under lock because the worker thread reads and clears the same set.
     */
    private <T, ID> void trackHolder(int msgId, InfoHolder<T, ID> holder) {
        synchronized (lock) {
            pendingHolders.add(holder);
        }
    }

    private <T, ID> void untrackHolder(InfoHolder<T, ID> holder) {
        synchronized (lock) {
            pendingHolders.remove(holder);
        }
    }

    /**
     * Builds a holder carrying only the DAO and the custom request. It is tracked before posting
     * so a fatal failure on the worker can still find it, and it is queued behind any earlier
     * requests on the shared thread.
     */
    private <ID, T> void sendRequest(int msgId, Dao<T, ID> dao,
                                     CustomRequest<T, ID> request,
                                     int requestId,
                                     Object extra) {
        Message msg = Message.obtain();
        msg.what = msgId;
        InfoHolder<T, ID> holder = new InfoHolder<>(this, requestId, extra, dao, request);
        msg.obj = holder;
        trackHolder(msgId, holder);
        workerHandler.sendMessage(msg);
    }

    /**
     * Blocks the calling thread until the worker has run the request; code 5 becomes 5 | 0x10 =
     * 21, which tells the worker to store the result instead of posting it. Throws
     * IllegalStateException after a fatal failure and InterruptedException if the wait is
     * interrupted.
     */
    public <T, ID> CommonResponse<T, ID> execute(Dao<T, ID> dao, CustomRequest<T, ID> request)
            throws IllegalStateException, InterruptedException {
        checkNotInterrupted();
        final int requestId = requestCounter.incrementAndGet();
        sendRequest(withResponseFlag(5), dao, request, requestId, null);
        return awaitResponse(requestId);
    }

    private <T, ID> CommonResponse<T, ID> awaitResponse(int requestId) throws InterruptedException {
        synchronized (lock) {
            // Loops because putResponse wakes every waiter for any id, so each waiter re-checks
            // its own id; wait releases lock so the worker can store the result.
            while (!hasResponse(requestId)) {
                lock.wait();
            }
            return takeResponse(requestId);
        }
    }

    private <T, ID> CommonResponse<T, ID> takeResponse(int requestId) {
        synchronized (lock) {
            // Removing the entry keeps the map from growing; the lock is reentrant, so calling
            // this from awaitResponse is fine.
            return (CommonResponse<T, ID>) responses.remove(requestId);
        }
    }

    private boolean hasResponse(int requestId) {
        synchronized (lock) {
            return responses.containsKey(requestId);
        }
    }

    private void putResponse(int requestId, CommonResponse<?, ?> response) {
        synchronized (lock) {
            // notifyAll rather than notify because several threads may be waiting, each for a
            // different id.
            responses.put(requestId, response);
            lock.notifyAll();
        }
    }

    private void checkNotInterrupted() throws IllegalStateException {
        if (interrupted) {
            throw new IllegalStateException("work thread Interrupted");
        }
    }

    // The 0x10 bit marks requests whose result is awaited synchronously instead of posted back
    private static int withResponseFlag(int what) {
        return what | 0x10;
    }

    private static int stripResponseFlag(int what) {
        // Keeps the low four bits, so request codes up to 15 survive the flag; e.g. 0x15 gives 5.
        return what & 0x0f;
    }

    private static boolean hasResponseFlag(int what) {
        return (what & 0x10) == 0x10;
    }

    /**
     * Per-request state: inputs fixed at construction, and result fields written by the worker
     * thread and read after the holder is handed back through a Message or the response map.
     */
    private static class InfoHolder<T, ID> {

        final Handler handler;
        final int requestId;

        final Dao<T, ID> dao;

        final QueryBuilder<T, ID> queryBuilder;
        final UpdateBuilder<T, ID> updateBuilder;
        final DeleteBuilder<T, ID> deleteBuilder;
        final T newItem;
        final Object extra;
        final CustomRequest<T, ID> request;

        /**
         * Captured on the submitting thread at construction; on failure it becomes the error, with
         * the real exception as its cause.
         */
        Throwable creationTrace;

        T itemResult;
        List<T> listResult;
        int countResult;
        CommonResponse<T, ID> responseResult;
        Throwable error;

        public InfoHolder(Handler handler, int requestId, Object extra, Dao<T, ID> dao, QueryBuilder<T, ID> queryBuilder, UpdateBuilder<T, ID> updateBuilder,
                          DeleteBuilder<T, ID> deleteBuilder, T newItem, CustomRequest<T, ID> request) {
            this.handler = handler;
            this.requestId = requestId;
            this.extra = extra;
            this.dao = dao;
            this.queryBuilder = queryBuilder;
            this.updateBuilder = updateBuilder;
            this.deleteBuilder = deleteBuilder;
            this.newItem = newItem;
            this.request = request;

            creationTrace = new Throwable();
        }

        public InfoHolder(Handler handler, int requestId, Object extra, Dao<T, ID> dao, CustomRequest<T, ID> request) {
            this(handler, requestId, extra, dao, null, null, null, null, request);
        }

        /**
         * When a custom request returned a response, its fields, its own exception and its undo
         * are copied, and the holder's error is not used. Otherwise list, count, item and the
         * holder's error are combined, with a null payload.
         */
        private CommonResponse<?, ?> toResponse() {
            if (responseResult == null) {
                return new CommonResponse<>(listResult, countResult, itemResult, responseResult, error);
            } else {
                return new CommonResponse<>(responseResult.items, responseResult.count,
                        responseResult.item, responseResult.payload, responseResult.getException(),
                        responseResult.getUndo());
            }
        }

        /**
         * Each operation goes through Dao.callBatchTasks, which runs the callable as one ORMLite
         * batch; exceptions propagate to WorkerHandler.handleMessage.
         */
        public List<T> queryBatch(final PreparedQuery<T> query) throws Exception {
            return dao.callBatchTasks(new Callable<List<T>>() {
                @Override
                public List<T> call() throws Exception {
                    return dao.query(query);
                }
            });
        }

        public int updateBatch(final PreparedUpdate<T> query) throws Exception {
            return dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return dao.update(query);
                }
            });
        }

        public int deleteBatch(final PreparedDelete<T> query) throws Exception {
            return dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return dao.delete(query);
                }
            });
        }

        public T createIfAbsent(final T newItem) throws Exception {
            return dao.callBatchTasks(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    return dao.createIfNotExists(newItem);
                }
            });
        }

        public CommonResponse<T, ID> executeRequest(final Dao<T, ID> dao) throws Exception {
            return dao.callBatchTasks(new Callable<CommonResponse<T, ID>>() {
                @Override
                public CommonResponse<T, ID> call() throws Exception {
                    return request.execute(dao);
                }
            });
        }
    }

    /**
     * Caller-supplied work that runs on the worker thread with the DAO; a thrown SQLException is
     * recorded as the error without stopping the thread.
     */
    public interface CustomRequest<T, ID> {
        CommonResponse<T, ID> execute(@NonNull Dao<T, ID> dao) throws SQLException;
    }

    /**
     * Request result holding items, a count, one item and a free payload, plus an exception and an
     * optional undo holder; success means exception is null.
     */
    public static class CommonResponse<T, ID> {
        private final List<T> items;
        private final int count;
        private final T item;
        private final Object payload;
        private final Throwable exception;
        private final UndoHolder undo;

        public CommonResponse(List<T> items, int count, T item, Object payload,
                              Throwable exception, UndoHolder undo) {
            this.items = items;
            this.count = count;
            this.item = item;
            this.payload = payload;
            this.exception = exception;
            this.undo = undo;
        }

        public CommonResponse(List<T> items, int count, T item, Object payload,
                              Throwable exception) {
            this(items, count, item, payload, exception, null);
        }

        public CommonResponse(List<T> items, int count, Object payload) {
            this(items, count, null, payload, null);
        }

        public CommonResponse(List<T> items) {
            this(items, 0, null);
        }

        public CommonResponse(List<T> items, int count) {
            this(items, count, null);
        }

        public CommonResponse(int count) {
            this(null, count, null);
        }

        public CommonResponse(Object payload) {
            this(null, 0, payload);
        }

        public CommonResponse(T item, int count) {
            this(null, count, item, null, null);
        }

        public CommonResponse(Exception exception) {
            this(null, 0, null, null, exception);
        }

        public CommonResponse(int count, UndoHolder undo) {
            this(null, count, null, null, null, undo);
        }

        public CommonResponse(Object payload, UndoHolder undo) {
            this(null, 0, null, payload, null, undo);
        }
        public CommonResponse(UndoHolder undo) {
            this(null, 0, null, null, null, undo);
        }

        @Nullable
        public List<T> getItems() {
            return items;
        }

        public int getCount() {
            return count;
        }

        @Nullable
        public Object getPayload() {
            return payload;
        }

        @Nullable
        public T getItem() {
            return item;
        }

        public Throwable getException() {
            return exception;
        }

        public boolean hasException() {
            return exception != null;
        }

        public boolean isSuccess() {
            return !hasException();
        }

        public UndoHolder getUndo() {
            return undo;
        }

        /**
         * undo takes no part in equals, hashCode or toString.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CommonResponse that = (CommonResponse) o;

            if (count != that.count) return false;
            if (exception != null ? !exception.equals(that.exception) : that.exception != null) return false;
            if (item != null ? !item.equals(that.item) : that.item != null) return false;
            if (items != null ? !items.equals(that.items) : that.items != null) return false;
            if (payload != null ? !payload.equals(that.payload) : that.payload != null) return false;

            return true;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CommonResponse{");
            sb.append("list=").append(Arrays.asList(items));
            sb.append(", count=").append(count);
            sb.append(", item=").append(item);
            sb.append(", obj=").append(payload instanceof Collection ? Arrays.asList(payload) : String.valueOf(payload));
            sb.append(", exception=").append(exception);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public int hashCode() {
            int result = items != null ? items.hashCode() : 0;
            result = 31 * result + count;
            result = 31 * result + (item != null ? item.hashCode() : 0);
            result = 31 * result + (payload != null ? payload.hashCode() : 0);
            result = 31 * result + (exception != null ? exception.hashCode() : 0);
            return result;
        }
    }
}
