/*
 * Applies the Leeloo design to an AppCompat toolbar, taking every size, color and icon from the
 * given ToolbarConfiguration. The toolbar is held only weakly, so applyStyle and applyTopPadding
 * first check that it is still there and log and return if not. The other hooks work on views
 * passed in by the caller: they squeeze the spinner to a maximum width, set margins and a divider
 * on attached and detached views, and set the spinner's right margin. No menu is inflated, and
 * getSearchActionLeft always answers -1.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.StatusBarUtils;

@LogConfig(logLevel = Level.V, logTag = "LeelooSupportToolbarManager")
public class LeelooSupportToolbarManager extends ToolbarManager {

    private static final Log log = Log.getLog(LeelooSupportToolbarManager.class);
    /**
     * Weak, so this manager does not keep the toolbar alive after its view hierarchy is released.
     * Every get() must therefore handle null.
     */
    private final WeakReference<ToolbarWithTitleView> toolbarRef;

    public LeelooSupportToolbarManager(@NonNull Activity activity, ToolbarConfiguration configuration, ToolbarWithTitleView toolbarWithTitleView) {
        super(activity, configuration);
        toolbarRef = new WeakReference<>(toolbarWithTitleView);
    }

    @Override
    public void applyStyle() {
        Activity activity = getActivity();
        if (activity == null) {
            log.w("Activity is null Object");
            return;
        }

        ToolbarWithTitleView toolbarWithTitleView = toolbarRef.get();
        if (toolbarWithTitleView == null) {
            log.w("Toolbar with title is null Object");
            return;
        }

        // The title view must also be a Toolbar, since height, colors and the overflow icon are
        // set through Toolbar methods.
        Toolbar self = CastUtils.cast(toolbarWithTitleView, Toolbar.class);
        ViewGroup.LayoutParams layoutParams = self.getLayoutParams();
        // The params object is changed in place and then set again, so the new height triggers a
        // new layout.
        layoutParams.height = configuration.getHeight();
        self.setLayoutParams(layoutParams);
        self.setTitleTextColor(configuration.getTitleColor());
        self.setBackgroundColor(configuration.getBackgroundColor());
        // Status and navigation bar colors go to the activity's window, not the toolbar. The
        // navigation bar color goes through this class's own overridable hook.
        StatusBarUtils.applyStatusBarColor(activity, configuration.getStatusBarColor());
        applyNavigationBarColor(activity);
        applyFont(activity.getApplicationContext(), toolbarWithTitleView, Fonts.ROBOTO_REGULAR_TTF);
        // AppCompatResources loads the icon, so vector drawables also work on older platform
        // versions.
        self.setOverflowIcon(AppCompatResources.getDrawable(activity, configuration.getOverflowIcon()));
    }

    /**
     * Unlike BaseToolbarManager, no menu is added, so the menu stays as the caller built it.
     */
    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // No op
    }

    @Override
    public void applyNavigationBarColor(Activity activity) {
        NavigationBarUtils.setNavigationBarColor(activity, configuration.getNavigationBarColor());
    }

    @Override
    public void applyTopPadding() {
        ToolbarWithTitleView toolbarWithTitleView = toolbarRef.get();
        if (toolbarWithTitleView == null) {
            log.w("Toolbar with title is null Object");
            return;
        }

        Toolbar self = CastUtils.cast(toolbarWithTitleView, Toolbar.class);
        // The same top padding is applied to the toolbar's own padding and to its content margins,
        // and the title view's title is hidden.
        self.setPadding(0, configuration.getTopPadding(), 0, 0);
        toolbarWithTitleView.setTitleVisible(false);
        toolbarWithTitleView.setContentMargins(0, configuration.getTopPadding(), 0, 0);
    }

    @Override
    public void onViewStateChanged(@NonNull View newSpinnerView, int maxWidth) {
        int width = newSpinnerView.getMeasuredWidth();
        // Nothing is done when there is no limit (maxWidth 0 or less) or the view already fits.
        // The view must be measured before this call; an unmeasured view has width 0 and returns
        // here.
        if (maxWidth <= 0 || width <= maxWidth) {
            return;
        }

        View spinner = newSpinnerView.findViewById(R.id.spinner);
        View spinnerIcon = newSpinnerView.findViewById(R.id.spinner_icon);

        // Both children are needed; a layout without either is left as measured.
        if (spinner == null || spinnerIcon == null) {
            return;
        }

        int iconWidth = spinnerIcon.getMeasuredWidth();

        int spinnerLeft = spinner.getLeft();
        int spinnerTop = spinner.getTop();
        // The spinner keeps its left edge and shrinks so that it and the icon together span
        // maxWidth. For example, with left 16, maxWidth 200 and icon width 24, the right edge is
        // 192, giving a width of 176.
        int spinnerRight = spinnerLeft + maxWidth - iconWidth;
        int spinnerBottom = spinner.getBottom();

        // Measured with EXACTLY specs and laid out directly, keeping the spinner's top and bottom.
        // This sets the new size without waiting for a layout pass.
        spinner.measure(View.MeasureSpec.makeMeasureSpec(spinnerRight - spinnerLeft, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(spinnerBottom - spinnerTop, View.MeasureSpec.EXACTLY));
        spinner.layout(spinnerLeft, spinnerTop, spinnerRight, spinnerBottom);

        int spinnerIconTop = spinnerIcon.getTop();
        // The icon starts where the shrunk spinner now ends and keeps its own width; in the
        // example above it spans 192 to 216.
        int spinnerIconLeft = spinnerRight;
        int spinnerIconRight = spinnerIconLeft + iconWidth;
        int spinnerIconBottom = spinnerIcon.getBottom();

        spinnerIcon.measure(View.MeasureSpec.makeMeasureSpec(spinnerIconRight - spinnerIconLeft, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(spinnerIconBottom - spinnerIconTop, View.MeasureSpec.EXACTLY));
        spinnerIcon.layout(spinnerIconLeft, spinnerIconTop, spinnerIconRight, spinnerIconBottom);
    }

    @Override
    public void onViewAttached(View view) {
        // The view's parent must be a LinearLayout for this cast. Only the left margin changes,
        // set to the configuration's subtitle margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(getConfiguration().getSubtitleMargin(), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onViewDetached(View view) {
        // The view must contain both dividers, and toolbar_layout_divider must sit in a
        // RelativeLayout. The tabs divider is hidden, and the toolbar divider takes the configured
        // height and background.
        View mailsTabsContainerDivider = view.findViewById(R.id.tabs_container_divider);
        mailsTabsContainerDivider.setVisibility(View.GONE);
        View toolbarLayoutDivider = view.findViewById(R.id.toolbar_layout_divider);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbarLayoutDivider.getLayoutParams();
        lp.height = getConfiguration().getDividerHeight();
        toolbarLayoutDivider.setLayoutParams(lp);
        int drawableResId = getConfiguration().getDividerBackground();
        // The background needs a context to resolve the resource; without an activity only the
        // height changes.
        if (getActivity() != null) {
            toolbarLayoutDivider.setBackground(ContextCompat.getDrawable(getActivity(), drawableResId));
        }
    }


    @Override
    public int getSearchActionLeft() {
        // Always -1, the same value BaseToolbarManager returns when it cannot locate the search
        // action.
        return -1;
    }

    @Override
    public void applyEndMargin(@Nullable View spinnerView) {
        // A null spinner is skipped. Otherwise the spinner must be a direct Toolbar child, and
        // only its right margin is replaced with the configured end margin.
        if (spinnerView != null) {
            Toolbar.LayoutParams lp = (Toolbar.LayoutParams) spinnerView.getLayoutParams();
            int endMargin = configuration.getEndMargin();
            lp.setMargins(lp.leftMargin, lp.topMargin, endMargin, lp.bottomMargin);
            spinnerView.setLayoutParams(lp);
        }
    }
}
