package com.facebook.ads;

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

		public static final int[] a = {  };

		public static final int[] b = { 16842931 };

		public static final int[] c = { 16843071 };

		public static final int[] d = { 2130968637, 2130968639, 2130968735, 2130968928, 2130969228, 2130969313 };

		public static final int[] e = { 2130968858, 2130968964 };

		public static final int[] f = { 2130968615, 2130968616, 2130968617 };

		public static final int[] g = {  };

		public static final int[] h = { 16843033, 2130969196, 2130969300, 2130969301 };

		public static final int[] i = { 16843074, 2130969296, 2130969297, 2130969298 };

		public static final int[] j = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };

		public static final int[] k = {  };

		public static final int[] l = {  };

		public static final int[] m = { 2130968625 };

		public static final int[] n = { 16843173, 16843551, 2130968626 };

		public static final int[] o = { 16843015, 2130968683, 2130968690, 2130968691 };

		public static final int[] p = {  };

		public static final int[] q = {  };

		public static final int[] r = { 16842931, 16842996, 16842997, 16843137 };

		public static final int[] s = { 16843436, 16843437 };

		public static final int[] t = { 2130968727, 2130968957, 2130968958 };

		public static final int[] u = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };

		public static final int[] v = {  };

		public static final int[] w = {  };

		public static final int[] x = { 16843126, 16843465, 2130969110 };

		public static final int[] y = { 2130969198 };

		public static final int[] z = { 2130969112, 2130969115 };

		public static final int[] A = {  };

		public static final int[] B = {  };

		public static final int[] C = { 2130968687, 2130968755, 2130969160 };

		public static final int[] D = { 16842930, 16843126, 16843131, 16843362, 2130969128 };

		public static final int[] E = {  };

		public static final int[] F = {  };

		public static final int[] G = {  };

		public static final int[] H = { 16842752, 16842970, 2130969113, 2130969114, 2130969291 };

		public static final int[] I = { 16842964, 2130968641, 2130968642 };

		public static final int[] J = { 16842960, 16842994, 16842995 };


		private styleable() {}
	}
}
