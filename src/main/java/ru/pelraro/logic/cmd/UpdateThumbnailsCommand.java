/*
 * Finds which thumbnails in a range have no file content, and runs on the FILE_IO executor. The
 * result lists indexes into the full thumbnail list, not positions within the range.
 */
package ru.pelraro.logic.cmd;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.ThumbnailsRange;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;
import ru.pelraro.utils.FileUtils;

public class UpdateThumbnailsCommand extends Command<ThumbnailsRange, List<Integer>> {

    public UpdateThumbnailsCommand(ThumbnailsRange thumbnails) {
        super(thumbnails);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector logicExecutorSelector) {
        return logicExecutorSelector.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected List<Integer> onExecute(ExecutorSelector executorSelector) {
        return findEmptyThumbnails(executorSelector);
    }

    @Nullable
    protected List<Integer> findEmptyThumbnails(ExecutorSelector executorSelector) {
        List<Integer> retVal = new ArrayList<>();
        List<ThumbnailViewModel> thumbnails = getParams().getThumbnails();
        // The start index is inclusive and the end index exclusive. For example, start 2 and end 5
        // check indexes 2, 3 and 4, and if only 3 has an empty file the result is [3]. When start
        // is not less than end the result is an empty list. An index beyond the list makes get
        // throw IndexOutOfBoundsException.
        for (int i = getParams().getStartIndex(); i < getParams().getEndIndex(); i++) {
            if(!hasContent(thumbnails.get(i))) {
                retVal.add(i);
            }
        }
        return retVal;
    }

    private static boolean hasContent(final ThumbnailViewModel thumbnail) {
        // A thumbnail counts as having content only when the file at its URI path has a length
        // greater than 0, so a zero-length file is reported as empty.
        return FileUtils.getFileLength(thumbnail.getUri().getPath()) > 0;
    }
}
