/*
 * Defines a start-up step with two default hooks. register forwards to setUp and setUp is empty,
 * so a step that overrides neither does nothing.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;

/**
 * One step of the application's start. MailApplication calls {@link #register} of every step that
 * SetUpFactory lists, in list order, on the main thread in onCreate, so a step may rely on the
 * services the steps before it have registered in the locator.
 * <p>
 * A step overrides either method: register runs setUp unless it is overridden, so a step that
 * overrides register and still calls super.register gets its setUp run afterwards.
 */
public interface SetUp {

    /**
     * An override of register that never calls setUp or super.register skips setUp entirely.
     */
    default void register(MailApplication application) {
        setUp(application);
    }

    /**
     * Does nothing unless overridden.
     */
    default void setUp(MailApplication application) {
    }
}
