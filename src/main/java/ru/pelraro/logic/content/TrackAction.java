/*
 * Immutable pair of a tracked model and the action type performed on it, with getters only.
 */
package ru.pelraro.logic.content;

import ru.pelraro.ui.fragments.adapter.ActionType;

public class TrackAction {
    private final TrackModel model;
    private final ActionType actionType;

    public TrackAction(TrackModel model, ActionType actionType) {
        this.model = model;
        this.actionType = actionType;
    }

    public TrackModel getModel() {
        return model;
    }

    public ActionType getActionType() {
        return actionType;
    }
}
