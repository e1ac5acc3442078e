/*
 * A holder that cannot be instantiated; it groups a content type enum and an immutable size value
 * that can be serialized and compared.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * Kinds of advertising content the server sends and the size of the mail list the banners are
 * laid into.
 */
public final class Advertising {

    private Advertising() {
    }

    /**
     * The content type as the server names it, in upper case.
     */
    public enum Type {
        BANNERS,
        INTERSTITIAL,
        PARALLAX
    }

    /**
     * The size of the mail list in pixels, always given for the portrait orientation.
     */
    public static final class MailListSize implements Serializable {

        private static final long serialVersionUID = 3120871938164734092L;

        private final int width;
        private final int height;

        /**
         * The constructor is private, so sizes come only from from and zeros; neither checks the
         * values, so negative sizes are accepted.
         */
        private MailListSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static MailListSize from(int width, int height) {
            return new MailListSize(width, height);
        }

        /**
         * A 0 by 0 size, equal to from(0, 0) but a new instance on each call.
         */
        public static MailListSize zeros() {
            return new MailListSize(0, 0);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            MailListSize that = (MailListSize) o;
            return width == that.width && height == that.height;
        }

        @Override
        public int hashCode() {
            // Example: 1080 by 1920 hashes to 31 * 1080 + 1920 = 35400, while the swapped sides
            // give 31 * 1920 + 1080 = 60600, so the orientation changes the hash.
            return 31 * width + height;
        }

        @Override
        public String toString() {
            return "MailListSize{" + width + "x" + height + '}';
        }
    }
}
