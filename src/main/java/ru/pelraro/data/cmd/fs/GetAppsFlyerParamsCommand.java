/*
 * Reads two distributor ids from the context via Distributors, stores them back through its static
 * setters and logs both at debug level on the FILE_IO executor. The returned EmptyResult carries
 * nothing; the setters are the effect.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "GetAppsFlyerParamsCommand", logLevel = Level.D)
public class GetAppsFlyerParamsCommand extends Command<Context, EmptyResult> {

	private static final Log log = Log.getLog(GetAppsFlyerParamsCommand.class);

	@Override
	protected EmptyResult onExecute(ExecutorSelector selector) {
		return logDistributorParams(selector);
	}

	public GetAppsFlyerParamsCommand(Context context) {
		super(context);
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getCommandExecutor("FILE_IO");
	}

	protected EmptyResult logDistributorParams(ExecutorSelector selector) {
		String placementId = Distributors.getPlacementId(getParams());
		String pubNativeId = Distributors.getPubNativeId(getParams());
		// Both values are read before either is set and are passed on unchanged, null included.
		Distributors.setPlacementId(placementId);
		Distributors.setPubNativeId(pubNativeId);

		log.d("placementId : " + placementId);
		log.d("pubNativeId : " + pubNativeId);
		return new EmptyResult();
	}
}
