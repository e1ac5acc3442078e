/*
 * Downloads an image and writes it to a file path as a two-step command group. The constructor
 * queues the load. When the load completes with a drawable, its bitmap goes to a save command for
 * the stored path, and the save command's outcome becomes this group's result. If the load yields
 * no drawable, the group ends with an error status and no save runs.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.image.LoadImageCommand;
import ru.pelraro.imageloader.cmd.SaveImageCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SaveWebViewImageCmd extends CommandGroup {

	/**
	 * Bundles what to load and where to write it; both fields are read only by the enclosing
	 * command.
	 */
	public static class Params {
		private final LoadImageCommand.Params imageParams;
		private final String path;

		public Params(LoadImageCommand.Params imageParams, String path) {
			this.imageParams = imageParams;
			this.path = path;
		}
	}

	private final Params params;

	public SaveWebViewImageCmd(Context context, Params params) {
		this.params = params;
		LoadImageCommand command = new LoadImageCommand(context, LoadImageCommand.Downloader.COMMON, params.imageParams);
		addCommand(command);
	}


	@Nullable
	@Override
	protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
		R result = super.onExecuteCommand(command, executorSelector);
		if (command instanceof LoadImageCommand) {
			// The load command's result is cast to LoadImageCommand.Result without a check.
			handleLoadedImage(result);
		} else if (command instanceof SaveImageCommand) {
			// Only the save step sets the group's result on success, so the load's own result is
			// never reported.
			setResult(result);
		}
		return result;
	}

	private <R> void handleLoadedImage(R result) {
		BitmapDrawable drawable = ((LoadImageCommand.Result) result).getDrawable();
		if (drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			SaveImageCommand.Params params1 = new SaveImageCommand.Params(bitmap, params.path);
			addCommand(new SaveImageCommand(params1));
		} else {
			// No further command is queued on this path, so the error ends the chain.
			setResult(new CommandStatus.ERROR<>("BitmapDrawable == null"));
		}
	}
}
