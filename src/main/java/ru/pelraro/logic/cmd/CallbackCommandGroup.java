/*
 * Extends a command group with completion callbacks. Callbacks can be bound to one command
 * instance or to a command class and its subclasses. Registered processors are kept in one ordered
 * list, and after each child command runs, every processor in a snapshot of that list is given the
 * command and its result. Each processor decides for itself whether it matches. A callback gets a
 * Host through which it can queue more commands, register further instance callbacks, or stop
 * dispatch for the current command. Registration and the snapshot copy share the group's monitor,
 * and processors are never removed.
 */
package ru.pelraro.logic.cmd;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class CallbackCommandGroup extends CommandGroup {

    /**
     * Order is dispatch order; insertProcessor keeps higher-precedence processors ahead of the
     * ones they outrank.
     */
    private final LinkedList<CommandProcessor<?, ?>> mCommandProcessors = new LinkedList<>();

    public interface Host {
        <C extends Command<?, R>, R> Registration addCommandWithCallback(C command, Callback<C, R> callback);

        void stop();

        void addCommand(Command<?, ?> command);
    }

    public interface Registration {

    }

    public interface Callback<C extends Command<?, ? extends R>, R> {
        void onCommandComplete(Host host, C command, R result);
    }

    private static abstract class CommandProcessor<C extends Command<?, R>, R> {
        private final Callback<? super C, ? super R> callback;

        protected CommandProcessor(Callback<? super C, ? super R> callback) {
            this.callback = callback;
        }

        protected Callback<? super C, ? super R> getCallback() {
            return callback;
        }

        /**
         * For the same class, higher priority wins and ties favour this processor. For different
         * classes, a processor outranks one whose class is the same as or a subclass of its own.
         * So a class callback for A precedes an instance callback for a command of class A (1 >=
         * 0).
         */
        public boolean takesPrecedenceOver(CommandProcessor<?, ?> other) {
            if (this.getCommandClass().equals(other.getCommandClass())) {
                return getPriority() >= other.getPriority();
            }
            return this.getCommandClass().isAssignableFrom(other.getCommandClass());
        }

        public abstract Class<? extends Command> getCommandClass();

        public abstract <T> void dispatch(Command<?, T> cmd, T result, Host host);

        public abstract int getPriority();
    }


    private static class InstanceCommandProcessor<R, C extends Command<?, R>> extends CommandProcessor<C, R> {
        private C command;

        protected InstanceCommandProcessor(C command, Callback<? super C, ? super R> callback) {
            super(callback);
            this.command = command;
        }

        @Override
        public <T> void dispatch(Command<?, T> cmd, T result, Host host) {
            //noinspection unchecked
            if (cmd == command) {
                getCallback().onCommandComplete(host, command, (R) result);
            }
        }

        @Override
        public Class<? extends Command> getCommandClass() {
            return command.getClass();
        }

        @Override
        public int getPriority() {
            return 0;
        }
    }

    private static class ClassCommandProcessor<R, C extends Command<?, R>> extends CommandProcessor<C, R> {
        private Class<? extends Command<?, R>> commandClass;

        protected ClassCommandProcessor(Class<? extends Command<?, R>> commandClass, Callback<? super C, ? super R> callback) {
            super(callback);
            this.commandClass = commandClass;
        }

        @Override
        public <T> void dispatch(Command<?, T> cmd, T result, Host host) {
            // Matches the registered class and any subclass, so one registration can fire for many
            // commands.
            if (commandClass.isInstance(cmd)) {
                //noinspection unchecked
                getCallback().onCommandComplete(host, (C) cmd, (R) result);
            }
        }

        @Override
        public Class<? extends Command> getCommandClass() {
            return commandClass;
        }

        @Override
        public String toString() {
            return "Class processor " + commandClass.getSimpleName() + " by " + getCallback().getClass().getSimpleName();
        }

        @Override
        public int getPriority() {
            return 1;
        }
    }

    private class RegistrationImpl implements Registration {

        private final CommandProcessor<?, ?> processor;

        public RegistrationImpl(CommandProcessor<?, ?> processor) {
            this.processor = processor;
        }
    }

    public <C extends Command<?, R>, R> Registration addCommand(C cmd, Callback<C, R> callback) {
        CommandProcessor<?, ?> inserter = new InstanceCommandProcessor<>(cmd, callback);
        // Holding the lock while both inserting and queueing makes the callback registered before
        // the command can complete and be dispatched.
        synchronized (this) {
            insertProcessor(inserter);
            addCommand(cmd);
        }
        return new RegistrationImpl(inserter);
    }

    private void insertProcessor(CommandProcessor<?, ?> processorToInsert) {
        // Insert right after the last processor that takes precedence, otherwise at the head
        ListIterator<CommandProcessor<?, ?>> listIterator = mCommandProcessors.listIterator(mCommandProcessors.size());
        while (listIterator.hasPrevious()) {
            CommandProcessor<?, ?> processor = listIterator.previous();
            if (processor.takesPrecedenceOver(processorToInsert)) {
                // previous() has moved the cursor before the matching processor, so next() steps
                // past it and the insertion goes directly after it.
                listIterator.next();
                listIterator.add(processorToInsert);
                return;
            }

        }
        // No existing processor outranks the new one, so it becomes the first to be dispatched.
        mCommandProcessors.addFirst(processorToInsert);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(cmd, executorSelector);
        // A fresh host per command means stop() affects only the dispatch of this command's
        // result.
        HostImpl host = new HostImpl();
        // Iterating a copy lets callbacks register new processors through the host during
        // dispatch; processors added now take effect only from the next command.
        for (CommandProcessor<?, ?> processor : copyProcessorsList()) {
            processor.dispatch(cmd, result, host);
            if (host.isStopped()) {
                break;
            }
        }
        return result;
    }

    private class HostImpl implements Host {

        private boolean stopped;

        @Override
        public <C extends Command<?, R>, R> Registration addCommandWithCallback(C command, Callback<C, R> callback) {
            return CallbackCommandGroup.this.addCommand(command, callback);
        }

        @Override
        public void addCommand(Command<?, ?> command) {
            CallbackCommandGroup.this.addCommand(command);
        }

        @Override
        public synchronized void stop() {
            stopped = true;
        }

        public synchronized boolean isStopped() {
            return stopped;
        }
    }

    @NonNull
    private synchronized List<CommandProcessor<?, ?>> copyProcessorsList() {
        return new ArrayList<>(mCommandProcessors);
    }

    /**
     * Registers the callback only; unlike addCommand, it does not queue any command.
     */
    public <C extends Command<?, R>, R> Registration registerCallback(Class<? extends C> commandClass, Callback<? super C, R> callback) {
        CommandProcessor<?, ?> inserter = new ClassCommandProcessor<>(commandClass, callback);
        synchronized (this) {
            insertProcessor(inserter);
        }
        return new RegistrationImpl(inserter);
    }
}
