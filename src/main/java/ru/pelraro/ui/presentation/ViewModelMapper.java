/*
 * Turns a Plate into the view model a PlatePresenter reads, with one mapper subclass per kind of
 * plate. LegacyPlateMapper fills the model from the Plate's own titles, resources and texts, and
 * its subclasses change only the message or one button through overridable hooks.
 * CustomPlateViewModelMapper reads a CustomPlateInfo instead and adds location, title text,
 * alignment and colours. Each mapper fills a PlateViewModel through its inner Builder, and its
 * buttons carry small action objects that later call back into the presenter.
 */
package ru.pelraro.ui.presentation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.config.ColorResolver;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.ui.fragments.adapter.PlateShowRuleProvider;

public abstract class ViewModelMapper {

    /**
     * Implementations may return null, as Stub does.
     */
    abstract public PlatePresenter.PlateViewModel createViewModel(Plate plate, Context context);

    /**
     * Builds the model from plain Plate data. Message, agree, cancel and close buttons each come
     * from a protected hook, so subclasses replace one piece and keep the rest. It never sets a
     * location or title text, so those stay null.
     */
    public static class LegacyPlateMapper extends ViewModelMapper {
        @Override
        public PlatePresenter.PlateViewModel createViewModel(Plate plate, Context context) {
            PlateViewModel.Builder builder = PlateViewModel.newBuilder();
            // The Plate's secondary text is used as the image URL and its footer text as the
            // avatar email. If the footer text is non-empty the model reports an avatar image even
            // though an icon drawable is also set.
            builder
                    .setType(plate.getType().name())
                    .setContentText(PlateViewModel.Text.fromText(getMessage(plate, context)))
                    .setIcon(context.getResources().getDrawable(plate.getIconRes()))
                    .setImageUrl(plate.getSecondaryText())
                    .setAvatarEmail(plate.getFooterText())
                    .setAgreeButton(createAgreeButton(plate, context))
                    .setCancelButton(createCancelButton(plate, context))
                    .setCloseButton(createCloseButton());
            return builder.build();
        }

        protected String getMessage(Plate plate, Context context) {
            return plate.getTitle(context);
        }

        @Nullable
        protected PlateViewModel.Button createAgreeButton(Plate plate, Context context) {
            // The agree button's label comes from the plate's description, not from its button
            // text.
            return createButton(plate.getDescription(context), new AgreeAction(), null);
        }

        @Nullable
        protected PlateViewModel.Button createCancelButton(Plate plate, Context context) {
            // The cancel label comes from the plate's button text. Passing 0 as the fill colour
            // sets a colour int of zero, not "no colour" (null).
            return createButton(plate.getButtonText(context), new CancelAction(), 0);
        }

        @Nullable
        protected PlateViewModel.Button createCloseButton() {
            // A null text leaves the close button with no title; only its action is set.
            return createButton(null, new CloseAction(), null);
        }

        /**
         * Always returns a built button, even when the text is null or empty. Callers that want no
         * button must return null themselves, as SharingWithoutCancelPlateMapper does.
         */
        protected PlateViewModel.Button createButton(@Nullable String buttonText, PlatePresenter.PlateViewModel.Button.ButtonAction action, Integer fillColor) {
            PlateViewModel.Button.Builder builder = PlateViewModel.Button.newBuilder();

            builder.setAction(action).setFillColor(fillColor);
            // An empty or null text leaves the title unset (null) rather than storing an empty
            // string.
            if (!TextUtils.isEmpty(buttonText)) {
                builder.setTitle(buttonText);
            }

            return builder.build();
        }
    }

    /**
     * Produces no model at all, so callers must handle a null result.
     */
    public static class Stub extends ViewModelMapper {

        @Override
        public PlatePresenter.PlateViewModel createViewModel(Plate plate, Context context) {
            return null;
        }
    }

    /**
     * Returning null from the cancel hook leaves the model's secondary button null, so only agree
     * and close are offered.
     */
    public static class SharingWithoutCancelPlateMapper extends LegacyPlateMapper {
        @Override
        protected PlateViewModel.Button createCancelButton(Plate plate, Context context) {
            return null;
        }
    }

