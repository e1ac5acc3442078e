/*
 * Renders one section of category rows. Each row is inflated from select_category_item, and its
 * ViewHolder is stored in the view tag so recycled rows skip the lookups. Each bind sets a tinted
 * icon, the name, and the highlight state. Highlighted rows report themselves as disabled.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.OptionSection;
import ru.pelraro.ui.fragments.adapter.metathreads.Colorizer;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.uikit.view.HightLightedLayout;

public class CategorySection extends OptionSection<SelectCategoryPresenter.View.ViewModel> {

    CategorySection(Context context, List<SelectCategoryPresenter.View.ViewModel> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new view gets its holder stored in the tag. A recycled convertView must come from this
        // section, because its tag is cast to ViewHolder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.select_category_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        bindItem(position, holder);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHighlighted();
    }

    private void bindItem(int position, ViewHolder viewHolder) {
        SelectCategoryPresenter.View.ViewModel item = getItem(position);
        // The highlight flag is applied to both the layout and the name text, so the two always
        // agree.
        viewHolder.highlightLayout.setHighlighted(item.isHighlighted());

        // The item's icon must be a vector drawable resource, because a null result from create
        // would fail at mutate. mutate gives this drawable its own state, so tinting it does not
        // change other drawables loaded from the same resource.
        Drawable drawable = VectorDrawableCompat.create(viewHolder.iconView.getResources(), item.getIcon(), null).mutate();
        Colorizer.colorize(drawable, item.getIconTintColor());
        viewHolder.iconView.setImageDrawable(drawable);

        viewHolder.nameView.setText(item.getName());
        viewHolder.nameView.setTextHighlighted(item.isHighlighted());
    }

    /**
     * Caches the three child views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {

        HighlightedTextView nameView;
        ImageView iconView;
        HightLightedLayout highlightLayout;

        public ViewHolder(View view) {
            nameView = (HighlightedTextView) view.findViewById(R.id.category_name);
            iconView = (ImageView) view.findViewById(R.id.category_icon);
            highlightLayout = (HightLightedLayout) view.findViewById(R.id.category_layout);
        }
    }
}
