/*
 * Maps an HTTP status code to its group by the hundreds digit and gives a label from that group's
 * generator, or the constant's own name when it has none.
 */
package ru.pelraro.network;

import org.jetbrains.annotations.Nullable;

/**
 * enum-конвертер из статуса возвращаемого с сервера в строчку
 */
enum StatusCodeToMessage {

    OK_GROUP(2, new OkStub()),
    REDIRECT_GROUP(3, new CommandStatusMessageGenerator.Redirect()),
    BAD_REQUEST_GROUP(4, new CommandStatusMessageGenerator.BadRequest()),
    INTERNAL_SERVER_ERROR(5, new CommandStatusMessageGenerator.InternalServerError()),
    OTHER(-100, null);

    private final transient CommandStatusMessageGenerator.ExpandedStatusCode mGenerator;
    private final int mCode;

    private StatusCodeToMessage(int code, @Nullable CommandStatusMessageGenerator.ExpandedStatusCode generator) {
        mCode = code;
        mGenerator = generator;
    }

    public static StatusCodeToMessage from(int statusCode) {
        for (StatusCodeToMessage consolidatedTO : StatusCodeToMessage.values()) {
            // Integer division keeps the hundreds digit: 404 / 100 = 4 picks BAD_REQUEST_GROUP,
            // while 101 gives 1, which no constant holds, so OTHER is returned.
            if (consolidatedTO.mCode == (statusCode / 100)) {
                return consolidatedTO;
            }
        }
        return OTHER;
    }

    public String getValue() {
        // OTHER has no generator and so yields "OTHER".
        return mGenerator == null ? name() : mGenerator.getMetaName();
    }

}
