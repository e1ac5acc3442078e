/*
 * Immutable set of three bandwidth thresholds, made only through Builder. Builder starts from the
 * defaults and lets each threshold be replaced on its own. Equality and hashCode cover all three
 * values, so two builds with the same numbers are equal and hash alike.
 */
package ru.pelraro.util.connection_class;

/**
 * Bandwidth thresholds, in kilobits per second, that split measured speeds into connection
 * qualities: up to the poor threshold is POOR, up to the moderate one MODERATE, up to the good one
 * GOOD, and anything faster EXCELLENT. They come from the configuration; unset values keep the
 * connection class library's defaults.
 */
public final class BandwidthConstants {

    /**
     * With the defaults of 150, 550 and 2000 kbps, 400 kbps counts as MODERATE and 2500 kbps as
     * EXCELLENT.
     */
    private static final int DEFAULT_POOR_BANDWIDTH = 150;
    private static final int DEFAULT_MODERATE_BANDWIDTH = 550;
    private static final int DEFAULT_GOOD_BANDWIDTH = 2000;

    private final int poorThreshold;
    private final int moderateThreshold;
    private final int goodThreshold;

    private BandwidthConstants(Builder builder) {
        poorThreshold = builder.poorThreshold;
        moderateThreshold = builder.moderateThreshold;
        goodThreshold = builder.goodThreshold;
    }

    public int getPoorThreshold() {
        return poorThreshold;
    }

    public int getModerateThreshold() {
        return moderateThreshold;
    }

    public int getGoodThreshold() {
        return goodThreshold;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BandwidthConstants that = (BandwidthConstants) o;
        return poorThreshold == that.poorThreshold
                && moderateThreshold == that.moderateThreshold
                && goodThreshold == that.goodThreshold;
    }

    @Override
    public int hashCode() {
        // With the defaults this gives (150 * 31 + 550) * 31 + 2000 = 163200.
        int result = poorThreshold;
        result = 31 * result + moderateThreshold;
        result = 31 * result + goodThreshold;
        return result;
    }

    @Override
    public String toString() {
        return "BandwidthConstants{poor=" + poorThreshold + ", moderate=" + moderateThreshold
                + ", good=" + goodThreshold + '}';
    }

    public static class Builder {
        /**
         * Each field starts at its default, so any setter left uncalled keeps that threshold.
         */
        private int poorThreshold = DEFAULT_POOR_BANDWIDTH;
        private int moderateThreshold = DEFAULT_MODERATE_BANDWIDTH;
        private int goodThreshold = DEFAULT_GOOD_BANDWIDTH;

        public Builder setPoorThreshold(int poorThreshold) {
            this.poorThreshold = poorThreshold;
            return this;
        }

        public Builder setModerateThreshold(int moderateThreshold) {
            this.moderateThreshold = moderateThreshold;
            return this;
        }

        public Builder setGoodThreshold(int goodThreshold) {
            this.goodThreshold = goodThreshold;
            return this;
        }

        /**
         * Values are copied as set, and no ordering of the three thresholds is checked here.
         * Callers have to keep poor below moderate below good for the quality ranges to hold.
         */
        public BandwidthConstants build() {
            return new BandwidthConstants(this);
        }
    }
}