    /**
     * Replaces the message with one built from the Google accounts that PlateShowRuleProvider
     * reports as free.
     */
    public static class AddGoogleMailboxMapper extends LegacyPlateMapper {
        @Override
        protected String getMessage(Plate plate, Context context) {
            Set<String> mailboxes = PlateShowRuleProvider.getFreeGoogleAccounts(context);
            // Only exactly one account gets the personalised text with its name. Zero accounts,
            // like two or more, fall to the generic plural text.
            if (mailboxes.size() == 1) {
                return context.getString(R.string.add_google_plate_text_single, mailboxes.iterator().next());
            } else {
                return context.getString(R.string.add_google_plate_text_multiple);
            }
        }
    }

    public static class RateAppPlateMapper extends LegacyPlateMapper {
        @Override
        protected String getMessage(Plate plate, Context context) {
            // The title resource is formatted with the app label as its argument, so it is
            // expected to hold one format placeholder.
            String appLabel = context.getString(R.string.app_label_mail);
            return context.getString(plate.getTitleRes(), appLabel);
        }

        @Nullable
        @Override
        protected PlateViewModel.Button createAgreeButton(Plate plate, Context context) {
            // Reads the description as a resource id, while the base hook calls
            // plate.getDescription(context).
            return createButton(context.getString(plate.getDescriptionRes()), new AgreeAction(), null);
        }
    }

    /**
     * Maps server-described custom plates. Unlike the legacy mapper it sets location and title
     * text, has no icon, and adds a close button only on request.
     */
    public static class CustomPlateViewModelMapper extends ViewModelMapper {

        @Override
        public PlatePresenter.PlateViewModel createViewModel(Plate plate, Context context) {
            PlateViewModel.Builder builder = PlateViewModel.newBuilder();

            // Every field below is read from this info, so a Plate without custom info cannot be
            // mapped here.
            CustomPlateInfo info = plate.getCustomInfo();

            // Default fills: the agree button gets the contrast_primary colour and the cancel
            // button transparent when the info gives no fill colour. A missing button description
            // makes that button null.
            builder
                    .setType(plate.getType().name())
                    .setImageUrl(info.getImageUrl())
                    .setAvatarEmail(info.getAvatarRfc822Email())
                    .setLocation(mapLocation(info))
                    .setAgreeButton(createStyledButton(context, info.getAgreeButton(), new AgreeAction(), R.color.contrast_primary))
                    .setCancelButton(createStyledButton(context, info.getDisagreeButton(), new CancelAction(), R.color.transparent));

            // createText never returns null, so content and title texts are always set. A missing
            // TextInfo gives a Text whose fields are all null.
            builder
                    .setContentText(createText(context, info.getText(CustomPlateInfo.TextInfo.Type.CONTENT)));
            builder
                    .setTitleText(createText(context, info.getText(CustomPlateInfo.TextInfo.Type.TITLE)));

            // Without this flag the close button stays null and the plate offers no close control.
            if (info.isVisibleCloseButton()) {
                builder.setCloseButton(createActionButton(new CloseAction()));
            }

            return builder.build();
        }

        /**
         * Only the two message-list locations are supported. Any other value throws
         * IllegalArgumentException and aborts building the whole model.
         */
        private PlateViewModel.Location mapLocation(CustomPlateInfo info) {
            switch (info.getLocation()) {
                case MESSAGE_LIST_HEADER:
                    return PlateViewModel.Location.HEADER;
                case MESSAGE_LIST_POPUP:
                    return PlateViewModel.Location.POPUP;
                default:
                    throw new IllegalArgumentException("unknown location");
            }
        }

