package androidx.vectordrawable;

public final class R {
	private R() {}

	public static final class attr {
		private attr() {}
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

		public static final int[] ColorStateListItem = { 16843173, 16843551, 2130968626 };

		public static final int[] FontFamily = { 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915 };

		public static final int[] FontFamilyFont = {  };

		public static final int[] GradientColor = {  };

		public static final int[] GradientColorItem = { 16843173, 16844052 };


		private styleable() {}
	}
}
