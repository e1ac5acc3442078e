/*
 * Gives each submission a key and a CacheController class. ByCommand uses the command object
 * itself as the key, so submissions of the same command share a key. Unique uses its own instance,
 * so each Unique object is a key of its own.
 */
package ru.pelraro.mailbox.cmd;

public abstract class ReusePolicy {

    public abstract Object getKey();

    public abstract Class<? extends CacheController> getCacheControllerClass();

    public static class ByCommand extends ReusePolicy {

        private final Command<?, ?> command;
        private final Class<? extends CacheController> controllerClass;

        public ByCommand(Command<?, ?> command) {
            this.command = command;
            // DefaultCacheController is used when no controller class is given.
            this.controllerClass = DefaultCacheController.class;
        }

        public ByCommand(Command<?, ?> command, Class<? extends CacheController> controllerClass) {
            this.command = command;
            this.controllerClass = controllerClass;
        }

        @Override
        public Object getKey() {
            return command;
        }

        @Override
        public Class<? extends CacheController> getCacheControllerClass() {
            return controllerClass;
        }
    }

    public static class Unique extends ReusePolicy {

        @Override
        public Object getKey() {
            // Unique does not override equals, so only this very instance matches the key; two
            // Unique objects never share one.
            return this;
        }

        @Override
        public Class<? extends CacheController> getCacheControllerClass() {
            return DefaultCacheController.class;
        }
    }

}