        private PlateViewModel.Text createText(Context context, @Nullable CustomPlateInfo.TextInfo textInfo) {
            PlateViewModel.Text.Builder builder = PlateViewModel.Text.newBuilder();

            if (textInfo != null) {
                builder
                        .setText(textInfo.getText())
                        .setFormattedText(textInfo.getFormattedText())
                        .setAlignment(mapAlignment(textInfo.getAlignment()))
                        .setSize(textInfo.getSize());

                // The resolver gets both day and night colours and picks one for the context, or
                // returns null.
                ColorResolver colorResolver = new ColorResolver(textInfo.getTextColor(), textInfo.getTextColorNight());
                Integer textColor = colorResolver.resolveColorOrNull(context);

                // A null colour leaves the Text's colour null so the view keeps its own default.
                if (textColor != null) {
                    builder.setColor(textColor);
                }
            }

            return builder.build();
        }

        @Nullable
        private PlateViewModel.Alignment mapAlignment(int gravity) {
            switch (gravity) {
                case Gravity.LEFT:
                    return PlateViewModel.Alignment.LEFT;
                case Gravity.RIGHT:
                    return PlateViewModel.Alignment.RIGHT;
                case Gravity.CENTER_HORIZONTAL:
                    return PlateViewModel.Alignment.CENTER;
                default:
                    return null;
            }
        }

        /**
         * A button with only an action: no title and no colours.
         */
        private PlateViewModel.Button createActionButton(PlateViewModel.Button.ButtonAction action) {
            PlateViewModel.Button.Builder builder = PlateViewModel.Button.newBuilder();
            builder.setAction(action);
            return builder.build();
        }

        /**
         * Returns null when the info has no button, which removes that button from the model.
         * Otherwise it builds one with title, text colour, fill colour and action.
         */
        private PlateViewModel.Button createStyledButton(Context context, @Nullable CustomPlateInfo.StyledButton info, PlateViewModel.Button.ButtonAction action, @ColorRes int defaultBackgroundResId) {

            if (info != null) {
                PlateViewModel.Button.Builder builder = PlateViewModel.Button.newBuilder();

                builder.setTitle(info.getTitle());

                ColorResolver textColorResolver = new ColorResolver(info.getTextColor(), info.getTextColorNight());
                Integer textColor = textColorResolver.resolveColorOrNull(context);

                // No text colour is set when neither day nor night colour resolves.
                if (textColor != null) {
                    builder.setTextColor(textColor);
                }

                ColorResolver fillColorResolver = new ColorResolver(info.getFillColor(), info.getFillColorNight());
                Integer fillColor = fillColorResolver.resolveColorOrNull(context);

                // The fill colour never stays null here: when the info gives none, the default
                // resource colour is read through ContextCompat.
                if (fillColor != null) {
                    builder.setFillColor(fillColor);
                } else {
                    @ColorInt int color = ContextCompat.getColor(context, defaultBackgroundResId);
                    builder.setFillColor(color);
                }

                builder.setAction(action);

                return builder.build();
            }

            return null;
        }
    }

    /**
     * Mutable model filled by its inner Builder. The presenter reads it only through the
     * PlatePresenter.PlateViewModel interface, whose names differ from the builder's: primary is
     * agree, secondary is cancel, description text is content text, caption is type.
     */
    static class PlateViewModel implements PlatePresenter.PlateViewModel {

        private String type;
        @Nullable
        private Text titleText;
        @Nullable
        private Text contentText;
        @Nullable
        private Drawable icon;
        /**
         * Only CustomPlateViewModelMapper assigns this field.
         */
        @NonNull
        private PlatePresenter.PlateViewModel.Location location;
        @Nullable
        private Button cancelButton;
        @Nullable
        private Button agreeButton;
        @Nullable
        private Button closeButton;
        @Nullable
        private String imageUrl;
        @Nullable
        private String avatarEmail;

        /**
         * Primary maps to the agree button.
         */
        @Nullable
        @Override
        public PlatePresenter.PlateViewModel.Button getPrimaryButton() {
            return getAgreeButton();
        }

        /**
         * Secondary maps to the cancel button, which some mappers leave null.
         */
        @Nullable
        @Override
        public PlatePresenter.PlateViewModel.Button getSecondaryButton() {
            return getCancelButton();
        }

