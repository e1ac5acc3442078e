/*
 * Differs from the send request only by its path, so RequestStrategy.SAVE_DRAFT can put it where
 * the send request would go.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.network.UrlPath;

/**
 * Saves the message as a draft instead of sending it: the same fields as the send request, posted
 * to api/v1/messages/draft ("draft" names the draft saved again, if there is one).
 */
@UrlPath(paths = {"api", "v1", "messages", "draft"})
public class TornadoSaveDraftRequest extends TornadoSendRequest {

    public TornadoSaveDraftRequest(@NonNull Context context, @NonNull TornadoSendParams params) {
        super(context, params);
    }
}
