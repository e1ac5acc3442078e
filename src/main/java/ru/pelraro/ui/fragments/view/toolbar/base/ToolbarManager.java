/*
 * Base for toolbar managers. It holds the activity weakly and the configuration strongly, and it
 * declares the styling, menu and panel callbacks that each implementation fills in. applyFont and
 * applyTitleAppearance are shared helpers for callers and subclasses. Subclasses in this package
 * read the configuration field directly.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import java.lang.ref.WeakReference;

import ru.pelraro.uikit.utils.TypeFaceUtil;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;

public abstract class ToolbarManager {
    /**
     * Weak so the manager never keeps the activity reachable; getActivity returns null once the
     * activity has been collected.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Package-private and final; subclasses in this package read it directly instead of calling
     * getConfiguration.
     */
    final ToolbarConfiguration configuration;

    public ToolbarManager(@NonNull Activity activity, ToolbarConfiguration configuration) {
        this.activityRef = new WeakReference<>(activity);
        this.configuration = configuration;
    }

    public abstract void applyStyle();

    public abstract void applyNavigationBarColor(Activity activity);

    public abstract void inflateMenu(Menu menu, MenuInflater menuInflater);

    public abstract void onViewStateChanged(@NonNull View panelView, int slideOffset);

    public abstract void onViewAttached(View panelView);

    public abstract void onViewDetached(View panelView);

    public abstract int getSearchActionLeft();

    public void applyFont(Context context, ToolbarWithTitleView title, Fonts fonts) {
        // The path is "fonts/" followed by the file name FontTextView gives for the font, and the
        // resulting typeface is passed to the title view.
        Typeface typeface = TypeFaceUtil.getTypeface(context, "fonts/" + FontTextView.getFontFileName(fonts));
        title.setTypeface(typeface);
    }

    public abstract void applyTopPadding();

    public abstract void applyEndMargin(@Nullable View view);

    public void applyTitleAppearance(Context context, Toolbar toolbar, @StyleRes int id) {
        // Sets the title text style from a style resource; LeelooToolbarManager passes its toolbar
        // font style here.
        toolbar.setTitleTextAppearance(context, id);
    }

    @NonNull
    public ToolbarConfiguration getConfiguration() {
        return configuration;
    }

    @Nullable
    protected Activity getActivity() {
        return activityRef.get();
    }

}
