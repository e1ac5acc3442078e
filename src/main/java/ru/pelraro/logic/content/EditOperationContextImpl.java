/*
 * Every shorter constructor delegates to the three-argument one, passing an empty folder array and
 * false for the missing flags.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * The context of an edit operation as the screens build it; missing parts default to no folders,
 * no newsletters and no search context.
 */
public class EditOperationContextImpl implements EditOperationContext, Serializable {

    private static final long serialVersionUID = -8310267011462735416L;

    private final long[] folders;
    private final boolean hasNewsletters;
    private final boolean searchContext;

    public EditOperationContextImpl() {
        this(new long[0], false, false);
    }

    public EditOperationContextImpl(boolean hasNewsletters) {
        this(new long[0], hasNewsletters, false);
    }

    public EditOperationContextImpl(long[] folders, boolean hasNewsletters) {
        this(folders, hasNewsletters, false);
    }

    public EditOperationContextImpl(long[] folders, boolean hasNewsletters, boolean searchContext) {
        // The array is stored as given, not copied, and getFolders hands back the same array, so
        // changes by the caller show through; a null array is not replaced by an empty one.
        this.folders = folders;
        this.hasNewsletters = hasNewsletters;
        this.searchContext = searchContext;
    }

    @Override
    public long[] getFolders() {
        return folders;
    }

    @Override
    public boolean hasNewsletters() {
        return hasNewsletters;
    }

    @Override
    public boolean isSearchContext() {
        return searchContext;
    }
}
