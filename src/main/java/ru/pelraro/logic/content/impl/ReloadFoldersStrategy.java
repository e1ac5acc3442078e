package ru.pelraro.logic.content.impl;

import java.util.List;

import ru.pelraro.data.cmd.server.SurelyFoldersChecker;
import ru.pelraro.data.entities.MailBoxFolder;

class ReloadFoldersStrategy {
    private int failureCount;

    public boolean shouldReloadFolders(List<MailBoxFolder> currentFolders) {
        boolean shouldAskServer;

        if (currentFolders.size() == 0) {
            shouldAskServer = true;
        } else {
            SurelyFoldersChecker checker = new SurelyFoldersChecker(currentFolders);

            // Even with all folders present, a reload is forced on the 21st call and then every
            // 20th, because the counter restarts at 1 after each reload.
            shouldAskServer = !checker.isAllPresent() || isLimitReached();
        }

        if (shouldAskServer) {
            resetCounter();
        }
        // Runs after the reset, so the counter includes this call.
        ++failureCount;
        return shouldAskServer;
    }

    private void resetCounter() {
        failureCount = 0;
    }

    private boolean isLimitReached() {
        return failureCount >= 20;
    }
}
