/*
 * Builds list rows for myTarget app-wall sections: a header per section, a row per banner and a
 * "more" footer, all created by overrides called from AbstractMyTargetSectionsAdapter. Each method
 * reuses the passed view when non-null, otherwise inflates a layout, then looks up a holder
 * through the view's tag. Banner rows show the title, description and icons, and log a view event
 * each time they are bound. Layouts and the footer icon come from protected methods that
 * subclasses can override.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.my.mail.R;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;

public class MyTargetSectionsAdapter extends AbstractMyTargetSectionsAdapter {

    private final LayoutInflater inflater;

    public MyTargetSectionsAdapter(Context context) {
        this(context, new ArrayList<MyTargetSection>());
    }

    public MyTargetSectionsAdapter(Context context, List<MyTargetSection> sections) {
        super(sections, context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View createSectionHeaderView(int position, MyTargetSection item, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates against the parent without attaching, so the parent's layout params apply
            // to the header.
            view = inflater.inflate(getSectionLayout(), parent, false);
            // Setting a listener makes the header clickable, so taps on it are consumed with no
            // action.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*no-op*/
                }
            });
        }
        SectionHeaderViewHolder holder = getSectionHolder(view);
        holder.text.setText(item.getTitle());
        // The label shows when hasHighlight finds a main banner with both highlight flags.
        holder.rightLabel.setVisibility(item.hasHighlight() ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Uses the holder stored in the view's tag when present; otherwise builds a new one by finding
     * the text and label views.
     */
    private SectionHeaderViewHolder getSectionHolder(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            SectionHeaderViewHolder holder = new SectionHeaderViewHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.rightLabel = view.findViewById(R.id.section_right_label);
            return holder;
        }
        return (SectionHeaderViewHolder) tag;
    }

    @Override
    @Analytics
    protected View createBannerView(@Analytics.Param int position, NativeAppwallBanner item, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, unlike the header, so the root's layout params are not
            // resolved against the list.
            view = inflater.inflate(getBannerLayout(), null);
        }

        BannerViewHolder holder = getBannerHolder(view);
        holder.title.setText(item.getTitle());
        // Hidden when the description is null or empty.
        holder.description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        holder.description.setText(item.getDescription());
        bindIcon(holder.leftIcon, item.getIcon());
        // The highlight icon and the cross-promo icon do not show together: with a
        // cross-notification icon present, the highlight is INVISIBLE even when the item is
        // highlighted.
        holder.highlightedIcon.setVisibility(item.isItemHighlight() && item.getCrossNotifIcon() == null ? View.VISIBLE : View.INVISIBLE);
        holder.crossPromoIcon.setVisibility(item.getCrossNotifIcon() == null ? View.INVISIBLE : View.VISIBLE);
        bindIcon(holder.crossPromoIcon, item.getCrossNotifIcon());

        // Logged on every bind, so a recycled row that is scrolled back into view is logged again.
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "App_View");
        params.put("adPosition", String.valueOf(position));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("FolderList_Action", params);
        }
        return view;
    }

    /**
     * Uses only a bitmap the ImageData already holds; when there is no ImageData or no bitmap the
     * placeholder drawable is shown.
     */
    private void bindIcon(ImageView imageView, ImageData iconImageData) {
        if (iconImageData != null && iconImageData.getBitmap() != null) {
            imageView.setImageBitmap(iconImageData.getBitmap());
        } else {
            imageView.setImageResource(R.drawable.ic_adman_folders_placeholder);
        }
    }

    @Override
    protected View createSectionFooterView(int position, MyTargetSection section, View view, ViewGroup parent) {
        if (view == null) {
            // The footer reuses the banner layout and holder, overriding text and icon and hiding
            // the description and both indicators.
            view = inflater.inflate(getBannerLayout(), null);
        }

        BannerViewHolder holder = getBannerHolder(view);
        holder.title.setText(getContext().getString(R.string.more));
        holder.leftIcon.setImageResource(getMoreIconRes());
        holder.description.setVisibility(View.GONE);
        holder.highlightedIcon.setVisibility(View.INVISIBLE);
        holder.crossPromoIcon.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Same tag lookup as the header; a missing tag builds a new holder from the banner layout's
     * view ids.
     */
    private BannerViewHolder getBannerHolder(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            BannerViewHolder holder = new BannerViewHolder();
            holder.title = (TextView) view.findViewById(R.id.text);
            holder.leftIcon = (ImageView) view.findViewById(R.id.left_icon);
            holder.crossPromoIcon = (ImageView) view.findViewById(R.id.icon_crosspromo);
            holder.highlightedIcon = view.findViewById(R.id.icon_highlighted);
            holder.description = (TextView) view.findViewById(R.id.description);
            return holder;
        }
        return (BannerViewHolder) tag;
    }

    /**
     * Protected so subclasses can change the footer icon.
     */
    @DrawableRes
    protected int getMoreIconRes() {
        return R.drawable.ic_all_apps;
    }

    /**
     * The footer shares this layout, so overriding it changes banner and footer rows together.
     */
    @LayoutRes
    protected int getBannerLayout() {
        return R.layout.folder_list_banner_item;
    }

    @LayoutRes
    protected int getSectionLayout() {
        return R.layout.folder_list_section_item;
    }

    private static class BannerViewHolder {
        TextView title;
        ImageView leftIcon;
        ImageView crossPromoIcon;
        View highlightedIcon;
        TextView description;
    }

    private static class SectionHeaderViewHolder {
        TextView text;
        View rightLabel;
    }
}
