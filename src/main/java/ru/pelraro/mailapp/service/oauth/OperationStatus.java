/*
 * Gives each outcome a fixed int code from 0 to 3, so the outcome can be written to a Bundle or a
 * Parcel and read back.
 */
package ru.pelraro.mailapp.service.oauth;

/**
 * Outcome of a call to the mail app's OAuth info service, sent over the binder as its code.
 */
public enum OperationStatus {
    RESULT_OK(0),
    NO_ACCOUNTS(1),
    ACCESS_DENIED(2),
    REMOTE_ERROR(3);

    private final int mCode;

    OperationStatus(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * An unknown code is a REMOTE_ERROR.
     */
    public static OperationStatus from(int code) {
        // A linear scan: from(2) gives ACCESS_DENIED, while from(7) matches nothing and falls
        // through.
        for (OperationStatus status : values()) {
            if (status.mCode == code) {
                return status;
            }
        }
        return REMOTE_ERROR;
    }
}
