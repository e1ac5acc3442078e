/*
 * Handles two shapes of text share. A "png/image" intent carrying text but no stream becomes body
 * and subject directly, while one with both subject and text is passed on to DefaultAttachHandler.
 * canHandle records the chosen route in useAttachFlow, so handle follows whatever the last
 * canHandle call decided.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.logic.share.NewMailParameters;

class KommersntHandler extends DefaultAttachHandler {

    private CharSequence subject;
    private CharSequence text;
    private boolean useAttachFlow;

    protected KommersntHandler(NewMailParameters.Builder builder, Context context) {
        super(builder, context);
    }

    @Override
    boolean canHandle(Intent intent) {
        final Bundle extras = intent.getExtras();
        // text only, no stream
        if (extras != null && "png/image".equals(intent.getType()) && !extras.containsKey(Intent.EXTRA_STREAM)
                && extras.containsKey(Intent.EXTRA_TEXT)) {
            useAttachFlow = false;
            subject = getSubjectExtra(intent);
            text = getTextExtra(intent);
            return true;
        }
        // subject and text, with an optional stream
        if (extras != null && extras.containsKey(Intent.EXTRA_SUBJECT) && extras.containsKey(Intent.EXTRA_TEXT)
                && (!extras.containsKey(Intent.EXTRA_STREAM) || extras.get(Intent.EXTRA_STREAM) != null)) {
            subject = getSubjectExtra(intent);
            text = getTextExtra(intent);
            useAttachFlow = true;
            // Subject and text are stored even when the parent's check then rejects the intent.
            // The stream test passes when the key is absent or maps to a non-null value.
            return super.canHandle(intent);
        }
        return false;
    }

    @Override
    void handle() {
        if (useAttachFlow) {
            super.handle();
        } else {
            builder.body(text);
            builder.subject(subject);
        }
    }

    @Override
    protected boolean isTextOnlyMode() {
        return true;
    }
}
