/*
 * Sizes avatar views to match the item count of the wrapped adapter. Each given layout params
 * object is made square, using the same three-way limit comparison that AccountsDecorator uses for
 * its avatar width.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.my.mail.R;

public class AccountsLayoutParamsCalculator {
    private final AdapterWrapped adapter;
    private final Context context;

    public AccountsLayoutParamsCalculator(AdapterWrapped adapter, Context context) {
        this.adapter = adapter;
        // Only the application context is kept, so the calculator holds no reference to the
        // context it was given.
        this.context = context.getApplicationContext();
    }

    void applyLayoutParams(ViewGroup.LayoutParams... params) {
        Resources resources = context.getResources();
        for (ViewGroup.LayoutParams param : params) {
            // Equal to the limit gives the limit size, fewer items give the default size, and more
            // items give the overscroll size. Width and height always get the same value.
            if (getItemCount() == getOverscrollLimit(context)) {
                param.width = resources.getDimensionPixelSize(R.dimen.account_avatar_size_limit);
                param.height = resources.getDimensionPixelSize(R.dimen.account_avatar_size_limit);
            } else if (getItemCount() < getOverscrollLimit(context)) {
                param.width = resources.getDimensionPixelSize(R.dimen.account_avatar_size_default);
                param.height = resources.getDimensionPixelSize(R.dimen.account_avatar_size_default);
            } else if (getItemCount() > getOverscrollLimit(context)) {
                param.width = resources.getDimensionPixelSize(R.dimen.account_avatar_size_overscroll);
                param.height = resources.getDimensionPixelSize(R.dimen.account_avatar_size_overscroll);
            }
        }
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    private int getOverscrollLimit(Context context) {
        return context.getResources().getInteger(R.integer.account_avatar_overscroll_limit);
    }
}
