/*
 * Accepts any intent whose extras hold a text, title, subject or email key, whatever its action or
 * type, and copies body, subject and recipients into the builder through the base class's extra
 * readers.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.logic.share.NewMailParameters;

class DefaultTextShareIntentHandler extends BaseIntentHandler {

    protected DefaultTextShareIntentHandler(NewMailParameters.Builder builder, Context context) {
        super(builder, context);
    }

    @Override
    boolean canHandle(Intent intent) {
        if (hasTextExtras(intent.getExtras(), intent.getType())) {
            return true;
        }
        return false;
    }

    /**
     * A null bundle never matches, and any one of the four keys is enough.
     */
    private boolean hasTextExtras(Bundle bundle, String type) {
        return bundle != null && (bundle.containsKey(Intent.EXTRA_TEXT)
                || bundle.containsKey(Intent.EXTRA_TITLE)
                || bundle.containsKey(Intent.EXTRA_SUBJECT)
                || bundle.containsKey(Intent.EXTRA_EMAIL));
    }

    @Override
    void handle() {
        builder.body(getTextExtra(getIntent()));
        builder.subject(getSubjectExtra(getIntent()));
        builder.to(getRecipientsExtra(getIntent()));
    }
}
