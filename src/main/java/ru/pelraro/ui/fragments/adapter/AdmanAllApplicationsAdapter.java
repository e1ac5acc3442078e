/*
 * Adapts app-wall banners for a list widget. getView recycles convertView with a holder kept in
 * its tag, fills the title, description and icons, then reports the banner as shown. Reported ids
 * stay in shownBannerIds for the adapter's life, so each banner id reaches the ads manager only
 * once for the slot given at construction, even across setBanners. Icons come only from bitmaps
 * the banner's ImageData already holds; otherwise a placeholder is shown.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.mytarget.MyTargetAdsManagerImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Lists all app-wall banners of one ad slot, one row per banner, in the row layout of the folder
 * list banners. A banner is reported as shown the first time its row is laid out.
 */
@LogConfig(logLevel = Level.D, logTag = "AdmanAllApplicationsAdapter")
public class AdmanAllApplicationsAdapter extends BaseAdapter {

    private static final Log LOG = Log.getLog(AdmanAllApplicationsAdapter.class);

    private final Context context;
    private final LayoutInflater inflater;
    private final int slot;
    private List<NativeAppwallBanner> banners;
    /**
     * Ids already reported, never cleared; contains is linear in the number of ids seen.
     */
    private final List<String> shownBannerIds = new ArrayList<>();

    public AdmanAllApplicationsAdapter(List<NativeAppwallBanner> banners, Context context, int slot) {
        this.banners = banners;
        this.context = context;
        this.slot = slot;
        this.inflater = LayoutInflater.from(context);
    }

    public void setBanners(List<NativeAppwallBanner> banners) {
        // Ids from the old list stay recorded, so a banner present in both lists is not reported
        // again.
        this.banners = banners;
        notifyDataSetChanged();
    }

    public NativeAppwallBanner getBanner(int position) {
        return banners.get(position);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return getBanner(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; hasStableIds keeps BaseAdapter's default of false, so the
        // list does not rely on these ids across changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflate only when nothing is recycled; the holder stored in the tag lets recycled rows
        // skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.folder_list_banner_item, parent, false);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        NativeAppwallBanner banner = getBanner(position);
        holder.title.setText(banner.getTitle());
        // Visibility and text come from the same description, so an empty one collapses the line.
        holder.description.setVisibility(TextUtils.isEmpty(banner.getDescription()) ? View.GONE : View.VISIBLE);
        holder.description.setText(banner.getDescription());
        bindIcon(holder.leftIcon, banner.getIcon());
        // The cross-promo icon wins over the highlight mark, as in the folder list.
        holder.highlightedIcon.setVisibility(banner.isItemHighlight() && banner.getCrossNotifIcon() == null ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the space of both icons, so rows with and without them
        // line up.
        holder.crossPromoIcon.setVisibility(banner.getCrossNotifIcon() == null ? View.INVISIBLE : View.VISIBLE);
        // Runs even when no cross-promo icon exists, so the hidden view gets the placeholder
        // instead of the bitmap of a banner it showed before.
        bindIcon(holder.crossPromoIcon, banner.getCrossNotifIcon());
        // getView runs again on every scroll and relayout; the id check inside trackShown keeps
        // the report to the first time.
        trackShown(banner);
        return view;
    }

    private void trackShown(NativeAppwallBanner banner) {
        if (!shownBannerIds.contains(banner.getId())) {
            shownBannerIds.add(banner.getId());
            LOG.d("banner shown " + banner.getId());
            MyTargetAdsManagerImpl.from(context).handleBannerShow(slot, banner);
        }
    }

    private void bindIcon(ImageView imageView, ImageData iconImageData) {
        // A missing ImageData and one whose bitmap isn't loaded both get the placeholder, which
        // also clears a recycled row's old image.
        if (iconImageData != null && iconImageData.getBitmap() != null) {
            imageView.setImageBitmap(iconImageData.getBitmap());
        } else {
            imageView.setImageResource(R.drawable.ic_adman_folders_placeholder);
        }
    }

    private static class ViewHolder {
        final TextView title;
        final TextView description;
        final ImageView leftIcon;
        final ImageView crossPromoIcon;
        final View highlightedIcon;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.text);
            description = (TextView) view.findViewById(R.id.description);
            leftIcon = (ImageView) view.findViewById(R.id.left_icon);
            crossPromoIcon = (ImageView) view.findViewById(R.id.icon_crosspromo);
            highlightedIcon = view.findViewById(R.id.icon_highlighted);
        }
    }
}
