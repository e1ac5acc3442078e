package ru.pelraro.utils;

public final class R {
	private R() {}

	public static final class anim {

		private anim() {}
	}

	public static final class attr {

		private attr() {}
	}

	public static final class bool {

		private bool() {}
	}

	public static final class color {

		private color() {}
	}

	public static final class dimen {

		private dimen() {}
	}

	public static final class drawable {

		private drawable() {}
	}

	public static final class id {

		private id() {}
	}

	public static final class integer {

		private integer() {}
	}

	public static final class interpolator {

		private interpolator() {}
	}

	public static final class layout {

		private layout() {}
	}

	public static final class string {

		private string() {}
	}

	public static final class style {

		private style() {}
	}

	public static final class styleable {
		public static final int[] emptyBeforeLayoutGravity = {};
		public static final int[] layoutGravityAttrs = {16842931};
		public static final int[] minWidthAttrs = {16843071};
		public static final int[] emptyAfterMinWidth = new int[0];
		public static final int[] customAttrsFrom7f04003d = {2130968637, 2130968639, 2130968735, 2130968928, 2130969228, 2130969313};
		public static final int[] customAttrsFrom7f04011a = {2130968858, 2130968964};
		public static final int[] emptyBeforeDitherAndFade = {};
		public static final int[] ditherAndFadeAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		public static final int[] idDrawableAttrs = {16842960, 16843161};
		public static final int[] drawableTransitionAttrs = {16843161, 16843849, 16843850, 16843851};
		public static final int[] srcAttrs = {16843033, 2130969196, 2130969300, 2130969301};
		public static final int[] thumbAttrs = {16843074, 2130969296, 2130969297, 2130969298};
		public static final int[] textAppearanceDrawableAttrs = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
		public static final int[] emptyAfterTextAppearanceDrawables = {};
		public static final int[] emptyBeforeCustomAttrsFrom7f040031 = {};
		public static final int[] customAttrsFrom7f040031 = {2130968625};
		public static final int[] colorAlphaAttrs = {16843173, 16843551, 2130968626};
		public static final int[] buttonAttrs = {16843015, 2130968683, 2130968690, 2130968691};
		public static final int[] customAttrsFrom7f040199 = {2130968985, 2130969211};
		public static final int[] layoutGravityCustomAttrs = {16842931, 2130968992, 2130968993, 2130968994, 2130969041, 2130969051, 2130969052};
		public static final int[] emptyAfterLayoutGravityCustom = {};
		public static final int[] customAttrsFrom7f04014e = {2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915};
		public static final int[] emptyAfterCustomAttrsFrom7f04014e = {};
		public static final int[] emptyBeforeColorOffset = {};
		public static final int[] colorOffsetAttrs = {16843173, 16844052};
		public static final int[] emptyBeforeLayoutParams = {};
		public static final int[] layoutParamsAttrs = {16842931, 16842996, 16842997, 16843137};
		public static final int[] dropDownOffsetAttrs = {16843436, 16843437};
		public static final int[] customAttrsFrom7f040097 = {2130968727, 2130968957, 2130968958};
		public static final int[] menuCategoryAttrs = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
		public static final int[] emptyAfterMenuCategory = {};
		public static final int[] emptyBeforePopup = {};
		public static final int[] popupAttrs = {16843126, 16843465, 2130969110};
		public static final int[] customAttrsFrom7f04026e = {2130969198};
		public static final int[] customAttrsFrom7f040218 = {2130969112, 2130969115};
		public static final int[] emptyAfterCustomAttrsFrom7f040218 = {};
		public static final int[] customAttrsFrom7f04006f = {2130968687, 2130968755, 2130969160};
		public static final int[] emptyBeforeEntriesPrompt = {};
		public static final int[] entriesPromptAttrs = {16842930, 16843126, 16843131, 16843362, 2130969128};
		public static final int[] visibleAndFadeAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		public static final int[] drawableAttrs = {16843161};
		public static final int[] emptyAfterDrawable = {};
		public static final int[] emptyBetweenDrawableAndThemeFocusable = {};
		public static final int[] emptyBeforeThemeFocusable = {};
		public static final int[] themeFocusableAttrs = {16842752, 16842970, 2130969113, 2130969114, 2130969291};
		public static final int[] backgroundAttrs = {16842964, 2130968641, 2130968642};
		public static final int[] inflatedIdAttrs = {16842960, 16842994, 16842995};

		private styleable() {}
	}
}
