/*
 * Maps a skin string from a letter to a payment plate kind; each constant stores its skin.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum PayFromLetterPlate {

    RECEIPT_VIEW("dataset"),
    ABANDONED_CART_VIEW("promo"),
    FINES_VIEW("gibdd"),
    MOBILES_PAYMENT_VIEW("mobiles_payment");

    private final String mSkin;

    PayFromLetterPlate(String skin) {
        mSkin = skin;
    }

    @Nullable
    public static PayFromLetterPlate from(@NonNull String skin) {
        PayFromLetterPlate[] values = values();
        for (PayFromLetterPlate value : values) {
            if (value.mSkin.equalsIgnoreCase(skin)) {
                return value;
            }
        }
        return null;
    }

    public String getSkin() {
        return mSkin;
    }
}
