/*
 * Exchanges two files through three renames via a backup name, recording each rename that
 * succeeds. If a rename fails, the recorded renames are reversed newest first. If any reversal
 * fails, the files at both paths of every recorded rename are deleted. swap reports only whether
 * all three renames succeeded.
 */
package ru.pelraro.logic.shrink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwapFiles {

    public boolean swap(String fromFilePath, String toFilePath) {
        SwapResult result = performSwap(fromFilePath, toFilePath);
        if (result.isSucceeded()) {
            return true;
        } else {
            // canRollback itself performs the reverse renames and returns false at the first one
            // that fails; only then does rollback delete files.
            if (!result.canRollback()) {
                result.rollback();
            }
            return false;
        }
    }

    // from -> backup, to -> from, backup -> to
    protected List<SwapAction> createActions(String fromFilePath, String toFilePath) {
        // Example: for "/db/main" and "/db/swap" the backup is "/db/main.bck". main moves to
        // main.bck, swap moves to main, then main.bck moves to swap.
        String temporaryFileName = fromFilePath + ".bck";
        List<SwapAction> actions = new ArrayList<>();
        actions.add(createAction(fromFilePath, temporaryFileName));
        actions.add(createAction(toFilePath, fromFilePath));
        actions.add(createAction(temporaryFileName, toFilePath));
        return actions;
    }

    protected SwapResult performSwap(String fromFilePath, String toFilePath) {
        List<SwapAction> swapActions = createActions(fromFilePath, toFilePath);
        SwapResult swapResult = new SwapResult();
        for (SwapAction swapAction : swapActions) {
            boolean succeeded = swapAction.rename();
            // Stops at the first failed rename; only the earlier, completed actions are recorded,
            // so the undo never touches the failed one.
            if (!succeeded) {
                return swapResult.setSucceeded(false);
            } else {
                swapResult.addAction(swapAction);
            }
        }
        return swapResult.setSucceeded(true);
    }

    protected SwapAction createAction(String from, String to) {
        return new SwapAction(from, to);
    }

    protected static class SwapResult {
        private List<SwapAction> actions = new ArrayList<>();
        private boolean succeeded;

        public SwapResult setSucceeded(boolean succeeded) {
            this.succeeded = succeeded;
            return this;
        }

        protected List<SwapAction> getActions() {
            // Returns a reversed copy, so the undo runs newest first without changing the stored
            // order.
            ArrayList<SwapAction> reversed = new ArrayList<>(actions);
            Collections.reverse(reversed);
            return reversed;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public void addAction(SwapAction swapAction) {
            actions.add(swapAction);
        }

        // Undoes the performed renames in reverse order
        public boolean canRollback() {
            for (SwapAction action : getActions()) {
                boolean succeeded = action.renameBack();
                if (!succeeded) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Deletes whatever files sit at both paths of each recorded action after the partial
         * reversal.
         */
        public void rollback() {
            for (SwapAction action : getActions()) {
                action.deleteBoth();
            }
        }
    }
}
