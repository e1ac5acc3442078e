/*
 * Supplies the undo listener for undo actions in the single-message view. Its logger sends a
 * "MessageUndo_Action" analytics event with the action name when the undo runs.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.cmd.UndoPreparedListener;

public class UndoListenerMailViewFabric extends UndoListenerBaseFabric {
    @Override
    protected UndoPreparedListener getUndoLoggerListener(String actionName) {
        return new UndoMailViewLogger(actionName);
    }

    private static class UndoMailViewLogger extends UndoAnalyticLogAction {
        public UndoMailViewLogger(String action) {
            super(action);
        }

        @Override
        @Analytics
        public void onUndoRun(@NonNull Context context) {
            // String.valueOf turns a null action into the text "null" instead of failing. A
            // DummyContext skips the logging entirely.
            final Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf(getAction()));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("MessageUndo_Action", params);
            }
        }
    }
}
