/*
 * Describes a slice of a thumbnail list by start and end index. It is built with of and then with
 * chained setters that each return the same instance.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;

public class ThumbnailsRange {

    private List<ThumbnailViewModel> thumbnails;

    /**
     * Both indexes default to 0 and are never checked against the list size or against each other.
     */
    private int startIndex;
    private int endIndex;

    public static ThumbnailsRange of(List<ThumbnailViewModel> thumbnails){
        return new ThumbnailsRange(thumbnails);
    }

    private ThumbnailsRange(@NonNull List<ThumbnailViewModel> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public List<ThumbnailViewModel> getThumbnails() {
        return thumbnails;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public ThumbnailsRange setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        return this;
    }

    public ThumbnailsRange setEndIndex(int endIndex) {
        this.endIndex = endIndex;
        return this;
    }

    /**
     * The end index is one past the item, so index 3 gives start 3 and end 4.
     */
    public ThumbnailsRange setSingleItemAt(int index) {
        this.startIndex = index;
        this.endIndex = index + 1;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the comparison uses getClass, an instance of a subclass never equals a
        // ThumbnailsRange. The lists are compared with their own equals.
        if (o == null || getClass() != o.getClass()) return false;

        ThumbnailsRange that = (ThumbnailsRange) o;

        if (startIndex != that.startIndex) return false;
        if (endIndex != that.endIndex) return false;
        return thumbnails != null ? thumbnails.equals(that.thumbnails) : that.thumbnails == null;

    }

    @Override
    public int hashCode() {
        int result = thumbnails != null ? thumbnails.hashCode() : 0;
        result = 31 * result + startIndex;
        result = 31 * result + endIndex;
        return result;
    }
}
