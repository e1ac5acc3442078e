/*
 * View contract for showing, hiding and reporting loaded content images.
 */
package ru.pelraro.ui.fragments.mailbox;

public interface ContentImagesView {

    void showContentImages();

    void hideContentImages();

    void onImagesLoaded();
}
