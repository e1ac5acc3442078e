/*
 * Returns the id of the view to hide for a fragment, and may tell a ReplacingHiddenView to switch
 * between the inbox and the meta thread view. The search fragment always gets its own toolbar id.
 * Without the design flag, every other fragment gets the meta threads toolbar.
 */
package ru.pelraro.ui.fragments.view.toolbar.bottom;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.my.mail.R;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.ReplacingHiddenView;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

public class HiddenViewsIdProvider {
    private final Context context;

    public HiddenViewsIdProvider(Context context) {
        this.context = context;
    }

    public int getHiddenViewId(
            Fragment fragment,
            ReplacingHiddenView replacingHiddenView,
            ReplacingHiddenViewVariant replacingHiddenViewVariant
    ) {
        int viewId;
        boolean isSearchMailsFragment = fragment instanceof SearchMailsFragment;
        // Checked first, so for the search fragment the feature flag and the variant do not
        // matter, and replaceHiddenView is never called.
        if (isSearchMailsFragment) {
            viewId = R.id.search_mass_operations_toolbar;
        } else if (isLeelooEnabled()) {
            viewId = R.id.meta_threads_toolbar;
            // With the flag on, the variant decides the result: FROM_INBOX_TO_META_THREAD keeps
            // the meta threads toolbar id, while FROM_META_THREAD_TO_INBOX switches to the bottom
            // app bar id. In either case a non-null replacing view is told the same variant.
            if (replacingHiddenViewVariant == ReplacingHiddenViewVariant.FROM_INBOX_TO_META_THREAD) {
                if (replacingHiddenView != null) {
                    replacingHiddenView.replaceHiddenView(ReplacingHiddenViewVariant.FROM_INBOX_TO_META_THREAD);
                }
            } else if (replacingHiddenViewVariant == ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX) {
                viewId = R.id.coordinator_bottom_app_bar;
                if (replacingHiddenView != null) {
                    replacingHiddenView.replaceHiddenView(ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX);
                }
            } else {
                // Reached only when the variant is null, because the enum has just two values;
                // callers then get -1 instead of a view id and must check for it.
                viewId = -1;
            }
        } else {
            viewId = R.id.meta_threads_toolbar;
        }
        return viewId;
    }

    private boolean isLeelooEnabled() {
        return CommonDataManager.getInstance(context).isFeatureEnabled(MailFeature.leelooDesignFeature, context);
    }

    public enum ReplacingHiddenViewVariant {
        FROM_INBOX_TO_META_THREAD,
        FROM_META_THREAD_TO_INBOX,
    }
}
