/*
 * Contract for an image shown in the mail view, with lifecycle calls and Parcelable state saving.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcelable;

import androidx.annotation.NonNull;

public interface MailViewImagePresenter {

    void init();

    void restoreState(@NonNull Parcelable parcelable);

    boolean isImageShown();

    void showImage();

    void release();

    Parcelable saveState();
}
