/*
 * Receives the loaded drawable from MailResources, unregisters itself, then sets a two-layer
 * TransitionDrawable as the held view's background and fades from the placeholder colour to the
 * picture. The picture is wrapped in ScalableBackgroundDrawable sized to the header height and
 * drawer width, so the header is measured at that size and not at the bitmap's.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.MailApplication;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.ui.ExpandedDrawerLayout;

/**
 * Puts the background picture of the drawer header on its view once the picture has loaded,
 * fading in from the placeholder colour, and stops observing after that first delivery. The view
 * is held weakly, so a header that is gone is not kept.
 */
public class SlideBackgroundLoadingObserver implements MailResources.DrawableLoadingObserver {

    private final WeakReference<View> viewRef;

    public SlideBackgroundLoadingObserver(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onDrawableLoaded(BitmapDrawable drawable) {
        View view = viewRef.get();
        // The view was collected; the method returns before unregistering.
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        MailResources resources = ((MailApplication) context.getApplicationContext()).getResources();
        if (resources != null) {
            // Unregistering here keeps later deliveries from rebuilding and refading the
            // background.
            resources.removeDrawableObserver(R.drawable.picture_background, this);
        }
        // scaleTo takes height first, then width.
        Drawable background = ScalableBackgroundDrawable.create(context, drawable.getBitmap())
                .scaleTo(context.getResources().getDimensionPixelSize(R.dimen.accounts_container_height),
                        ExpandedDrawerLayout.getDrawerWidth(context));
        // The placeholder is the first layer, so startTransition fades from the colour to the
        // picture.
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(ContextCompat.getColor(context, R.color.color_bg_placeholder)),
                background
        });
        view.setBackground(transition);
        // Started after setBackground, so the 500 ms fade runs on the view that shows it.
        transition.startTransition(500);
    }
}
