package ru.pelraro.logic.content;

import android.view.View;

import java.util.List;

public interface InteractedMyTargetAd extends MyTargetAd {

    /**
     * Receives a view and a list of further views for interaction tracking.
     */
    void registerView(View view, List<View> views);
}
