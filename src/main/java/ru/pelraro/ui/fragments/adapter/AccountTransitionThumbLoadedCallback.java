/*
 * Bitmap-downloaded callback for the account avatar transition, registered under the
 * transition_account_avatar id. It can return an alternate photo in place of the parent's result
 * and never animates.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.imageloader.TransitionBitmapDownloadedCallback;

public class AccountTransitionThumbLoadedCallback extends TransitionBitmapDownloadedCallback {

    @Nullable
    private final Bitmap displayBitmap;

    public AccountTransitionThumbLoadedCallback(ImageView imageView, Bitmap thumbnail, Bitmap photo,
                                                @Nullable Bitmap alternatePhoto, boolean displayAlternately) {
        super(imageView, thumbnail, photo, R.id.transition_account_avatar);
        // The alternate photo is used only when displayAlternately is set. If it is set but the
        // alternate is null, getResultBitmap falls back to the parent's choice.
        if (displayAlternately) {
            displayBitmap = alternatePhoto;
        } else {
            displayBitmap = null;
        }
    }

    @Override
    public Bitmap getResultBitmap() {
        if (displayBitmap == null) {
            return super.getResultBitmap();
        } else {
            return displayBitmap;
        }
    }

    @Override
    protected boolean shouldAnimate() {
        // Always false, so the result bitmap is applied without the parent's animation.
        return false;
    }
}
