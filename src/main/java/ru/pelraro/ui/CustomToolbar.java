/*
 * A Toolbar that keeps references to the child views the base Toolbar creates on demand: the title
 * TextView, the navigation button and the overflow view. These references let the toolbar style
 * those views and hand them out. Setters that may make the base class add a child first raise a
 * matching "updating" flag. addView then passes every new child to captureChildView, which stores
 * it in the first flagged slot that is still empty. Each slot is filled at most once, and the
 * title setters below do nothing until a setTitle call has produced a title view.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.my.mail.R;

import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarWithTitleView;
import ru.pelraro.utils.CastUtils;

public class CustomToolbar extends Toolbar implements ToolbarWithTitleView {

    /**
     * Static and shared by all instances; each instance copies it into ellipsize, and that copy
     * can be overridden through getEllipsize.
     */
    private static TextUtils.TruncateAt defaultEllipsize = TextUtils.TruncateAt.MIDDLE;
    /**
     * Has no initializer, so a value set while the superclass constructor runs (through
     * styleNavigationIcon) is kept; the constructor only creates one if it is still null.
     */
    protected ToolbarConfiguration configuration;
    protected @Nullable ToolbarManager toolbarManager;
    /**
     * Field initializers run only after super() returns, so getEllipsize() yields null if it is
     * reached from inside the superclass constructor.
     */
    protected TextUtils.TruncateAt ellipsize = defaultEllipsize;

    /**
     * Each *Updating flag means a base-class call is in progress that may add a child; the
     * matching *Attached flag limits capture to one view per slot.
     */
    private boolean titleUpdating;
    private boolean titleAttached;
    private TextView titleView;
    private boolean navigationUpdating;
    private boolean navigationIconAttached;
    private View navigationView;
    private boolean menuUpdating;
    private boolean overflowViewAttached;
    private View overflowView;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(configuration == null){
            configuration = createConfiguration();
        }
    }

    /**
     * The title is checked first, then navigation, then menu, so if several flags are up the title
     * slot wins. A child added while no flag is set, or whose slot is already filled, goes to
     * super.addView untouched.
     */
    protected void captureChildView(View child){
        if(titleUpdating && !titleAttached){
            titleView = CastUtils.cast(child, TextView.class);
            configureTitleView();
            titleAttached = true;
            titleUpdating = false;
        }else if(navigationUpdating && ! navigationIconAttached){
            navigationView = child;
            // The cast requires the child added during a navigation call to be an ImageView; any
            // other type throws ClassCastException here.
            styleNavigationIcon((ImageView) navigationView);
            navigationIconAttached = true;
            navigationUpdating = false;
        } else if(menuUpdating && ! overflowViewAttached){
            overflowView = child;
            overflowViewAttached = true;
            // The menu flag is cleared only here or in getMenu, because inflateMenu and
            // setOverflowIcon leave it set. If those calls add no child, the next unflagged child
            // is still taken as the overflow view.
            menuUpdating = false;
        }
    }

    /**
     * This runs once, when the title view is captured, so every later title text is shown on a
     * single line with the instance's ellipsize mode.
     */
    protected void configureTitleView(){
        setTitleEllipsize(getEllipsize());
        setTitleMaxLines(1);
    }

    /**
     * configuration may still be null when this is reached from the superclass constructor, before
     * the constructor body has created it. The icon is pinned to the start and gets left padding
     * only.
     */
    protected void styleNavigationIcon(ImageView view) {
        if(configuration == null){
            configuration = createConfiguration();
        }
        view.setMinimumWidth(configuration.getNavigationButtonMinWidth());
        view.setScaleType(ImageView.ScaleType.FIT_START);
        view.setPadding(getResources().getDimensionPixelSize(R.dimen.burger_left_padding), 0, 0, 0);
    }

    protected TextUtils.TruncateAt getEllipsize(){
        return ellipsize;
    }

    /**
     * Only this two-argument overload is intercepted; children added through other addView
     * overloads bypass capture.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        captureChildView(child);
        super.addView(child, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The flag is up only for the duration of the call, so only a title view added
        // synchronously inside super.setTitle is captured.
        titleUpdating = true;
        super.setTitle(title);
        titleUpdating = false;
    }

    @Override
    public void inflateMenu(int resId) {
        // Not reset afterwards; captureChildView or getMenu clears it.
        menuUpdating = true;
        super.inflateMenu(resId);
    }

    @Override
    public void setNavigationContentDescription(int resId) {
        navigationUpdating = true;
        super.setNavigationContentDescription(resId);
        navigationUpdating = false;
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        navigationUpdating = true;
        super.setNavigationIcon(icon);
        navigationUpdating = false;
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        navigationUpdating = true;
        super.setNavigationOnClickListener(listener);
        navigationUpdating = false;
    }

    @Override
    public void setOverflowIcon(@Nullable Drawable icon) {
        menuUpdating = true;
        super.setOverflowIcon(icon);
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    /**
     * The base class may build its menu view on first access, so the flag brackets the call and
     * the flag is cleared even when no child was added.
     */
    @Override
    public Menu getMenu() {
        menuUpdating = true;
        Menu menu = super.getMenu();
        menuUpdating = false;
        return menu;
    }

    @Override
    public void setContentMargins(int left, int top, int right, int bottom) {
        // Applied as padding on the title view, not as layout margins; nothing happens before the
        // title view exists.
        if(titleView != null) {
            titleView.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setTitleVisible(boolean isVisible) {
        if(titleView != null){
            // Only the title's font padding is toggled; the view's visibility stays as it is.
            titleView.setIncludeFontPadding(isVisible);
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        if(titleView != null){
            titleView.setTypeface(typeface);
        }
    }

    public void setTitleEllipsize(TextUtils.TruncateAt ellipsize){
        if(titleView != null){
            titleView.setEllipsize(ellipsize);
        }
    }

    public void setTitleMaxLines(int maxLines){
        if(titleView != null){
            titleView.setMaxLines(maxLines);
        }
    }

    @Override
    public void setIconColor(int color) {
        // The icon colors are split: setIconColor tints the overflow icon, and setTintColor below
        // tints the navigation icon. A missing icon is skipped.
        Drawable overflowIcon = getOverflowIcon();
        if(overflowIcon != null){
            overflowIcon.setTint(color);
        }
    }

    @Override
    public void setTintColor(int color) {
        Drawable navigationIcon = getNavigationIcon();
        if(navigationIcon != null){
            navigationIcon.setTint(color);
        }
    }

    public void setToolbarManager(ToolbarManager toolbarManager) {
        this.toolbarManager = toolbarManager;
    }

    /**
     * Only a ColorDrawable background is changed, and only its alpha byte is replaced, with the
     * RGB kept. Example: alpha 0.5 gives a = 127 = 0x7F, so 0xFF2196F3 becomes 0x7F2196F3. alpha
     * is expected between 0 and 1.
     */
    public void setBackgroundAlpha(float alpha){
        Drawable background = getBackground();
        if(background instanceof ColorDrawable){
            @IntRange(from = 0x00, to = 0xFF) int a = (int) (alpha * 255f);
            int color = ((ColorDrawable) background).getColor();
            setBackgroundColor((a << 24) | (color & 0x00FFFFFF));
        }
    }

    public void setTitleAlpha(float alpha) {
        if (titleView != null) {
            titleView.setAlpha(alpha);
        }
    }

    public TextView getTitleView(){
        return titleView;
    }

    public View getNavigationView(){
        return navigationView;
    }

    /**
     * Requires the navigation view to have been captured first; otherwise navigationView is null
     * and this throws.
     */
    public void setNavigationActivated(boolean enable) {
        navigationView.setActivated(enable);
    }

    public View getOverflowView(){
        return overflowView;
    }

    /**
     * Package-private, and builds a new configuration from the view's context on every call.
     */
    ToolbarConfiguration createConfiguration(){
        return new ConfigToolbarConfigurationCreator(getContext()).createToolbarConfiguration();
    }
}
