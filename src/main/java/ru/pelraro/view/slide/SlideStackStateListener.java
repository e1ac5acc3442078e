/*
 * Callback interface with one notification, sent when the slide stack is full.
 */
package ru.pelraro.view.slide;

/**
 * Told when SlideStackView has added the last of its adapter's slides.
 */
public interface SlideStackStateListener {
    void onStackFilled();
}
