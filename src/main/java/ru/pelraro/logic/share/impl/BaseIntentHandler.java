/*
 * Template for share-intent handlers. handleIntent stores the intent, asks the subclass's
 * canHandle, and runs handle only on a yes, returning whether it did. Subclasses fill the shared
 * NewMailParameters.Builder and read the stored intent through getIntent. Static helpers read
 * text, subject and recipient extras.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.logic.share.AppIntentHandler;
import ru.pelraro.logic.share.NewMailParameters;

abstract class BaseIntentHandler implements AppIntentHandler {

    private Intent intent;
    protected final NewMailParameters.Builder builder;
    protected final Context context;

    protected BaseIntentHandler(NewMailParameters.Builder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Stored before canHandle so handle can read it through getIntent; it stays stored even
        // when the intent is rejected.
        this.intent = intent;
        if (canHandle(intent)) {
            handle();
            return true;
        }
        return false;
    }

    abstract boolean canHandle(Intent intent);

    abstract void handle();

    public Intent getIntent() {
		return intent;
	}

	public static CharSequence getTextExtra(Intent intent) {
		return intent.getExtras().getCharSequence(Intent.EXTRA_TEXT);
	}

	/**
	 * EXTRA_SUBJECT wins over EXTRA_TITLE; returns null when there are no extras or neither key is
	 * present.
	 */
	public static CharSequence getSubjectExtra(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(Intent.EXTRA_SUBJECT)) {
                return extras.getCharSequence(Intent.EXTRA_SUBJECT);
            } else if (extras.containsKey(Intent.EXTRA_TITLE)) {
                return extras.getCharSequence(Intent.EXTRA_TITLE);
            }
        }
        return null;
	}

	protected static String[] getRecipientsExtra(Intent intent) {
		return intent.getExtras().getStringArray(Intent.EXTRA_EMAIL);
	}
}
