/*
 * Sectioned list adapter for choosing a category. Each section header is drawn as a plain divider,
 * and highlighted category rows cannot be selected.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.ui.fragments.adapter.SectionedListAdapter;
import ru.pelraro.utils.ViewUtils;

public class CategoriesSectionedAdapter extends SectionedListAdapter {

    public CategoriesSectionedAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getHeaderView(String header, int position, View convertView, ViewGroup parent) {
        // The header text is ignored. Every separator looks the same, so a recycled header view is
        // returned unchanged.
        return convertView != null ? convertView : createSeparatorView(parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // The cast runs only when super reports the position as enabled; at that point the item
        // must be a SelectCategoryPresenter.View.ViewModel.
        return super.isEnabled(position) && !((SelectCategoryPresenter.View.ViewModel)getItem(position)).isHighlighted();
    }

    @NonNull
    private View createSeparatorView(ViewGroup parent) {
        Context context = parent.getContext();
        final FrameLayout layout = new FrameLayout(context);
        int height = ViewUtils.dpToPx(15F, context);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        final View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.divider_primary));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(1F, context));
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(view, params);
        return layout;
    }
}
