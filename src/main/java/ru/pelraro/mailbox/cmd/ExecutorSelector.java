/*
 * Maps an executor name to the CommandExecutor a single command runs on, and gives the executor
 * used for command groups; an implementation only has to supply getExecutor and getGroupExecutor.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Gives a command the executor its code runs on: a named executor (pool) for single commands, or
 * the executor for command groups.
 * <p>
 * Commands ask for the named executor and for the group executor under several names; those all
 * forward to getExecutor(String) and getGroupExecutor().
 */
public interface ExecutorSelector {

    CommandExecutor getExecutor(String name);

    CommandExecutor getGroupExecutor();

    /**
     * Every default that takes a name returns exactly what getExecutor returns, so overriding
     * getExecutor alone changes all of them.
     */
    default CommandExecutor getCommandExecutor(String name) {
        return getExecutor(name);
    }

    default CommandExecutor selectExecutor(String name) {
        return getExecutor(name);
    }

    default CommandExecutor getPoolExecutor(String name) {
        return getExecutor(name);
    }

    default CommandExecutor getSingleExecutor(String name) {
        return getExecutor(name);
    }

    default CommandExecutor getSingleCommandExecutor(String name) {
        return getExecutor(name);
    }

    /**
     * The default executor is the group executor, as are the two defaults after it.
     */
    default CommandExecutor getDefaultExecutor() {
        return getGroupExecutor();
    }

    default CommandExecutor getCommandExecutor() {
        return getGroupExecutor();
    }

    default CommandExecutor getCommandGroupExecutor() {
        return getGroupExecutor();
    }
}
