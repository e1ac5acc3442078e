/*
 * Fallback that shows the user an error message naming the app and adds nothing to the builder.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;
import android.content.Intent;

import com.my.mail.R;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.reporter.AppReporter;

class DefaultCantProcessHandler extends BaseIntentHandler {
	protected DefaultCantProcessHandler(NewMailParameters.Builder builder, Context context) {
		super(builder, context);
	}

	@Override
	boolean canHandle(Intent intent) {
		// Refuses only intents with neither extras nor a data uri.
		return intent.getExtras() != null || intent.getData() != null;
	}

	@Override
	void handle() {
		AppReporter.getInstance(context).createBuilder().setMessage(context.getString(R.string.share_def_error_msg, context.getString(R.string.app_name_short))).show();
	}
}
