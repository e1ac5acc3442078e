package ru.pelraro.network;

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
        public static final int[] emptyAttrs1 = {};
        public static final int[] frameworkAttrs1 = {16842931};
        public static final int[] frameworkAttrs2 = {16843071};
        public static final int[] emptyAttrs2 = new int[0];
        public static final int[] appAttrs1 = {2130968637, 2130968639, 2130968735, 2130968928, 2130969228, 2130969313};
        public static final int[] appAttrs2 = {2130968858, 2130968964};
        public static final int[] emptyAttrs3 = {};
        public static final int[] frameworkAttrs3 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] frameworkAttrs4 = {16842960, 16843161};
        public static final int[] frameworkAttrs5 = {16843161, 16843849, 16843850, 16843851};
        public static final int[] mixedAttrs1 = {16843033, 2130969196, 2130969300, 2130969301};
        public static final int[] mixedAttrs2 = {16843074, 2130969296, 2130969297, 2130969298};
        public static final int[] frameworkAttrs6 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] emptyAttrs4 = {};
        public static final int[] emptyAttrs5 = {};
        public static final int[] appAttrs3 = {2130968625};
        public static final int[] mixedAttrs3 = {16843173, 16843551, 2130968626};
        public static final int[] mixedAttrs4 = {16843015, 2130968683, 2130968690, 2130968691};
        public static final int[] appAttrs4 = {2130968985, 2130969211};
        public static final int[] mixedAttrs5 = {16842931, 2130968992, 2130968993, 2130968994, 2130969041, 2130969051, 2130969052};
        public static final int[] emptyAttrs6 = {};
        public static final int[] appAttrs5 = {2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915};
        public static final int[] emptyAttrs7 = {};
        public static final int[] emptyAttrs8 = {};
        public static final int[] frameworkAttrs7 = {16843173, 16844052};
        public static final int[] emptyAttrs9 = {};
        public static final int[] frameworkAttrs8 = {16842931, 16842996, 16842997, 16843137};
        public static final int[] frameworkAttrs9 = {16843436, 16843437};
        public static final int[] appAttrs6 = {2130968727, 2130968957, 2130968958};
        public static final int[] frameworkAttrs10 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] emptyAttrs10 = {};
        public static final int[] emptyAttrs11 = {};
        public static final int[] mixedAttrs6 = {16843126, 16843465, 2130969110};
        public static final int[] appAttrs7 = {2130969198};
        public static final int[] appAttrs8 = {2130969112, 2130969115};
        public static final int[] emptyAttrs12 = {};
        public static final int[] appAttrs9 = {2130968687, 2130968755, 2130969160};
        public static final int[] emptyAttrs13 = {};
        public static final int[] mixedAttrs7 = {16842930, 16843126, 16843131, 16843362, 2130969128};
        public static final int[] frameworkAttrs11 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] frameworkAttrs12 = {16843161};
        public static final int[] emptyAttrs14 = {};
        public static final int[] emptyAttrs15 = {};
        public static final int[] emptyAttrs16 = {};
        public static final int[] mixedAttrs8 = {16842752, 16842970, 2130969113, 2130969114, 2130969291};
        public static final int[] mixedAttrs9 = {16842964, 2130968641, 2130968642};
        public static final int[] frameworkAttrs13 = {16842960, 16842994, 16842995};

        private styleable() {}
    }
}
