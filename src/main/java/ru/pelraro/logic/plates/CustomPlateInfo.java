/*
 * Serializable description of a custom plate: its type, texts, buttons with day and night colors,
 * close button, image URL, location, and avatar email in formatted and raw forms. Nested types
 * hold one text entry, a button with its payload, and the payload itself, which can carry a URL,
 * intent details and a predefined action. Buttons are looked up by fixed index and texts by
 * position or type, so the list fields must be set before those lookups are used.
 */
package ru.pelraro.logic.plates;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ru.pelraro.ui.presentation.Plate;

public class CustomPlateInfo implements Serializable {

	/**
	 * Button roles are positional: the agree button sits at index 1 and the disagree button at
	 * index 0, so a one-button list has only a disagree button.
	 */
	public static final int BUTTON_AGREE_INDEX = 1;
	public static final int BUTTON_DISAGREE_INDEX = 0;

	/**
	 * Explicit serial version ids keep serialized forms readable while the field layout stays
	 * compatible. An incompatible field change calls for a new value here.
	 */
	private static final long serialVersionUID = 7295189120986472120L;

	private List<StyledButton> mButtons;
	private List<TextInfo> mTexts;
	private String mType;
	/**
	 * The close button is a plain Button, which holds a payload but no styling.
	 */
	private Button mCloseButton;
	private String mImageUrl;
	private Plate.Location mLocation;
	/**
	 * Close visibility is stored here on its own; CustomPlate takes its closability from its own
	 * flag instead.
	 */
	private boolean mVisibleCloseButton;
	/**
	 * Two forms of the avatar email are kept: the formatted one, which CustomPlate shows as footer
	 * text, and the raw one.
	 */
	private String mAvatarRfc822Email;
	private String mAvatarEmailRaw;

	public boolean isVisibleCloseButton() {
		return mVisibleCloseButton;
	}

