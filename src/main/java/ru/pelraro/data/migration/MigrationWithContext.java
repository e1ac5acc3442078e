/*
 * Base for migrations that need an Android Context, kept for subclasses through getContext.
 */
package ru.pelraro.data.migration;

import android.content.Context;

public class MigrationWithContext {

	private final Context mContext;

	protected MigrationWithContext(Context context) {
		this.mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

}
