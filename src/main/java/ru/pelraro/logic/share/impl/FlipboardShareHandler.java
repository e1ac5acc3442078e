/*
 * Accepts any ACTION_SEND with no type or with exactly "text/html", and copies only its text and
 * subject extras into the builder. Recipients and attachments are left untouched.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;

import ru.pelraro.logic.share.NewMailParameters;

class FlipboardShareHandler extends BaseIntentHandler {

    protected FlipboardShareHandler(NewMailParameters.Builder builder, Context context) {
        super(builder, context);
    }

    @Override
    boolean canHandle(Intent intent) {
        return Intent.ACTION_SEND.equals(intent.getAction())
                && (intent.getType() == null || intent.getType().equals("text/html"));
    }

    @Override
    void handle() {
        builder.body(getTextExtra(getIntent()));
        builder.subject(getSubjectExtra(getIntent()));
    }
}
