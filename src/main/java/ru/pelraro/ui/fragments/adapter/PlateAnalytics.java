/*
 * Abstract holder of an analytics name, which toString returns; subclasses only fix that name.
 * Default takes any name from its caller, while Rating, OpenMarket and Feedback each pass a
 * constant, so all instances of one of them report the same name and hold no other state.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * The name a plate (or a step of a plate) is reported under in analytics; toString gives it.
 */
public abstract class PlateAnalytics {

    private final String name;

    protected PlateAnalytics(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A plate reported under its own name.
     */
    public static class Default extends PlateAnalytics {
        public Default(String name) {
            super(name);
        }
    }

    /**
     * The first step of the rate-app plate, asking whether the user enjoys the app.
     */
    public static class Rating extends PlateAnalytics {
        public Rating() {
            super("rate_app");
        }
    }

    /**
     * The rate-app step after a positive answer, offering the market.
     */
    public static class OpenMarket extends PlateAnalytics {
        public OpenMarket() {
            super("rate_app_market");
        }
    }

    /**
     * The rate-app step after a negative answer, offering feedback.
     */
    public static class Feedback extends PlateAnalytics {
        public Feedback() {
            super("rate_app_feedback");
        }
    }
}
