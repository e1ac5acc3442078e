/*
 * Contract for the per-row intent factories. Each creator shown picks a read activity and puts the
 * header into the intent's extras.
 */
package ru.pelraro.logic.header.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;

import ru.pelraro.logic.header.HeaderInfo;

/**
 * Builds the intent that opens a mail list row. HeaderInfo carries one and travels both as a
 * Parcelable and Java-serialized, so every creator must be both.
 */
public interface IntentCreator extends Parcelable, Serializable {

    Intent createIntent(Context context, HeaderInfo headerInfo);
}
