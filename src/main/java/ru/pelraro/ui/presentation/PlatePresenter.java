/*
 * Declares the lifecycle calls a plate presenter receives and the View it drives. It also declares
 * the view model describing what to draw: a title text, a description text, up to three nullable
 * buttons, and an image whose kind is given by ImageInfo. A button action receives the presenter
 * when run, which lets it call back into these lifecycle methods.
 */
package ru.pelraro.ui.presentation;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.logic.content.Permission;

public interface PlatePresenter {

    /**
     * getImageInfo is non-null, so a view model always reports one of these kinds, NONE included.
     */
    enum ImageInfo {
        NONE, URL, AVATAR, DRAWABLE
    }

    void onShow();
    void onClose();
    void onAction();
    void onSkip();
    void onCreate();

    interface View {
        void showPlate(PlateViewModel plate);

        void hidePlate();

        void updatePlate(PlateViewModel plate);
    }

    /**
     * Answers, for each Permission separately, whether the presenter should ask for it.
     */
    interface PermissionsDelegate {
        boolean shouldRequestPermission(Permission permission);
    }

    interface PlateViewModel {
        Boolean hasNoImage();

        @Nullable
        Button getPrimaryButton();
        @Nullable
        Button getSecondaryButton();
        @Nullable
        Button getCloseButton();

        @Nullable
        Text getTitleText();
        @Nullable
        Text getDescriptionText();

        @Nullable
        Drawable getIcon();

        @Nullable
        String getImageUrl();

        @NonNull
        ImageInfo getImageInfo();

        @Nullable
        String getAvatarText();

        String getCaption();

        /**
         * Separate from Plate.Location, so going between the two takes an explicit mapping.
         */
        enum Location {
            HEADER, POPUP
        }

        interface Text {
            @Nullable
            String getText();

            String getDescription();

            /**
             * Null text colour, text size or alignment means the view keeps its own default for
             * that property.
             */
            @Nullable
            Integer getTextColor();

            @Nullable
            Integer getTextSize();

            @Nullable
            Alignment getAlignment();
        }

        interface Button {
            String getText();

            ButtonAction getAction();

            @Nullable
            Integer getTextColor();

            @Nullable
            Integer getBackgroundColor();

            /**
             * The presenter is passed in rather than held, so the same action object can run
             * against whichever presenter shows the button.
             */
            interface ButtonAction {
                void execute(PlatePresenter presenter);
            }
        }

        enum Alignment {
            LEFT, CENTER, RIGHT
        }
    }
}
