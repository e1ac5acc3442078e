/*
 * Immutable holder for two text-and-flag pairs, made only through Builder. The constructor copies
 * the builder's values, so later builder calls do not change an instance already built. Unset
 * texts stay null and unset flags stay false.
 */
package ru.pelraro.config;

public class MessageFromShortcutConfig {
    private final String firstText;
    private final boolean firstFlag;
    private final String secondText;
    private final boolean secondFlag;

    /**
     * Private, so Builder is the only way to create an instance.
     */
    private MessageFromShortcutConfig(Builder builder) {
        this.firstText = builder.firstText;
        this.firstFlag = builder.firstFlag;
        this.secondText = builder.secondText;
        this.secondFlag = builder.secondFlag;
    }

    public String getFirstText() {
        return firstText;
    }

    public boolean isFirstFlag() {
        return firstFlag;
    }

    public String getSecondText() {
        return secondText;
    }

    public boolean isSecondFlag() {
        return secondFlag;
    }

    /**
     * Each setter returns the builder for chaining. build can be called more than once, and each
     * call gives an independent instance.
     */
    public static class Builder {
        private String firstText;
        private boolean firstFlag;
        private String secondText;
        private boolean secondFlag;

        public Builder setFirstText(String firstText) {
            this.firstText = firstText;
            return this;
        }

        public Builder setFirstFlag(boolean firstFlag) {
            this.firstFlag = firstFlag;
            return this;
        }

        public Builder setSecondText(String secondText) {
            this.secondText = secondText;
            return this;
        }

        public Builder setSecondFlag(boolean secondFlag) {
            this.secondFlag = secondFlag;
            return this;
        }

        public MessageFromShortcutConfig build() {
            return new MessageFromShortcutConfig(this);
        }
    }
}
