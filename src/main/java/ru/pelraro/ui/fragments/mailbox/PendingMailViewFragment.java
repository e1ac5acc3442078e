/*
 * Placeholder page that builds its view in code. It is a FrameLayout holding one indeterminate
 * ProgressBar, with no layout resource and no state.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * The last page of the mail pager while more mails are being loaded: only a progress in the middle.
 * EndlessViewPagerAdapter creates it for the pending position and always recreates it once the
 * next chunk has arrived.
 */
public class PendingMailViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root takes the size the pager gives the page.
        FrameLayout root = new FrameLayout(inflater.getContext());
        ProgressBar progress = new ProgressBar(inflater.getContext());
        // Indeterminate, because the time until more mails arrive is not known.
        progress.setIndeterminate(true);
        // Wrap content size with CENTER gravity keeps the spinner in the middle of the page.
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
