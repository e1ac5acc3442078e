/*
 * Drives the non-Leeloo toolbar through the ToolbarManager hooks. Menu inflation always adds
 * R.menu.mails, and getSearchActionLeft finds the search action's on-screen left edge. Every other
 * override leaves the views untouched.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Manager for the non-Leeloo toolbar. Most hooks do nothing, and only menu inflation and
 * getSearchActionLeft have behaviour.
 */
@LogConfig(logLevel = Level.V, logTag = "BaseToolbarManager")
public class BaseToolbarManager extends ToolbarManager {

    private static final Log log = Log.getLog(BaseToolbarManager.class);

    public BaseToolbarManager(@NonNull Activity activity, ToolbarConfiguration configuration) {
        super(activity, configuration);
    }

    @Override
    public void onViewStateChanged(@NonNull View newSpinnerView, int maxWidth) {
        // No op
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // The menu comes from a fixed resource, not from the configuration's menu getters.
        inflater.inflate(R.menu.mails, menu);
    }

    @Override
    public void applyStyle() {
        // No op
    }

    @Override
    public void onViewAttached(View view) {
        // No op
    }

    @Override
    public void applyNavigationBarColor(Activity activity) {
        // No op
    }

    @Override
    public void applyTopPadding() {
        // No op
    }

    @Override
    public void onViewDetached(View view) {
        // No op
    }

    /**
     * Returns -1 when the activity is gone or the toolbar has no search action view, so callers
     * must treat a negative result as unknown.
     */
    @Override
    public int getSearchActionLeft() {
        Activity activity = getActivity();
        if (activity == null) {
            log.w("Activity is null Object");
            return -1;
        }

        View toolbarView = activity.findViewById(R.id.toolbar);
        View searchView = toolbarView.findViewById(R.id.toolbar_action_search);
        if (searchView == null) {
            log.w("Search view is null Object");
            return -1;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect fills the rect with the visible part of the view in root-view
        // coordinates, so rect.left is the x position of the search icon's visible left edge.
        searchView.getGlobalVisibleRect(rect);
        return rect.left;
    }

    @Override
    public void applyEndMargin(View img2) {
        // No op
    }
}
