/*
 * Collects contacts-provider operations and applies them in one applyBatch call against the
 * contacts authority, then reports the resulting URIs and any caught exception. Operations pile up
 * through addOperation until execute, which empties the queue on every path. One instance can
 * therefore be filled and executed repeatedly, as the contact sync does every hundred or so
 * operations.
 */
package ru.pelraro.logic.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BatchOperation")
final class BatchOperation {
    private final ContentResolver resolver;
    /**
     * Pending operations are kept in insertion order, which the back-reference indexes of queued
     * inserts depend on.
     */
    private final ArrayList<ContentProviderOperation> operations;
    private static final Log log = Log.getLog(BatchOperation.class);

    public BatchOperation(ContentResolver resolver) {
        this.resolver = resolver;
        operations = new ArrayList<>();
    }

    public int getOperationCount() {
        return operations.size();
    }

    public void addOperation(ContentProviderOperation operation) {
        operations.add(operation);

    }

    public Result execute() {
        List<Uri> result = new ArrayList<>();
        final int operationCount = operations.size();
        // With nothing queued, no provider call is made and the result carries no exception.
        if (operationCount == 0) {
            return new Result(result);
        }

        Exception th = null;
        try {
            ContentProviderResult[] results = resolver.applyBatch("com.android.contacts", operations);
            // One URI is added per provider result, in operation order, including any result whose
            // uri is null.
            if (results != null && results.length > 0) {
                for (int i = 0; i < results.length; i++) {
                    result.add(results[i].uri);
                }
            }
        } catch (SQLiteException e) {
            log.e("cannot read exception from parcel", e);
            th = e;
        } catch (OperationApplicationException e) {
            log.e("storing contact data failed", e);
            th = e;
        } catch (RemoteException e) {
            log.e("storing contact data failed", e);
            th = e;
        } finally {
            // The queue is cleared even when applyBatch throws, so a failed batch is dropped
            // rather than resent by the next execute.
            operations.clear();
        }
        // Only the three caught exception types end up in the result; any other exception
        // propagates after the queue is cleared.
        return new Result(result, th);
    }

    public static class Result {
        @Nullable
        private Exception exception;
        @NonNull
        private List<Uri> uris;

        public boolean hasException() {
            return exception != null;
        }

        public Result(@NonNull List<Uri> uris) {
            this(uris, null);
        }

        public Result(@NonNull List<Uri> uris, @Nullable Exception exception) {
            this.exception = exception;
            this.uris = uris;
        }
    }
}
