/*
 * Checks a PIN code against the account-manager PIN storage, run as a command on the executor the
 * selector returns for "IPC". onExecute delegates to checkPin, which passes the command's PinCode
 * parameter to the storage and returns its CheckPinStatus unchanged.
 */
package ru.pelraro.data.cmd.pin;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCode;

public class CheckPinCommand extends Command<PinCode, CheckPinStatus> {
    private AccountManagerPinStorage pinStorage;

    public CheckPinCommand(AccountManagerPinStorage pinStorage, PinCode pinCode) {
        super(pinCode);
        this.pinStorage = pinStorage;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("IPC");
    }

    @Override
    protected CheckPinStatus onExecute(ExecutorSelector executorSelector) {
        return checkPin(executorSelector);
    }

    /**
     * Protected so a subclass can replace the check; the ExecutorSelector argument is not used
     * here.
     */
    protected CheckPinStatus checkPin(ExecutorSelector executorSelector) {
        return pinStorage.checkPin(getParams());
    }
}
