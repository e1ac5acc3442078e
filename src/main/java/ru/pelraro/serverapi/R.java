package ru.pelraro.serverapi;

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

    public static final class string {
        private string() {
        }

        public static final int stringOne = 2131755243;
        public static final int stringTwo = 2131755244;
        public static final int stringThree = 2131755255;
        public static final int stringFour = 2131755893;
        public static final int stringFive = 2131755894;
        public static final int stringSix = 2131756163;
        public static final int stringSeven = 2131756164;
        public static final int stringEight = 2131756673;
        public static final int stringNine = 2131756847;
        public static final int stringTen = 2131756867;
    }

    public static final class style {
        private style() {
        }
    }

    public static final class styleable {
        public static final int[] styleableOne = {};
        public static final int[] styleableTwo = {16842931};
        public static final int[] styleableThree = {16843071};
        public static final int[] styleableFour = new int[0];
        public static final int[] styleableFive = {2130968637, 2130968639, 2130968735, 2130968928, 2130969228, 2130969313};
        public static final int[] styleableSix = {2130968858, 2130968964};
        public static final int[] styleableSeven = {2130968615, 2130968616, 2130968617};
        public static final int[] styleableEight = {};
        public static final int[] styleableNine = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] styleableTen = {16842960, 16843161};
        public static final int[] styleableEleven = {16843161, 16843849, 16843850, 16843851};
        public static final int[] styleableTwelve = {16843033, 2130969196, 2130969300, 2130969301};
        public static final int[] styleableThirteen = {16843074, 2130969296, 2130969297, 2130969298};
        public static final int[] styleableFourteen = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] styleableFifteen = {};
        public static final int[] styleableSixteen = {};
        public static final int[] styleableSeventeen = {2130968655, 2130968657};
        public static final int[] styleableEighteen = {2130968625};
        public static final int[] styleableNineteen = {16842904, 16842964};
        public static final int[] styleableTwenty = {2130968701};
        public static final int[] styleableTwentyOne = {16843173, 16843551, 2130968626};
        public static final int[] styleableTwentyTwo = {16843015, 2130968683, 2130968690, 2130968691};
        public static final int[] styleableTwentyThree = {2130968985, 2130969211};
        public static final int[] styleableTwentyFour = {16842931, 2130968992, 2130968993, 2130968994, 2130969041, 2130969051, 2130969052};
        public static final int[] styleableTwentyFive = {2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
                2130969207};
        public static final int[] styleableTwentySix = {2130968805};
        public static final int[] styleableTwentySeven = {2130968946};
        public static final int[] styleableTwentyEight = {};
        public static final int[] styleableTwentyNine = {2130969088, 2130969174};
        public static final int[] styleableThirty = {2130969208};
        public static final int[] styleableThirtyOne = {2130968890};
        public static final int[] styleableThirtyTwo = {2130968808, 2130969188};
        public static final int[] styleableThirtyThree = {2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915};
        public static final int[] styleableThirtyFour = {};
        public static final int[] styleableThirtyFive = {2130968941, 2130969286};
        public static final int[] styleableThirtySix = {};
        public static final int[] styleableThirtySeven = {16843173, 16844052};
        public static final int[] styleableThirtyEight = {2130968802, 2130968804, 2130968937, 2130968938, 2130969286};
        public static final int[] styleableThirtyNine = {2130968742, 2130968743, 2130968744, 2130968745};
        public static final int[] styleableForty = {};
        public static final int[] styleableFortyOne = {16842931, 16842996, 16842997, 16843137};
        public static final int[] styleableFortyTwo = {16843436, 16843437};
        public static final int[] styleableFortyThree = {2130968727, 2130968957, 2130968958};
        public static final int[] styleableFortyFour = {16842967, 16842969, 16843121, 16843699, 16843700};
        public static final int[] styleableFortyFive = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] styleableFortySix = {};
        public static final int[] styleableFortySeven = {};
        public static final int[] styleableFortyEight = {};
        public static final int[] styleableFortyNine = {16843126, 16843465, 2130969110};
        public static final int[] styleableFifty = {2130969198};
        public static final int[] styleableFiftyOne = {2130969112, 2130969115};
        public static final int[] styleableFiftyTwo = {};
        public static final int[] styleableFiftyThree = {2130968926};
        public static final int[] styleableFiftyFour = {16842927, 16842964, 16843072, 2130968986, 2130969151, 2130969152};
        public static final int[] styleableFiftyFive = {};
        public static final int[] styleableFiftySix = {2130968687, 2130968755, 2130969160};
        public static final int[] styleableFiftySeven = {};
        public static final int[] styleableFiftyEight = {16842930, 16843126, 16843131, 16843362, 2130969128};
        public static final int[] styleableFiftyNine = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] styleableSixty = {16843161};
        public static final int[] styleableSixtyOne = {};
        public static final int[] styleableSixtyTwo = {};
        public static final int[] styleableSixtyThree = {};
        public static final int[] styleableSixtyFour = {16842752, 16842970, 2130969113, 2130969114, 2130969291};
        public static final int[] styleableSixtyFive = {16842964, 2130968641, 2130968642};
        public static final int[] styleableSixtySix = {16842960, 16842994, 16842995};

        private styleable() {
        }
    }

    public static final class xml {
        private xml() {
        }
    }
}
