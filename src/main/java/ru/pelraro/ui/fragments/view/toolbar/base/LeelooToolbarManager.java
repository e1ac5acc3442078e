/*
 * Applies the configuration's sizes and colors to an appcompat Toolbar and to the activity's
 * status and navigation bars. The activity and the toolbar are both held through weak references,
 * so the manager never keeps them reachable. Once either one has been collected, each method that
 * needs it logs a warning and returns without doing anything. applyStyle is the main entry point.
 * It sets the height, title color and background, then the status bar color, the navigation bar
 * color and the title text appearance, in that order. The menu and panel callbacks do nothing.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.StatusBarUtils;

@LogConfig(logLevel = Level.V, logTag = "LeelooToolbarManager")
public class LeelooToolbarManager extends ToolbarManager {

    private static final Log log = Log.getLog(LeelooToolbarManager.class);
    /**
     * Weak so this manager never keeps the toolbar reachable; every use reads it with get() and
     * must handle null.
     */
    private final WeakReference<Toolbar> toolbarRef;

    public LeelooToolbarManager(@NonNull Activity activity, ToolbarConfiguration configuration, Toolbar toolbar) {
        super(activity, configuration);
        toolbarRef = new WeakReference<>(toolbar);
    }

    @Override
    public void applyStyle() {
        final Activity activity = getActivity();
        if (activity == null) {
            log.w("Activity is null Object");
            return;
        }
        final Toolbar toolbar = toolbarRef.get();
        if (toolbar == null) {
            log.w("Toolbar is null Object");
            return;
        }
        // The layout params are read, changed and set back so that the toolbar is laid out again
        // with the new height; only the height changes, and the width keeps its current value.
        final ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = configuration.getHeight();
        toolbar.setLayoutParams(layoutParams);
        toolbar.setTitleTextColor(configuration.getTitleColor());
        toolbar.setBackgroundColor(configuration.getBackgroundColor());
        // The window bars are colored after the toolbar itself; the navigation bar step has an
        // effect only on API 26 and up (see NavigationBarUtils).
        StatusBarUtils.applyStatusBarColor(activity, configuration.getStatusBarColor());
        applyNavigationBarColor(activity);
        applyTitleAppearance(activity, toolbar, R.style.ToolbarFontTextAppearance);
    }

    @Override
    public void applyNavigationBarColor(Activity activity) {
        NavigationBarUtils.setNavigationBarColor(activity, configuration.getNavigationBarColor());
    }

    @Override
    public void applyTopPadding() {
        final Toolbar toolbar = toolbarRef.get();
        if (toolbar == null) {
            log.w("Toolbar  is null Object");
            return;
        }
        // The left, right and bottom padding are overwritten with zero rather than kept.
        toolbar.setPadding(0, configuration.getTopPadding(), 0, 0);
    }

    @Override
    public void applyEndMargin(@Nullable View view) {
        if (view != null) {
            // The cast requires the view's layout params to be Toolbar.LayoutParams, so the view
            // must be a child of a Toolbar; any other type throws ClassCastException. A null view
            // is simply ignored.
            final Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) view.getLayoutParams();
            final int margin = configuration.getEndMargin();
            // Only the right margin is replaced: with old margins (8, 4, 0, 4) and a configured
            // margin of 16, the result is (8, 4, 16, 4).
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, margin, layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    public void onViewStateChanged(@NonNull View panelView, int slideOffset) {

    }

    @Override
    public void onViewAttached(View panelView) {
    }

    @Override
    public void onViewDetached(View panelView) {
    }

    @Override
    public int getSearchActionLeft() {
        // -1 is returned: this manager does not report the search action position.
        return -1;
    }
}