	public void setVisibleCloseButton(boolean visibleCloseButton) {
		this.mVisibleCloseButton = visibleCloseButton;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public List<StyledButton> getButtons() {
		return mButtons;
	}

	@Nullable
	public StyledButton getAgreeButton() {
		// Returns null when fewer than two buttons are present; the list itself must have been
		// set.
		return mButtons.size() > BUTTON_AGREE_INDEX ? mButtons.get(BUTTON_AGREE_INDEX) : null;
	}

	@Nullable
	public StyledButton getDisagreeButton() {
		return mButtons.size() > BUTTON_DISAGREE_INDEX ? mButtons.get(BUTTON_DISAGREE_INDEX) : null;
	}

	public void setButtons(List<StyledButton> buttons) {
		this.mButtons = buttons;
	}

	public void setCloseButton(Button closeButton) {
		this.mCloseButton = closeButton;
	}

	public Button getCloseButton() {
		return mCloseButton;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

    public String getAvatarRfc822Email() {
        return mAvatarRfc822Email;
    }

    /**
     * The setter name differs from the getter: setFormattedAvatarEmail fills the value that
     * getAvatarRfc822Email returns.
     */
    public void setFormattedAvatarEmail(String mAvatarRfc822Email) {
        this.mAvatarRfc822Email = mAvatarRfc822Email;
    }

    public String getRawAvatarEmail() {
        return mAvatarEmailRaw;
    }

    public void setRawAvatarEmail(String mAvatarEmailRaw) {
        this.mAvatarEmailRaw = mAvatarEmailRaw;
    }

    public List<TextInfo> getTexts() {
		return mTexts;
	}

	@Nullable
	public TextInfo getText() {
		// Only the first entry counts, so a null first entry yields null even when later entries
		// exist.
		return mTexts.size() > 0 && mTexts.get(0) != null ? mTexts.get(0) : null;
	}

	@Nullable
	public TextInfo getText(TextInfo.Type type) {
		for (TextInfo t : mTexts) {
			// Returns the first non-null entry with the given type, skipping null entries, or null
			// when none match.
			if (t != null && t.mType == type) {
				return t;
			}
		}
		return null;
	}

	public void setTexts(List<TextInfo> texts) {
		this.mTexts = texts;
	}

	public Plate.Location getLocation() {
		return mLocation;
	}

	public void setLocation(Plate.Location location) {
		this.mLocation = location;
	}

	@Override
	public String toString() {
		// Prints only the buttons, texts, image URL, type and close visibility; the location and
		// avatar fields are left out.
		return "CustomPlateInfo{" +
				"mButtons=" + mButtons +
				", mTexts=" + mTexts +
				", mImageUrl='" + mImageUrl + '\'' +
				", mType='" + mType + '\'' +
				", mVisibleCloseButton=" + mVisibleCloseButton +
				"'}";
	}

	/**
	 * One block of text, with alignment, size, day and night colors, a role and an optional
	 * preformatted version.
	 */
	public static class TextInfo implements Serializable {

		private static final long serialVersionUID = 8172648448791108951L;

		private int mAlignment;
		private int mSize;
		private String mText;
		private String mTextColor;
		private String mTextColorNight;
		private Type mType;
		/**
		 * Kept alongside the raw text; nothing here derives one from the other, so each is set on
		 * its own.
		 */
		private String mFormattedText;

		public void setAlignment(int alignment) {
			this.mAlignment = alignment;
		}

		public void setSize(int size) {
			this.mSize = size;
		}

		public void setText(String text) {
			this.mText = text;
		}

		public void setType(Type type) {
			this.mType = type;
		}

		public void setTextColor(String textColor) {
			this.mTextColor = textColor;
		}

        public void setTextColorNight(String mTextColorNight) {
            this.mTextColorNight = mTextColorNight;
        }

		public int getAlignment() {
			return mAlignment;
		}

		public int getSize() {
			return mSize;
		}

		public String getText() {
			return mText;
		}

		public String getTextColor() {
			return mTextColor;
		}

        public String getTextColorNight() {
            return mTextColorNight;
        }

		public String getFormattedText() {
			return mFormattedText;
		}

		public void setFormattedText(String mFormattedText) {
			this.mFormattedText = mFormattedText;
		}

		@Override
		public String toString() {
			return "TextInfo{" +
					"mAlignment=" + mAlignment +
					", mSize=" + mSize +
					", mTextColor='" + mTextColor + '\'' +
					", mText='" + mText + '\'' +
					", mFormattedText='" + mFormattedText + '\'' +
					'}';
		}

		/**
		 * The roles that getText(Type) searches for.
		 */
		public enum Type {
			TITLE, CONTENT
		}
	}

	/**
	 * Base button carrying only a payload. It is used as is for the close button and extended by
	 * StyledButton.
	 */
	public static class Button implements Serializable {

		protected ButtonPayload mPayload;

		public void setPayload(ButtonPayload payload) {
			this.mPayload = payload;
		}

		public ButtonPayload getPayload() {
			return mPayload;
		}
	}

	public static class StyledButton extends Button {

		private static final long serialVersionUID = -7315411151921901083L;

		/**
		 * Colors are stored as strings, each with a separate night variant.
		 */
		private String mFillColor;
		private String mFillColorNight;
		private String mStrokeColor;
		private String mStrokeColorNight;

		private String mTextColor;
		private String mTextColorNight;

		/**
		 * CustomPlate shows this title as the description for the agree button and as the button
		 * text for the disagree button.
		 */
		private String mTitle;

		public void setTitle(String title) {
			this.mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getFillColor() {
			return mFillColor;
		}

		public void setFillColor(String fillColor) {
			this.mFillColor = fillColor;
		}

		public String getFillColorNight() {
			return mFillColorNight;
		}

		public void setFillColorNight(String fillColorNight) {
			this.mFillColorNight = fillColorNight;
		}

		public String getStrokeColor() {
			return mStrokeColor;
		}

		public void setStrokeColor(String strokeColor) {
			this.mStrokeColor = strokeColor;
		}

		public String getStrokeColorNight() {
			return mStrokeColorNight;
		}

		public void setStrokeColorNight(String strokeColorNight) {
			this.mStrokeColorNight = strokeColorNight;
		}

		public String getTextColor() {
			return mTextColor;
		}

		public void setTextColor(String textColor) {
			this.mTextColor = textColor;
		}

        public void setTextColorNight(String mTextColorNight) {
            this.mTextColorNight = mTextColorNight;
        }

        public String getTextColorNight() {
            return mTextColorNight;
        }

	}

	/**
	 * What a button does when pressed. Each of its three parts is nullable, and the caller decides
	 * which ones to act on.
	 */
	public static class ButtonPayload implements Serializable {

		private static final long serialVersionUID = 337036562968499597L;

		public static class IntentInfo implements Serializable {

			private static final long serialVersionUID = 7363002281792971070L;

			/**
			 * Intent fields are stored as plain strings and a string-to-string map, which keeps
			 * the payload serializable.
			 */
			private String mType;
			private String mComponentClassName;
			private String mComponentPackage;
			private String mCategory;
			private String mAction;
			private Map<String, String> mExtras;
			private String mUri;

			public String getType() {
				return mType;
			}

			public void setType(String mType) {
				this.mType = mType;
			}

			public String getComponentClassName() {
				return mComponentClassName;
			}

			public void setComponentClassName(String componentClassName) {
				this.mComponentClassName = componentClassName;
			}

			public String getComponentPackage() {
				return mComponentPackage;
			}

			public void setComponentPackage(String mComponentPackage) {
				this.mComponentPackage = mComponentPackage;
			}

			public String getCategory() {
				return mCategory;
			}

			public void setCategory(String mCategory) {
				this.mCategory = mCategory;
			}

			public String getAction() {
				return mAction;
			}

			public void setAction(String mAction) {
				this.mAction = mAction;
			}

			public Map<String, String> getExtras() {
				return mExtras;
			}

			public void setExtras(Map<String, String> mExtras) {
				this.mExtras = mExtras;
			}

			public String getUri() {
				return mUri;
			}

			public void setUri(String mUri) {
				this.mUri = mUri;
			}

			@Override
			public String toString() {
				// Prints only the action, URI and extras; type, component and category are
				// omitted.
				return "IntentInfo{" +
						"mAction='" + mAction + '\'' +
						", mUri='" + mUri + '\'' +
						", mExtras=" + mExtras +
						'}';
			}
		}

		@Nullable
		private String mUrl;
		@Nullable
		private IntentInfo mIntentInfo;
		/**
		 * A predefined CustomPlateButtonAction whose execute can be run for this button.
		 */
		@Nullable
		private CustomPlateButtonAction mAction;

		public void setIntentInfo(@Nullable IntentInfo intentInfo) {
			this.mIntentInfo = intentInfo;
		}

		@Nullable
		public IntentInfo getIntentInfo() {
			return mIntentInfo;
		}

		public void setUrl(@Nullable String url) {
			this.mUrl = url;
		}

		@Nullable
		public String getUrl() {
			return mUrl;
		}

		public void setAction(@Nullable CustomPlateButtonAction action) {
			this.mAction = action;
		}

		@Nullable
		public CustomPlateButtonAction getAction() {
			return mAction;
		}
	}
}
