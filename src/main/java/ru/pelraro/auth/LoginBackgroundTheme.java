/*
 * Immutable value holding three colour resource ids, compared by those ids.
 */
package ru.pelraro.auth;

import androidx.annotation.ColorRes;

import ru.pelraro.Authenticator.R;

/**
 * The three gradient colours of the login screen background for one mail service.
 */
public class LoginBackgroundTheme {

    /**
     * Palette made of the default gradient colours.
     */
    public static final LoginBackgroundTheme DEFAULT = new LoginBackgroundTheme(R.color.default_top_gradient,
            R.color.default_middle_gradient, R.color.default_bottom_gradient);

    /**
     * Holds resource ids, not colour values; they must be resolved through the resources before
     * drawing.
     */
    @ColorRes
    private final int topColorRes;
    @ColorRes
    private final int middleColorRes;
    @ColorRes
    private final int bottomColorRes;

    public LoginBackgroundTheme(@ColorRes int topColorRes, @ColorRes int middleColorRes, @ColorRes int bottomColorRes) {
        this.topColorRes = topColorRes;
        this.middleColorRes = middleColorRes;
        this.bottomColorRes = bottomColorRes;
    }

    @ColorRes
    public int getTopColorRes() {
        return topColorRes;
    }

    @ColorRes
    public int getMiddleColorRes() {
        return middleColorRes;
    }

    @ColorRes
    public int getBottomColorRes() {
        return bottomColorRes;
    }

    /**
     * Themes with the same colours are equal, so services sharing a palette do not restart the
     * background animation.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginBackgroundTheme)) {
            return false;
        }
        LoginBackgroundTheme other = (LoginBackgroundTheme) o;
        return topColorRes == other.topColorRes && middleColorRes == other.middleColorRes
                && bottomColorRes == other.bottomColorRes;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because it mixes the same three ids; for ids 1, 2 and 3 it gives
        // 31 * (31 * 1 + 2) + 3 = 1026.
        return 31 * (31 * topColorRes + middleColorRes) + bottomColorRes;
    }
}
