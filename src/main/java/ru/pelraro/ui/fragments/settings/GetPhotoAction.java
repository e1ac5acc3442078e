/*
 * Contract for photo sources: a caller picks an implementation and calls getPhoto, which launches
 * that source from the given fragment.
 */
package ru.pelraro.ui.fragments.settings;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * One way of getting a photo (camera, gallery, another app). It starts the screen that gives the
 * photo from the fragment, which receives the result; the action travels in intents, hence
 * Serializable.
 */
public interface GetPhotoAction extends Serializable {

    void getPhoto(Fragment fragment, PhotoActionInterface callback);
}
