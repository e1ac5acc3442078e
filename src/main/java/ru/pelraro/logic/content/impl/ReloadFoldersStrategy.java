package ru.pelraro.logic.content.impl;

import java.util.List;

import ru.pelraro.data.cmd.server.SurelyFoldersChecker;
import ru.pelraro.data.entities.MailBoxFolder;

class ReloadFoldersStrategy {
    private int failureCount;
    private boolean incompleteReloaded;

    public boolean shouldReloadFolders(List<MailBoxFolder> currentFolders) {
        boolean shouldAskServer;

        if (currentFolders.size() == 0) {
            shouldAskServer = true;
        } else {
            SurelyFoldersChecker checker = new SurelyFoldersChecker(currentFolders);

            // Even with all folders present, a reload is forced on the 21st call and then every
            // 20th, because the counter restarts at 1 after each reload. A list that lacks a
            // system folder is asked for once more; the list a load that succeeded brought is what
            // the server has, so after that only the limit asks again.
            boolean incomplete = !checker.isAllPresent();
            shouldAskServer = incomplete && !incompleteReloaded || isLimitReached();
            incompleteReloaded = incomplete;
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
