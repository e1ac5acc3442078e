/*
 * Only an abstract contract: subclasses build the page's fragment from a context and arguments,
 * hold on to it and let it go again, and hear when their page becomes or stops being the shown
 * one. Keeping the fragment and its saved state apart lets a page be dropped and later rebuilt as
 * the same page, while the rest of the holder survives serialization.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

import ru.pelraro.logic.content.AttachInformation;

/**
 * A page of the attachments gallery: what it shows (an attachment, or nothing yet while the
 * attachments load), the fragment that shows it and that fragment's saved state. Holders travel as
 * fragment arguments and intent extras, so they are serializable; fragments are not kept across
 * serialization.
 */
public abstract class AbstractAttachHolder implements Serializable {

    /**
     * Fixed so that holders written by one build read back in another as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 4475410113052516347L;

    /**
     * Tells attachment pages from the placeholder page without checking the holder's class.
     */
    public enum Type {
        /** The page of an attachment. */
        ATTACH,
        /** A page shown while the attachments load. */
        EMPTY
    }

    public abstract Type getType();

    public abstract Fragment createPage(Context context, Bundle args);

    public abstract AttachInformation getAttach();

    public abstract String getAttachName();

    public abstract int getAttachCount();

    public abstract AttachmentGalleryActivity.PreviewInfo getPreviewInfo();

    /**
     * Whether this is the page of the attachment the gallery was opened at.
     */
    public abstract boolean isCurrent();

    public abstract Fragment getFragment();

    public abstract void setFragment(Fragment fragment);

    public abstract void clearFragment();

    /**
     * Forgets the fragment and keeps its state, so a page created again later restores it.
     */
    public abstract void clearFragmentAndSaveState();

    /**
     * The page became the shown one.
     */
    public abstract void setPrimaryItem(Object object);

    /**
     * Another page became the shown one; this page's fragment gives up its menu.
     */
    public abstract void restore(Object object);
}
