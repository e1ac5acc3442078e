package ru.pelraro.imageloader;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }
    }

    public static final class array {
        private array() {
        }
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class color {
        private color() {
        }

    }

    public static final class dimen {
        private dimen() {
        }

    }

    public static final class drawable {
        private drawable() {
        }

    }

    public static final class id {
        private id() {
        }

    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class interpolator {
        private interpolator() {
        }
    }

    public static final class layout {
        private layout() {
        }
    }

    public static final class menu {
        private menu() {
        }

    }

    public static final class plurals {
        private plurals() {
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

    public static final class styleable {
        private styleable() {
        }

        public static final int[] attrIdSet01 = {};
        public static final int[] attrIdSet02 = {16842931};
        public static final int[] attrIdSet03 = {16843071};
        public static final int[] attrIdSet04 = {
        };
        public static final int[] attrIdSet05 = {
                2130968637, 2130968639, 2130968735, 2130968928,
                2130969228, 2130969313
        };
        public static final int[] attrIdSet06 = {2130968858, 2130968964};
        public static final int[] attrIdSet07 = {2130968615, 2130968616, 2130968617};
        public static final int[] attrIdSet08 = {};
        public static final int[] attrIdSet09 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] attrIdSet10 = {16842960, 16843161};
        public static final int[] attrIdSet11 = {16843161, 16843849, 16843850, 16843851};
        public static final int[] attrIdSet12 = {16843033, 2130969196, 2130969300, 2130969301};
        public static final int[] attrIdSet13 = {16843074, 2130969296, 2130969297, 2130969298};
        public static final int[] attrIdSet14 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] attrIdSet15 = {};
        public static final int[] attrIdSet16 = {};
        public static final int[] attrIdSet17 = {2130968655, 2130968657};
        public static final int[] attrIdSet18 = {2130968625};
        public static final int[] attrIdSet19 = {16842904, 16842964};
        public static final int[] attrIdSet20 = {2130968701};
        public static final int[] attrIdSet21 = {16843173, 16843551, 2130968626};
        public static final int[] attrIdSet22 = {16843015, 2130968683, 2130968690, 2130968691};
        public static final int[] attrIdSet23 = {2130968985, 2130969211};
        public static final int[] attrIdSet24 = {16842931, 2130968992, 2130968993, 2130968994, 2130969041, 2130969051, 2130969052};
        public static final int[] attrIdSet25 = {2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207};
        public static final int[] attrIdSet26 = {2130968805};
        public static final int[] attrIdSet27 = {2130968946};
        public static final int[] attrIdSet28 = {};
        public static final int[] attrIdSet29 = {2130969088, 2130969174};
        public static final int[] attrIdSet30 = {2130969208};
        public static final int[] attrIdSet31 = {2130968890};
        public static final int[] attrIdSet32 = {2130968897, 2130968906, 2130969193, 2130969194};
        public static final int[] attrIdSet33 = {2130968808, 2130969188};
        public static final int[] attrIdSet34 = {2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915};
        public static final int[] attrIdSet35 = {};
        public static final int[] attrIdSet36 = {2130968941, 2130969286};
        public static final int[] attrIdSet37 = {};
        public static final int[] attrIdSet38 = {16843173, 16844052};
        public static final int[] attrIdSet39 = {2130968802, 2130968804, 2130968937, 2130968938, 2130969286};
        public static final int[] attrIdSet40 = {2130968742, 2130968743, 2130968744, 2130968745};
        public static final int[] attrIdSet41 = {};
        public static final int[] attrIdSet42 = {16842931, 16842996, 16842997, 16843137};
        public static final int[] attrIdSet43 = {16843436, 16843437};
        public static final int[] attrIdSet44 = {2130968727, 2130968957, 2130968958};
        public static final int[] attrIdSet45 = {16842967, 16842969, 16843121, 16843699, 16843700};
        public static final int[] attrIdSet46 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] attrIdSet47 = {};
        public static final int[] attrIdSet48 = {};
        public static final int[] attrIdSet49 = {};
        public static final int[] attrIdSet50 = {};
        public static final int[] attrIdSet51 = {16843126, 16843465, 2130969110};
        public static final int[] attrIdSet52 = {2130969198};
        public static final int[] attrIdSet53 = {2130969112, 2130969115};
        public static final int[] attrIdSet54 = {};
        public static final int[] attrIdSet55 = {2130968926};
        public static final int[] attrIdSet56 = {16842927, 16842964, 16843072, 2130968986, 2130969151, 2130969152};
        public static final int[] attrIdSet57 = {};
        public static final int[] attrIdSet58 = {2130968687, 2130968755, 2130969160};
        public static final int[] attrIdSet59 = {};
        public static final int[] attrIdSet60 = {16842930, 16843126, 16843131, 16843362, 2130969128};
        public static final int[] attrIdSet61 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] attrIdSet62 = {16843161};
        public static final int[] attrIdSet63 = {};
        public static final int[] attrIdSet64 = {};
        public static final int[] attrIdSet65 = {};
        public static final int[] attrIdSet66 = {16842752, 16842970, 2130969113, 2130969114, 2130969291};
        public static final int[] attrIdSet67 = {16842964, 2130968641, 2130968642};
        public static final int[] attrIdSet68 = {16842960, 16842994, 16842995};
    }
}
