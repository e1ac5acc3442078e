/*
 * Puts a screen background into an ImageView. With the Leeloo design feature on, it uses a
 * LeelooScreenBackground. Otherwise it uses the cached picture_background scaled to the screen, or
 * loads that picture asynchronously through MailResources and fades it in from a solid color. The
 * view is held weakly, so a pending load does not keep it alive, and the result is dropped if the
 * view is gone.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.MailApplication;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.auth.universal.authDesign.LeelooScreenBackground;
import ru.pelraro.ui.fragments.view.ScalableBackgroundDrawable;

public class BackgroundFromNetworkSetter {

    private final Context context;
    private final MailResources resources;
    private final WeakReference<ImageView> imageViewRef;
    private final int backgroundColor;

    /**
     * Expects the application context, which must be a MailApplication for the resources cast.
     */
    private BackgroundFromNetworkSetter(Context context, ImageView imageView, int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.imageViewRef = new WeakReference<>(imageView);
        this.resources = ((MailApplication) context).getResources();
        this.context = context;
    }

    /**
     * The context is converted to the application context so the cast holds and no activity is
     * retained.
     */
    public static BackgroundFromNetworkSetter create(Context context, ImageView imageView, int backgroundColor) {
        return new BackgroundFromNetworkSetter(context.getApplicationContext(), imageView, backgroundColor);
    }

    /**
     * Does nothing for the activity unless the Leeloo feature is enabled.
     */
    public static void setupBackground(Activity activity) {
        if (isLeelooEnabled(activity)) {
            LeelooScreenBackground.configureActivity(activity);
        }
    }

    private static boolean isLeelooEnabled(Context context) {
        Context appContext = context.getApplicationContext();
        return CommonDataManager.getInstance(appContext).isFeatureEnabled(MailFeature.leelooDesignFeature, appContext);
    }

    public void apply() {
        if (isLeelooEnabled(context)) {
            setBackground(new LeelooScreenBackground(context).createBackground(), false);
        } else if (resources != null && !tryLoadCachedBackground()) {
            resources.loadDrawable(R.drawable.picture_background, new BackgroundLoadingObserver());
        }
    }

    private boolean tryLoadCachedBackground() {
        BitmapDrawable cached = resources.getCachedDrawable(R.drawable.picture_background);
        if (cached != null) {
            setBackground(scaleBitmap(cached.getBitmap()), false);
            return true;
        } else {
            return false;
        }
    }

    private void setBackground(Drawable background, boolean animate) {
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            if (animate) {
                // Fades from the solid background color to the image over 500 ms.
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(ContextCompat.getColor(context, backgroundColor)),
                        background
                });
                imageView.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(500);
            } else {
                imageView.setImageDrawable(background);
            }
        }
    }

    private Drawable scaleBitmap(Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The bitmap is scaled to the screen, passing height before width.
        return ScalableBackgroundDrawable.create(context, bitmap).scaleTo(metrics.heightPixels, metrics.widthPixels);
    }

    /**
     * Receives a single load result, then unregisters itself so later loads of the same drawable
     * do not reapply it.
     */
    private class BackgroundLoadingObserver implements MailResources.DrawableLoadingObserver {

        @Override
        public void onDrawableLoaded(BitmapDrawable drawable) {
            Drawable scaledBackground = scaleBitmap(drawable.getBitmap());
            setBackground(scaledBackground, true);
            resources.removeDrawableObserver(R.drawable.picture_background, this);
        }
    }
}
