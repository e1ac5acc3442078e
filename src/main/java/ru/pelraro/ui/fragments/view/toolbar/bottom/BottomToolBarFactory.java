/*
 * Creates the bottom toolbar for the activity given to the constructor. With the design feature
 * flag enabled, it builds a BottomAppBarView from the given lifecycle, access state, listeners and
 * error delegate. Otherwise it returns a StubBottomToolBar that ignores every call. The flag is
 * read again on each call.
 */
package ru.pelraro.ui.fragments.view.toolbar.bottom;

import android.app.Activity;
import android.content.Context;

import ru.pelraro.accessevent.AccessProcessorState;
import ru.pelraro.accessevent.Lifecycle;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.BottomAppBarView;
import ru.pelraro.ui.FadeListener;

public class BottomToolBarFactory {
    private final Activity activity;

    public BottomToolBarFactory(Activity activity) {
        this.activity = activity;
    }

    public BottomToolBar createBottomToolBar(
            Lifecycle lifecycle,
            AccessProcessorState accessProcessorState,
            AccountSelectionListener accountSelectionListener,
            FadeListener fadeListener,
            AccessibilityErrorDelegate accessibilityErrorDelegate
    ) {
        // In the stub case every argument is ignored, so callers pass the same arguments whatever
        // the flag's value.
        return isLeelooEnabled()
                ? new BottomAppBarView(
                        activity,
                        lifecycle,
                        accessProcessorState,
                        accountSelectionListener,
                        fadeListener,
                        accessibilityErrorDelegate
                )
                : new StubBottomToolBar();
    }

    private boolean isLeelooEnabled() {
        // The activity serves as the context for both the data manager lookup and the flag check.
        return CommonDataManager.getInstance(activity).isFeatureEnabled(MailFeature.leelooDesignFeature, activity);
    }

}
