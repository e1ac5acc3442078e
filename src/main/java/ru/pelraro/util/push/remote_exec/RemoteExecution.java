/*
 * Maps intent action strings to commands. Each constant pairs an action with a RemoteCommand, and
 * getExecutionByAction finds the constant for an incoming intent so that executeCommand can hand
 * it the context and the intent.
 */
package ru.pelraro.util.push.remote_exec;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.io.Serializable;

public enum RemoteExecution {
    CHANGE_TRANSPORT("ru.pelraro.mailapp.ACTION_SET_TRANSPORT", new ChangeTransportRemoteCommand())
    ;

    private final String mAction;
    private final RemoteCommand mRemoteCommand;

    RemoteExecution(String action, RemoteCommand remoteCommand) {
        mAction = action;
        mRemoteCommand = remoteCommand;
    }

    public String getAction() {
        return mAction;
    }

    public void executeCommand(Context context, Intent intent) {
        mRemoteCommand.execute(context, intent);
    }

    /**
     * Scans the constants in declaration order. An unknown or null action matches none of them and
     * gives null, because equals on a stored action string is false for null.
     */
    @Nullable
    public static RemoteExecution getExecutionByAction(String action) {
        RemoteExecution[] values = RemoteExecution.values();
        for (RemoteExecution execution : values) {
            if (execution.getAction().equals(action)) {
                return execution;
            }
        }
        return null;
    }

    public interface RemoteCommand extends Serializable {
        void execute(Context context, Intent intent);
    }

}
