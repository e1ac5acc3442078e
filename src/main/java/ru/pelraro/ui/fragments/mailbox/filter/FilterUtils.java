/*
 * Checks of a filter's type that accept null: a missing filter counts as ALL and never counts as
 * WITH_ATTACHMENTS.
 */
package ru.pelraro.ui.fragments.mailbox.filter;

/**
 * Questions about a filter of the mail list.
 */
public final class FilterUtils {

    private FilterUtils() {
    }

    /**
     * True for the filter that lets every mail of the folder through (or for no filter).
     */
    public static boolean isAll(Filter filter) {
        return filter == null || filter.getType() == Filter.Type.ALL;
    }

    public static boolean isWithAttachments(Filter filter) {
        // Null gives false.
        return filter != null && filter.getType() == Filter.Type.WITH_ATTACHMENTS;
    }
}
