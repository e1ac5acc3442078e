package ru.pelraro.util.log;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int closedSlideVisibilityOffset = 2130968736;
        public static final int drawShadowForFirstSlide = 2130968819;
        public static final int drawShadowForLastSlide = 2130968820;
        public static final int lastSlideTransition = 2130968989;
        public static final int leftOverScrollInFling = 2130969060;
        public static final int multipleClosedSlideVisibilityOffset = 2130969100;
        public static final int rightOverScrollInFling = 2130969155;
        public static final int shadow = 2130969175;
        public static final int shadowRight = 2130969176;
        public static final int touchExtension = 2130969320;


    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] SlideStackView = {
                2130968736, 2130968819, 2130968820, 2130968989, 2130969060,
                2130969100, 2130969155, 2130969175, 2130969176, 2130969320
        };

        public static final int SlideStackView_closedSlideVisibilityOffset = 0;

        public static final int SlideStackView_drawShadowForFirstSlide = 1;

        public static final int SlideStackView_drawShadowForLastSlide = 2;

        public static final int SlideStackView_lastSlideTransition = 3;

        public static final int SlideStackView_leftOverScrollInFling = 4;

        public static final int SlideStackView_multipleClosedSlideVisibilityOffset = 5;

        public static final int SlideStackView_rightOverScrollInFling = 6;

        public static final int SlideStackView_shadow = 7;

        public static final int SlideStackView_shadowRight = 8;

        public static final int SlideStackView_touchExtension = 9;

    }

    public static final class id {
        private id() {}
        public static final int slide_stack_view_info = 2131297320;
    }
}