        @Nullable
        @Override
        public PlatePresenter.PlateViewModel.Button getCloseButton() {
            return getCloseButton2();
        }

        @Nullable
        @Override
        public PlatePresenter.PlateViewModel.Text getTitleText() {
            return getTitleText2();
        }

        @Nullable
        @Override
        public PlatePresenter.PlateViewModel.Text getDescriptionText() {
            return getContentText();
        }

        /**
         * Returns the type string, which the mappers set from the plate type's enum name.
         */
        @Override
        public String getCaption() {
            return type;
        }

        @Nullable
        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Nullable
        @Override
        public String getAvatarText() {
            return avatarEmail;
        }

        /**
         * Boxed Boolean, derived from getImageInfo.
         */
        @Override
        public Boolean hasNoImage() {
            return PlatePresenter.ImageInfo.NONE == getImageInfo();
        }

        /**
         * Picks one image source by fixed priority: a non-empty avatar email, then a non-empty
         * image URL, then a non-null icon, else NONE. For example, a model with both an image URL
         * and an icon reports URL.
         */
        @NotNull
        @Override
        public PlatePresenter.ImageInfo getImageInfo() {
            if (!TextUtils.isEmpty(avatarEmail)) {
                return PlatePresenter.ImageInfo.AVATAR;
            } else if (!TextUtils.isEmpty(imageUrl)) {
                return PlatePresenter.ImageInfo.URL;
            } else if (icon != null) {
                return PlatePresenter.ImageInfo.DRAWABLE;
            } else {
                return PlatePresenter.ImageInfo.NONE;
            }
        }

        @Nullable
        public Button getAgreeButton() {
            return agreeButton;
        }

        @Nullable
        public Button getCancelButton() {
            return cancelButton;
        }

        @Nullable
        public Button getCloseButton2() {
            return closeButton;
        }

        @Nullable
        public Text getTitleText2() {
            return titleText;
        }

        @Nullable
        public Text getContentText() {
            return contentText;
        }

        @Nullable
        @Override
        public Drawable getIcon() {
            return icon;
        }

        /**
         * Creates a new empty model for each call and hands back a Builder tied to it, so each
         * build starts from fresh state.
         */
        public static Builder newBuilder() {
            PlateViewModel plate = new PlateViewModel();
            return plate.new Builder();
        }

        /**
         * Inner (non-static) class: every setter writes straight into the enclosing model rather
         * than into a copy.
         */
        class Builder {
            public PlateViewModel.Builder setType(String type) {
                PlateViewModel.this.type = type;
                return this;
            }

            public PlateViewModel.Builder setIcon(Drawable icon) {
                PlateViewModel.this.icon = icon;
                return this;
            }

            public PlateViewModel.Builder setImageUrl(String imageUrl) {
                PlateViewModel.this.imageUrl = imageUrl;
                return this;
            }

            public PlateViewModel.Builder setAvatarEmail(String avatarEmail) {
                PlateViewModel.this.avatarEmail = avatarEmail;
                return this;
            }

            public PlateViewModel.Builder setLocation(Location location) {
                PlateViewModel.this.location = location;
                return this;
            }

            public PlateViewModel.Builder setTitleText(PlateViewModel.Text title) {
                PlateViewModel.this.titleText = title;
                return this;
            }

            public PlateViewModel.Builder setContentText(PlateViewModel.Text text) {
                PlateViewModel.this.contentText = text;
                return this;
            }

            public PlateViewModel.Builder setCancelButton(PlateViewModel.Button button) {
                PlateViewModel.this.cancelButton = button;
                return this;
            }

            public PlateViewModel.Builder setAgreeButton(PlateViewModel.Button button) {
                PlateViewModel.this.agreeButton = button;
                return this;
            }

            public PlateViewModel.Builder setCloseButton(PlateViewModel.Button button) {
                PlateViewModel.this.closeButton = button;
                return this;
            }

            /**
             * Returns the same instance the setters wrote to, so setters called after build still
             * change the built model.
             */
            PlateViewModel build() {
                return PlateViewModel.this;
            }
        }

