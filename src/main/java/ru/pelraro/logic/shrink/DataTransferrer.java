/*
 * Pairs a source and a destination helper with a Transfer and runs it. A missing Transfer becomes
 * a Failed result wrapping a TransferException for NullPointerException, instead of a thrown
 * error.
 */
package ru.pelraro.logic.shrink;

import android.database.sqlite.SQLiteOpenHelper;

public class DataTransferrer<T extends SQLiteOpenHelper> {

    private final Transfer<TransferResult, T> transfer;
    private final T from;
    private final T to;

    public DataTransferrer(T from, T to, Transfer<TransferResult, T> transfer) {
        this.from = from;
        this.to = to;
        this.transfer = transfer;
    }

    public TransferResult transferData(ShrinkTerminationCondition terminationCondition) {
        // Returning Failed here lets DBShrinkHelper report TRANSFER_ERROR rather than crash.
        if (transfer == null) {
            NullPointerException exception = new NullPointerException("Transfer is not supplied");
            return new TransferResult.Failed(new TransferException(exception.getClass(), exception));
        }
        return transfer.transfer(from, to, terminationCondition);
    }
}
