/*
 * Wraps whatever content is set in a full-window CoordinatorLayout that holds a click-catching
 * backdrop and a FrameLayout sheet driven by the behaviour from getBehavior. All three
 * setContentView overloads go through wrapInBottomSheet. The backdrop cancels the dialog only
 * while it is cancelable and showing. onStart expands a sheet that was left hidden, so a dialog
 * shown again is visible.
 */
package ru.pelraro.ui.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Dialog that shows its content as a bottom sheet driven by a {@link CustomBottomSheetBehavior}:
 * the sheet opens expanded, a tap outside it cancels the dialog, and the owner listens to the
 * behaviour for the sheet being swiped away.
 */
public class CustomBottomSheetDialog extends AppCompatDialog {

    private CustomBottomSheetBehavior<FrameLayout> behavior;
    /**
     * Mirrors the value given to setCancelable, because the backdrop's click listener has to read
     * it.
     */
    private boolean cancelable = true;

    public CustomBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        // Requested in the constructor because window features must be requested before any
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // The window fills the screen, so the backdrop covers everything outside the sheet and
            // the coordinator lays the sheet out against the full height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Inflated with no parent, so the layout root's own layout attributes are not applied; the
        // sheet holds the root instead.
        super.setContentView(wrapInBottomSheet(getLayoutInflater().inflate(layoutResId, null)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInBottomSheet(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The given params are not passed on; the content goes into the sheet the same way as in
        // the other overloads.
        super.setContentView(wrapInBottomSheet(view));
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check covers a dialog started before any content was set, when there is no
        // behaviour yet.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The behaviour of the sheet; there is one once the content is set.
     */
    public CustomBottomSheetBehavior<FrameLayout> getBehavior() {
        // Created lazily, so a caller can add callbacks before the content exists;
        // wrapInBottomSheet then attaches this same instance.
        if (behavior == null) {
            behavior = new CustomBottomSheetBehavior<>();
        }
        return behavior;
    }

    private View wrapInBottomSheet(View content) {
        Context context = getContext();
        CoordinatorLayout coordinator = new CoordinatorLayout(context);

        // Added before the sheet, so the sheet is drawn above it.
        View touchOutside = new View(context);
        touchOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable && isShowing()) {
                    cancel();
                }
            }
        });
        coordinator.addView(touchOutside, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout sheet = new FrameLayout(context);
        sheet.addView(content);
        // The width fills the coordinator and the height follows the content; the behaviour set
        // here moves the sheet inside the coordinator.
        CoordinatorLayout.LayoutParams sheetParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        sheetParams.setBehavior(getBehavior());
        coordinator.addView(sheet, sheetParams);
        return coordinator;
    }
}
