/*
 * Shows and hides one snack bar view inside a container. Each show inflates a fresh layout through
 * SnackBarDelegate, adds it to the container and animates it in, fading in the text and a visible
 * action button. Hiding runs the reverse animation, then removes the view and reports onDismissed
 * to the callback. Shown means the layout currently has a parent. show binds SnackbarParams once
 * the view exists and restarts an optional auto-hide timer posted on the main looper.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.view.BaseMailSnackBarLayout;
import ru.pelraro.ui.fragments.view.SnackBarDelegate;

public class BaseSnackBarUpdater {

    /**
     * May be null; it is passed as is to SnackBarDelegate.createLayoutParams, both at creation and
     * whenever it changes.
     */
    @IdRes
    private Integer snackBarId;
    private final ViewGroup container;
    private BaseMailSnackBarLayout snackBarLayout;
    private final LayoutInflater inflater;
    protected Context context;
    private SnackBarDelegate delegate;
    /**
     * Starts as a do-nothing callback, so shown and dismissed notifications have a target before
     * any params are bound.
     */
    private SnackbarHolder.SnackbarCallback callback = SnackbarParams.DoNothingSnackbarCallback.getInstance();
    /**
     * Bound to the main looper, so the auto-hide task runs on the UI thread whichever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideIfShown();
        }
    };
    /**
     * Set while a hide animation runs so repeated hide requests do not start a second one. It is
     * cleared when that animation ends.
     */
    private boolean hiding;

    BaseSnackBarUpdater(ViewGroup container, LayoutInflater inflater, Context context) {
        // Keeps only the application context; the delegate is built from it.
        this.context = context.getApplicationContext();
        this.container = container;
        this.inflater = inflater;
        delegate = new SnackBarDelegate(getContext());
        snackBarId = null;
    }

    BaseSnackBarUpdater(ViewGroup container, LayoutInflater inflater, Context context,  @IdRes int snackBarId) {
        this.context = context.getApplicationContext();
        this.container = container;
        this.inflater = inflater;
        delegate = new SnackBarDelegate(getContext());
        this.snackBarId = snackBarId;
    }

    public Context getContext() {
        return context;
    }

    private void createSnackBar() {
        // Inflated without attaching to the container; showSnackBar adds it. It stays INVISIBLE
        // until the show animation starts.
        snackBarLayout = (BaseMailSnackBarLayout) inflater.inflate(delegate.getLayoutRes(), container, false);
        snackBarLayout.setOutlineProvider(null);
        snackBarLayout.setVisibility(View.INVISIBLE);
        snackBarLayout.setLayoutParams(delegate.createLayoutParams(snackBarId, container));
        getTextView().setVisibility(View.VISIBLE);
    }

    public void setSnackBarId(Integer snackBarId){
        this.snackBarId = snackBarId;
        if (snackBarLayout != null) {
            snackBarLayout.setLayoutParams(delegate.createLayoutParams(this.snackBarId, container));
        }
    }

    /**
     * Works only after a first show has created the layout. Before that, snackBarLayout is null
     * and the lookup throws NullPointerException.
     */
    public TextView getTextView() {
        return (TextView) snackBarLayout.findViewById(R.id.snackbar_text);
    }

    public Button getActionButton() {
        return (Button) snackBarLayout.findViewById(R.id.snackbar_action);
    }

    private BaseMailSnackBarLayout getSnackBarLayout() {
        return snackBarLayout;
    }

    public void setCallback(SnackbarHolder.SnackbarCallback callback) {
        this.callback = callback;
    }

    public void hideIfShown() {
        final boolean shown = isShown();
        if (shown) {
            hideSnackBar();
        }
    }

    /**
     * Unlike dismiss, this path calls onHidden and so notifies the callback's onDismissed.
     */
    public void removeIfShown() {
        final boolean shown = isShown();
        if (shown) {
            container.removeView(snackBarLayout);
            onHidden();
        }
    }

    public void onShown() {
    }

    public void onHidden() {
        callback.onDismissed();
    }

    private void showSnackBar() {
        createSnackBar();
        container.addView(snackBarLayout);
        // Offsets the view down by its current height before the delegate's show animation runs.
        ViewCompat.setTranslationY(snackBarLayout, snackBarLayout.getHeight());
        delegate.animateShow(snackBarLayout,  new ViewPropertyAnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(View view) {
                snackBarLayout.setVisibility(View.VISIBLE);
                // Text and action fade in after a 70 ms delay over 180 ms.
                showAnimation(70, 180);
            }
            @Override
            public void onAnimationEnd(View view) {
                callback.onShown();
            }
        });
    }

    /**
     * When the hide animation ends, removeIfShown detaches the view and reports onDismissed.
     */
    private void hideSnackBar() {
        if (!hiding) {
            hiding = true;
            delegate.animateHide(snackBarLayout, new ViewPropertyAnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(View view) {
                    hideAnimation(0, 180);
                }
                @Override
                public void onAnimationEnd(View view) {
                    hiding = false;
                    removeIfShown();
                }
            });
        }
    }

    /**
     * Removes the view and cancels a pending auto-hide without calling onHidden, so the callback
     * gets no onDismissed.
     */
    public void dismiss() {
        if(container!=null){
            container.removeView(snackBarLayout);
        }
        cancelHide();
    }

    public void showIfHidden() {
        final boolean shown = isShown();
        if (!shown) {
            showSnackBar();// show snack bar
        }
    }

    public boolean isShown() {
        return snackBarLayout != null && snackBarLayout.getParent() != null;
    }

    protected void scheduleHide(int duration) {
        handler.postDelayed(hideTask, duration);
    }

    protected void cancelHide() {
        handler.removeCallbacks(hideTask);
    }

    protected void showAnimation(int offset, int duration) {
        ViewCompat.setAlpha(getTextView(), 0);
        ViewCompat.animate(getTextView()).alpha(1).setDuration(duration).setStartDelay(offset).start();
        if (getActionButton().getVisibility() == View.VISIBLE) {
            ViewCompat.setAlpha(getActionButton(), 0);
            ViewCompat.animate(getActionButton()).alpha(1).setDuration(duration).setStartDelay(offset).start();
        }
    }

    protected void hideAnimation(int offset, int duration) {
        ViewCompat.setAlpha(getTextView(), 1);
        ViewCompat.animate(getTextView()).alpha(0).setDuration(duration).setStartDelay(offset).start();
        if (getActionButton().getVisibility() == View.VISIBLE) {
            ViewCompat.setAlpha(getActionButton(), 1);
            ViewCompat.animate(getActionButton()).alpha(0).setDuration(duration).setStartDelay(offset).start();
        }
    }

    /**
     * The view must exist before bindParams looks up its children, and cancelHide runs before
     * scheduling so only one hide is pending. Example: a show with duration 3000 followed by
     * another show 1000 ms later hides 3000 ms after the second call. Params without a duration
     * stay until hidden another way.
     */
    public void show(SnackbarParams params) {
        showIfHidden();
        bindParams(params);
        cancelHide();
        if (params.hasDuration()) {
            scheduleHide(params.getDuration());
        }
    }

    public void bindParams(SnackbarParams snackbarParams) {
        getTextView().setText(snackbarParams.getText());
        // A null action text hides the button. The layout's click listener and the callback are
        // replaced on every bind.
        if (snackbarParams.getActionText() != null) {
            bindAction(snackbarParams);
        } else {
            hideAction();
        }
        getSnackBarLayout().setOnClickListener(snackbarParams.getDismissListener());
        setCallback(snackbarParams.getCallback());
    }

    private void bindAction(SnackbarParams snackbarParams) {
        getActionButton().setVisibility(View.VISIBLE);
        getActionButton().setText(snackbarParams.getActionText());
        // A persistent action keeps its listener across clicks. Otherwise OnActionClickListener
        // makes it fire at most once and then hide the snack bar.
        if (snackbarParams.isPersistent()) {
            getActionButton().setOnClickListener(snackbarParams.getActionListener());
        } else {
            getActionButton().setOnClickListener(new OnActionClickListener(snackbarParams.getActionListener()));
        }
        TextView textView = getTextView();
        // With an action, the end padding is zeroed; without one, hideAction copies the left
        // padding to the right.
        int paddingStart = textView.getPaddingLeft();
        int paddingEnd = 0;
        textView.setPadding(paddingStart, textView.getPaddingTop(), paddingEnd, textView.getPaddingBottom());
    }

    private void hideAction() {
        getActionButton().setVisibility(View.GONE);
        TextView textView = getTextView();
        int paddingEnd = textView.getPaddingLeft();
        textView.setPadding(paddingEnd, textView.getPaddingTop(), paddingEnd, textView.getPaddingBottom());
    }

    private class OnActionClickListener implements View.OnClickListener {
        private final View.OnClickListener wrappedListener;

        private OnActionClickListener(View.OnClickListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onClick(View v) {
            // Clears its own listener first, so a second tap during the hide animation does
            // nothing.
            getActionButton().setOnClickListener(null);
            wrappedListener.onClick(v);
            hideIfShown();
        }
    }
}
