/*
 * Command that reads thumbnails from a ThumbnailSource on the "COMPUTATION" executor and turns
 * each one into a ThumbnailViewModel. Each model gets the id, Uri, file length, rotation-adjusted
 * dimensions, playback duration in seconds or -1, and orientation. The constructor argument is the
 * count passed to the source.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.FileUtils;

public class LoadThumbnailsCommand extends Command<Integer, ArrayList<ThumbnailViewModel>> {
	private final ThumbnailSource thumbnailSource;

	public LoadThumbnailsCommand(Integer defaultThumbnailsCount,
								 ThumbnailSource thumbnailSource) {
		super(defaultThumbnailsCount);
		this.thumbnailSource = thumbnailSource;
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
		return executorSelector.getExecutor("COMPUTATION");
	}

	@Override
	protected ArrayList<ThumbnailViewModel> onExecute(ExecutorSelector params) {
		return loadThumbnailModels(params);
	}

	protected ArrayList<ThumbnailViewModel> loadThumbnailModels(
			ExecutorSelector params) {
		// getParams() returns the count given to the constructor.
		List<Thumbnail> thumbnails = thumbnailSource.getThumbnails(getParams());
		return buildThumbnailModels(thumbnails);
	}

	private ArrayList<ThumbnailViewModel> buildThumbnailModels(List<Thumbnail> thumbnails) {
		ArrayList<ThumbnailViewModel> models = new ArrayList<>(thumbnails.size());
		for (Thumbnail thumbnail : thumbnails) {
			Thumbnail.PlaybackData playbackData = thumbnail.getPlaybackData();
			int orientation = thumbnail.getOrientation();
			ThumbnailViewModel model = new ThumbnailViewModel(
					thumbnail.getId(),
					thumbnail.getUri(),
					FileUtils.getFileLength(thumbnail.getUri().getPath()),
					swapIfRotated(thumbnail.getDimensions(), orientation),
					playbackData == null ? -1 : toSecondsOrOne(playbackData.getDuration()),
					orientation);
			models.add(model);
		}
		return models;
	}

	/**
	 * Durations up to 1000 ms become 1 second; longer ones are truncated to whole seconds, so 500
	 * gives 1 and 2500 gives 2.
	 */
	private long toSecondsOrOne(long milliseconds) {
		return milliseconds <= 1 * TimeUnit.SECONDS.toMillis(1)
				? 1L
				: TimeUnit.MILLISECONDS.toSeconds(milliseconds);
	}

	private Point swapIfRotated(@Nullable Point dimensions, int rotation) {
		// Swaps width and height for 90 or 270 degree rotations by changing the given Point in
		// place.
		if (dimensions != null && (rotation == 270 || rotation == 90)) {
			int width = dimensions.x;
			dimensions.x = dimensions.y;
			dimensions.y = width;
		}
		return dimensions;
	}

}
