/*
 * Stands in as a gallery page while an attachment loads, showing a centred progress bar and
 * turning the window background black. Its view is built in code with no layout resource. It asks
 * for an always-shown immersive effect, leaves back presses to other handlers and ignores the
 * attach animation listener.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import ru.pelraro.ui.OnBackPressedCallback;
import ru.pelraro.ui.fragments.mailbox.BaseMailFragment;
import ru.pelraro.utils.immerse.ImmerseEffect;

/**
 * Placeholder page that shows a centered progress bar on a black background
 * while an attachment is loading.
 */
public class LoadingAttachFragment extends BaseMailFragment
        implements OnBackPressedCallback, AttachAnimable, ImmerseEffectProducer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable background = new ColorDrawable(Color.BLACK);
        // This sets the background of the whole window's decor view, not only this page; it needs
        // the fragment to be attached to an activity in onCreate.
        getActivity().getWindow().getDecorView().setBackgroundDrawable(background);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A full-size RelativeLayout makes CENTER_IN_PARENT place the spinner in the middle of the
        // page.
        RelativeLayout layout = new RelativeLayout(getActivity(), null, 0);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        ProgressBar progressBar = new ProgressBar(getActivity());
        layout.addView(progressBar, params);

        return layout;
    }

    @Override
    public ImmerseEffect getImmerseEffect() {
        // The immersive UI stays visible while there is nothing to view full screen.
        return ImmerseEffect.createAlwaysShownEffect();
    }

    @Override
    public boolean onBackPressed() {
        // back press is not consumed here
        return false;
    }

    /**
     * With no listener stored, this page never reports animation events.
     */
    @Override
    public void setAnimationListener(AttachAnimationListener listener) {
        // do nothing
    }
}
