/*
 * Base class for effects that show or hide an activity's toolbar and system bars. Instances come
 * from the static factory methods, which always build the post-KitKat set. Callers must attach an
 * activity and a ToolbarController before show, hide or detach. Those final methods check this and
 * then run the matching hook that subclasses override. Subclasses post delayed work on a lazily
 * created Handler and report completion through notifyApplied to an optional AppliedListener.
 */
package ru.pelraro.utils.immerse;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ImmerseEffect implements Parcelable {
    private static final EffectFactory factory;
    static {
        factory = new PostKitKatEffectFactory();
    }

    public static ImmerseEffect createFullEffect() {
        return factory.createFullEffect();
    }

    public static ImmerseEffect createHideActionBarEffect() {
        return factory.createHideActionBarEffect();
    }

    public static ImmerseEffect createAlwaysShownEffect() {
        return factory.createAlwaysShownEffect();
    }

    /**
     * These references are not parceled, so an effect restored from a Parcel must be attached
     * again before use.
     */
    private ToolbarController toolbarController;
    private Activity activity;
    private AppliedListener appliedListener;
    /**
     * Created on the first postDelayedAction, so effects that never post hold none.
     */
    @Nullable
    private Handler handler;

    public void setAppliedListener(AppliedListener appliedListener) {
        this.appliedListener = appliedListener;
    }

    public void onAttach(){}

    public final void attach(@NonNull Activity activity, @NonNull ToolbarController toolbarController) {
        this.activity = activity;
        this.toolbarController = toolbarController;
        // Throws IllegalStateException if either argument was null, before onAttach can use them.
        checkAttached();
        onAttach();
    }

    public void applyToActivity(@NonNull Activity activity) {}

    public void onShow(boolean animate) {
    }

    public void onHide(boolean animate) {
    }

    public abstract boolean isShown();

    public void onDetach() {
    }

    /**
     * Requires attachment. onDetach runs first, then any delayed actions still posted are removed
     * so none fire afterwards.
     */
    public final void detach() {
        checkAttached();
        onDetach();
        cancelPendingCallbacks();
    }

    public void cancelPendingCallbacks() {
        if(handler != null) {
            // A null token removes every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void onResume() {
    }

    /**
     * Decides the direction from isShown and always animates.
     */
    public void toggle() {
        if (isShown()) {
            hide(true);
        } else {
            show(true);
        }
    }

    public interface AppliedListener {
        void onApplied();
    }

    public void refreshLayout(View view) {
        // Setting the view's own layout params again makes it request a new layout. The cast
        // throws ClassCastException if the params are not margin params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        view.setLayoutParams(layoutParams);
        view.invalidate();
    }

    public final void show(boolean animate) {
        checkAttached();
        onShow(animate);
    }

    public final void hide(boolean animate) {
        checkAttached();
        onHide(animate);
    }

    protected void notifyApplied() {
        if (appliedListener != null) {
            appliedListener.onApplied();
        }
    }

    private void checkAttached() {
        if(!isAttached()) {
            throw new IllegalStateException();
        }
    }

    public boolean isAttached() {
        return activity != null && toolbarController != null;
    }

    protected void postDelayedAction(Runnable action, int delayMillis) {
        if(handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first post must
            // come from a thread that has one.
            handler = new Handler();
        }
        handler.postDelayed(action, delayMillis);
    }

    /**
     * Inner, not static, so it calls notifyApplied on the effect that posted it.
     */
    protected class NotifyAppliedAction implements Runnable {
        @Override
        public void run() {
            notifyApplied();
        }
    }

    @NonNull
    protected Activity getActivity() {
        return activity;
    }

    @NonNull
    protected ToolbarController getToolbarController() {
        return toolbarController;
    }

    protected View getDecorView() {
        return getActivity().getWindow().getDecorView();
    }

    private static class PostKitKatEffectFactory implements EffectFactory {

        @Override
        public ImmerseEffect createFullEffect() {
                return new KitKatFullImmerseEffect();
        }

        @Override
        public ImmerseEffect createHideActionBarEffect() {
            return new HideActionBarEffect();
        }

        @Override
        public ImmerseEffect createAlwaysShownEffect() {
                return new KitKatAlwaysShownUiEffect();
        }
    }

    private interface EffectFactory {
        ImmerseEffect createFullEffect();

        ImmerseEffect createHideActionBarEffect();

        ImmerseEffect createAlwaysShownEffect();
    }
}
