/*
 * Lets a pager page report, through a listener, when its animation starts and ends.
 */
package ru.pelraro.ui.attachmentsgallery;

interface AttachAnimable {
    void setAnimationListener(AttachAnimationListener animationListener);

    interface AttachAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
