package ru.pelraro.flexsettings;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] attrsOne = new int[]{};
        public static final int[] attrsTwo = new int[]{16842931};
        public static final int[] attrsThree = new int[]{16843071};
        public static final int[] attrsFour = new int[0];
        public static final int[] attrsFive = new int[]{2130968637, 2130968639, 2130968735, 2130968928, 2130969228, 2130969313};
        public static final int[] attrsSix = new int[]{2130968858, 2130968964};
        public static final int[] attrsSeven = new int[]{};
        public static final int[] attrsEight = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] attrsNine = new int[]{16842960, 16843161};
        public static final int[] attrsTen = new int[]{16843161, 16843849, 16843850, 16843851};
        public static final int[] attrsEleven = new int[]{16843033, 2130969196, 2130969300, 2130969301};
        public static final int[] attrsTwelve = new int[]{16843074, 2130969296, 2130969297, 2130969298};
        public static final int[] attrsThirteen = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] attrsFourteen = new int[]{};
        public static final int[] attrsFifteen = new int[]{};
        public static final int[] attrsSixteen = new int[]{2130968625};
        public static final int[] attrSet16 = new int[]{16843173, 16843551, 2130968626};
        public static final int[] attrSet17 = new int[]{16843015, 2130968683, 2130968690, 2130968691};
        public static final int[] attrSet18 = new int[]{};
        public static final int[] attrSet19 = new int[]{2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915};
        public static final int[] attrSet20 = new int[]{};
        public static final int[] attrSet21 = new int[]{};
        public static final int[] attrSet22 = new int[]{16843173, 16844052};
        public static final int[] attrSet23 = new int[]{};
        public static final int[] attrSet24 = new int[]{16842931, 16842996, 16842997, 16843137};
        public static final int[] attrSet25 = new int[]{16843436, 16843437};
        public static final int[] attrSet26 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] attrSet27 = new int[]{};
        public static final int[] attrSet28 = new int[]{};
        public static final int[] attrSet29 = new int[]{16843126, 16843465, 2130969110};
        public static final int[] attrSet30 = new int[]{2130969198};
        public static final int[] attrSet31 = new int[]{2130969112, 2130969115};
        public static final int[] attrSet32 = new int[]{};
        public static final int[] attrSet33 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969128};
        public static final int[] attrSet34 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] attrSet35 = new int[]{16843161};
        public static final int[] attrSet36 = new int[]{};
        public static final int[] attrSet37 = new int[]{};
        public static final int[] attrSet38 = new int[]{};
        public static final int[] attrSet39 = new int[]{16842752, 16842970, 2130969113, 2130969114, 2130969291};
        public static final int[] attrSet40 = new int[]{16842964, 2130968641, 2130968642};
        public static final int[] attrSet41 = new int[]{16842960, 16842994, 16842995};

        private styleable() {
        }
    }

    public static final class layout {
        public static final int activityLayout = 2131492912;
        public static final int fragmentLayout = 2131493056;
        public static final int checkBoxRowLayout = 2131493093;
        public static final int textRowLayout = 2131493094;
        public static final int objectRowLayout = 2131493095;
        public static final int stringRowLayout = 2131493096;

        private layout() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class string {
        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class anim {
        private anim() {
        }
    }

    public static final class interpolator {
        private interpolator() {
        }
    }

    public static final class id {
        public static final int checkBoxId = 2131296560;
        public static final int containerId = 2131296802;
        public static final int listId = 2131296804;
        public static final int titleId = 2131296903;
        public static final int valueId = 2131297584;

        private id() {
        }
    }
}
