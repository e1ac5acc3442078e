/*
 * Each constant carries a string resource id from R.string, stored by the constructor and read
 * through getResId.
 */
package ru.pelraro.logic.content;

import com.my.mail.R;

/**
 * Why an avatar could not be changed; each value carries the message shown to the user.
 */
public enum ChangeAvatarError {
    PHOTO_TOO_SMALL(R.string.avatar_error_photo_too_small),
    UNKNOWN_FORMAT(R.string.avatar_error_unknown_format),
    AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED(R.string.avatar_error_size_limit_exceeded);

    /**
     * Resolve it through a Context to get the text.
     */
    private final int resId;

    ChangeAvatarError(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
