/*
 * An immutable pair of file id and path for a selection entry; equality and hashing use only the
 * id, so two entries with the same id but different paths count as the same selection.
 */
package ru.pelraro.filemanager;

import java.io.Serializable;

import ru.pelraro.filemanager.thumbsource.Thumbnail;

/**
 * File information container used by BrowserSelectionInterface
 */
public class SelectedFileInfo implements Serializable {
	private static final long serialVersionUID = 2294934389550709265L;
	
    private final long mId;
	private final String mFilePath;

	public SelectedFileInfo(long id, String filePath) {
		mId = id;
        mFilePath = filePath;
	}

    public static SelectedFileInfo fromThumbnail(Thumbnail thumbnail) {
        // The path comes from the thumbnail's URI path.
        return new SelectedFileInfo(thumbnail.getId(), thumbnail.getUri().getPath());
    }

	public long getId() {
		return mId;
	}

	public String getFilePath() {
		return mFilePath;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SelectedFileInfo that = (SelectedFileInfo) o;

        if (mId != that.mId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of the 64-bit id together; for example, id 5 hashes to 5.
        return (int) (mId ^ (mId >>> 32));
    }
}
