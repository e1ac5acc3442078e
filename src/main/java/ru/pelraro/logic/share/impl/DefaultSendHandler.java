/*
 * Turns send-style and mailto intents into recipients, copies, subject and body for the shared
 * builder. canHandle both tests the intent and stores what it finds in the instance fields, and
 * handle later copies those fields into the builder, so canHandle must run on the same intent
 * before handle. Recipients come either from the EXTRA_EMAIL extra or the data URI, or from a full
 * parse of a mailto URI by MailToParser.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ru.pelraro.logic.share.NewMailParameters;

class DefaultSendHandler extends BaseIntentHandler {

    private String[] toAddresses;
    private String[] ccAddresses;
    private String[] bccAddresses;
    private String body;
    private String subject;

    protected DefaultSendHandler(NewMailParameters.Builder builder, Context context) {
        super(builder, context);
    }

    @Override
    boolean canHandle(Intent intent) {
        // Only the literal type "plain/text" matches here; an ACTION_SEND of any other type
        // reaches neither later branch and returns false.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "plain/text".equals(intent.getType())) {
            toAddresses = extractRecipients(intent);
            return true;
        } else if ((Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_SENDTO.equals(intent.getAction())) && intent.getData() != null && intent.getData().getScheme().equals("mailto")) {
            parseMailToIntent(intent);
            return true;
        } else if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
            // A SENDTO whose data is absent or not mailto still matches, taking recipients from
            // the extras or the raw data.
            toAddresses = extractRecipients(intent);
            return true;

        }
        return false;
    }

    private String[] extractRecipients(Intent intent) {
        Bundle bundle = intent.getExtras();
        Uri uri = intent.getData();
        if (bundle != null) {
            String[] recipients = getEmailExtra(bundle);
            if (recipients == null && uri != null) {
                return getEmailFromUri(uri);
            }
            return recipients;
        } else if (uri != null) {
            return getEmailFromUri(uri);
        }
        return new String[0];
    }

    private String[] getEmailFromUri(Uri uri) {
        return new String[]{ uri.getSchemeSpecificPart() };
    }

    private String[] getEmailExtra(Bundle bundle) {
        Object value = bundle.get(Intent.EXTRA_EMAIL);
        if (value instanceof String) {
            return new String[]{ (String) value };
        }
        return (String[]) value;
    }

    private void parseMailToIntent(Intent intent) {
        MailToParser parser = new MailToParser();
        parser.parse(intent.getData());
        if (parser.getTo() != null) {
            toAddresses = parser.getTo().split(",");
        }
        if (parser.getCc() != null) {
            ccAddresses = parser.getCc().split(",");
        }
        if (parser.getBcc() != null) {
            bccAddresses = parser.getBcc().split(",");
        }
        subject = parser.getSubject();
        body = parser.getBody();
    }

    @Override
    void handle() {
        this.builder
                .to(toAddresses)
                .cc(ccAddresses)
                .bcc(bccAddresses)
                .subject(subject)
                .body(body);
    }
}
