/*
 * Runs a group of login commands and waits on each command's future in timed stages. Observers
 * receive the current ProgressStep before each wait. On each timeout the step moves to its
 * successor, which has a longer wait, until the chain runs out; the group's default waiting then
 * takes over. Cancellation is recorded as CANCELLED and any other failure as ERROR, and both clear
 * the remaining commands.
 */
package ru.pelraro.auth.request;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CancelledException;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;

public class ProgressLoginCmd extends CommandGroup implements ProgressObservable<ProgressStep> {

    /**
     * Shared by all futures and never reset, so a later command starts at whatever step the
     * earlier ones reached.
     */
    private ProgressStep mCurrentStep = ProgressStep.CONNECTING;

    /**
     * Copy-on-write, so listeners can be added or removed while notifyObservers is iterating.
     */
    private final CopyOnWriteArrayList<ProgressListener<ProgressStep>> mProgressObservers = new CopyOnWriteArrayList<ProgressListener<ProgressStep>>();

    public ProgressLoginCmd() {

    }

    public ProgressLoginCmd(Command<?, ?>... commands) {
        this();
        for(Command<?, ?> command : commands) {
            addCommand(command);
        }
    }

    @Override
    public void addObserver(ProgressListener<ProgressStep> progressObserver) {
        mProgressObservers.add(progressObserver);
    }

    public void addObservers(Collection<ProgressListener<ProgressStep>> progressObservers) {
        for(ProgressListener<ProgressStep> observer : progressObservers) {
            addObserver(observer);
        }
    }

    @Override
    public void removeObserver(ProgressListener<ProgressStep> progressObserver) {
        mProgressObservers.remove(progressObserver);
    }

    @Override
    public List<ProgressListener<ProgressStep>> getObservers() {
        return mProgressObservers;
    }

    @Override
    public void notifyObservers(ProgressStep progressStep) {
        for (final ProgressListener<ProgressStep> progressObserver : mProgressObservers) {
            // Null entries are skipped rather than failing the whole notification.
            if (progressObserver != null) {
                progressObserver.updateProgress(progressStep);
            }
        }

    }

    @Override
    @Nullable
    protected <T> T getResultFromFuture(Future<T> future) {
        T result = null;

        try {
            // Starting from CONNECTING, the timed waits are 1, 2, 2, 5, 5, 10 and 40 seconds, so a
            // future that never completes goes through 65 seconds of timed waits. Observers see
            // seven steps before the default wait begins.
            result = getResultFromAuthorizeRequest(future, mCurrentStep);
            setResult(result);
        } catch (CancelledException | CancellationException e) {
            // Both kinds of cancellation become CANCELLED, and the returned result stays null.
            setErrorResult(new CommandStatus.CANCELLED<T>(), e);
        } catch (InterruptedException | ExecutionException e) {
            setErrorResult(new CommandStatus.ERROR<T>(e), e);
        }
        return result;
    }

    @Nullable
    private <T> T getResultFromAuthorizeRequest(Future<T> future, @Nullable final ProgressStep progressStep) throws ExecutionException, InterruptedException {
        T result;
        try {
            // A null step means the chain is exhausted, so the group's own wait is used and
            // observers are not notified.
            if (progressStep == null) {
                result = super.getResultFromFuture(future);
            } else {
                notifyObservers(progressStep);
                result = future.get(progressStep.getTimeout(), TimeUnit.SECONDS);
            }
        } catch (TimeoutException e) {
            // Advances the shared step and retries with its timeout. The recursion depth is
            // bounded by the seven-step chain.
            mCurrentStep = progressStep.getNextStep();
            result = getResultFromAuthorizeRequest(future, mCurrentStep);
        }

        return result;
    }

    private void setErrorResult(CommandStatus<?> result, Exception e) {
        // Stores the status as the group's result, then removes all commands from the group.
        e.printStackTrace();
        setResult(result);
        removeAllCommands();
    }


}