        /**
         * getText returns the formatted text and getDescription the plain text, so which setter
         * was used decides which getter sees the value.
         */
        static class Text implements PlatePresenter.PlateViewModel.Text {

            private String formattedText;
            private String text;
            private Alignment alignment;
            @Nullable
            private Integer color;
            @Nullable
            private Integer size;

            @Nullable
            @Override
            public String getText() {
                return formattedText;
            }

            @Override
            public String getDescription() {
                return text;
            }

            @Nullable
            @Override
            public Integer getTextColor() {
                return color;
            }

            @Nullable
            @Override
            public Integer getTextSize() {
                return size;
            }

            @Nullable
            @Override
            public Alignment getAlignment() {
                return alignment;
            }

            /**
             * Like the outer builder, each call makes a new Text and a Builder that writes into
             * it.
             */
            public static Builder newBuilder() {
                Text text = new Text();
                return text.new Builder();
            }

            /**
             * Sets only the plain text, so the result returns msg from getDescription and null
             * from getText.
             */
            public static Text fromText(String msg) {
                return Text.newBuilder().setText(msg).build();
            }

            /**
             * Writes straight into the enclosing Text; build returns that same instance.
             */
            class Builder {

                public Builder setFormattedText(String formattedText) {
                    Text.this.formattedText = formattedText;
                    return this;
                }

                public Builder setText(String text) {
                    Text.this.text = text;
                    return this;
                }

                public Builder setColor(Integer color) {
                    Text.this.color = color;
                    return this;
                }

                public Builder setSize(Integer size) {
                    Text.this.size = size;
                    return this;
                }

                public Builder setAlignment(Alignment alignment) {
                    Text.this.alignment = alignment;
                    return this;
                }

                Text build() {
                    return Text.this;
                }
            }
        }

        /**
         * getText returns the title and getBackgroundColor the fill colour; either may be null.
         */
        static class Button implements PlatePresenter.PlateViewModel.Button {

            private String title;
            private ButtonAction action;
            @Nullable
            private Integer textColor;
            @Nullable
            private Integer fillColor;

            @Override
            public String getText() {
                return title;
            }

            @Override
            public ButtonAction getAction() {
                return action;
            }

            @Nullable
            @Override
            public Integer getTextColor() {
                return textColor;
            }

            @Nullable
            @Override
            public Integer getBackgroundColor() {
                return fillColor;
            }

            /**
             * Each call makes a new Button; its Builder writes into that instance and build
             * returns it.
             */
            public static Builder newBuilder() {
                Button button = new Button();
                return button.new Builder();
            }

            class Builder {

                public Builder setTitle(String title) {
                    Button.this.title = title;
                    return this;
                }

                public Builder setAction(ButtonAction action) {
                    Button.this.action = action;
                    return this;
                }

                public Builder setTextColor(@Nullable Integer textColor) {
                    Button.this.textColor = textColor;
                    return this;
                }

                public Builder setFillColor(@Nullable Integer fillColor) {
                    Button.this.fillColor = fillColor;
                    return this;
                }

                public Button build() {
                    return Button.this;
                }
            }
        }
    }

    /**
     * Agree buttons call the presenter's onAction.
     */
    private static class AgreeAction implements PlatePresenter.PlateViewModel.Button.ButtonAction {
        @Override
        public void execute(PlatePresenter presenter) {
            presenter.onAction();
        }
    }

    /**
     * Cancel buttons call onClose, while close buttons use a different action.
     */
    private static class CancelAction implements PlatePresenter.PlateViewModel.Button.ButtonAction {
        @Override
        public void execute(PlatePresenter presenter) {
            presenter.onClose();
        }
    }

    /**
     * Used only for close buttons, which are separate from cancel buttons.
     */
    private static class CloseAction implements PlatePresenter.PlateViewModel.Button.ButtonAction {
        @Override
        public void execute(PlatePresenter presenter) {
            // The close button routes to onSkip(), not onClose().
            presenter.onSkip();
        }
    }
}
