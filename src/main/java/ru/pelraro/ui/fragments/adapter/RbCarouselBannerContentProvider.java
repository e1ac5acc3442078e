/*
 * Fills one carousel advertising banner holder from the banner's current provider: the rating, the
 * advertising and age label, the close and disclaimer buttons, the icon and a sorted list of
 * cards. Instances come from create and are then configured through package-private setters that
 * return this for chaining. The click listeners must be set before provide runs, because provide
 * hands over whatever the fields hold at that moment. getProvider asks the banner again on every
 * call, so a provider switch shows up on the next provide. The icon is loaded through Glide, and
 * load failures are reported to a load listener that is held only weakly.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;

public class RbCarouselBannerContentProvider implements BannerContentProvider<BannersAdapter.RbServerCarouselBannerHolder> {

    private final Context context;
    private final AdvertisingBanner banner;
    private final OnAdLoadCompleteListener loadListener;
    /**
     * These mutable listeners are read only when provide binds the holder; any that were never set
     * are passed on as null.
     */
    private OnItemClickListener<AdsCard> itemClickListener;
    private View.OnClickListener closeClickListener;
    private View.OnClickListener disclaimerClickListener;

    public static RbCarouselBannerContentProvider create(@NonNull Context context,
                                                         @NonNull AdvertisingBanner banner,
                                                         @NonNull OnAdLoadCompleteListener loadListener) {
        return new RbCarouselBannerContentProvider(context, banner, loadListener);
    }

    private RbCarouselBannerContentProvider(Context context,
                                            AdvertisingBanner banner,
                                            OnAdLoadCompleteListener loadListener) {
        this.context = context;
        this.banner = banner;
        this.loadListener = loadListener;
    }

    @Override
    public void provide(@NonNull BannersAdapter.RbServerCarouselBannerHolder holder) {
        // A negative rating hides the rating view; zero and above is shown, so a rating of 0 is
        // still displayed.
        float socialRating = (float) getProvider().getRating();
        if (socialRating >= 0) {
            holder.socialRating.setRating(socialRating);
            holder.socialRating.setVisibility(View.VISIBLE);
        } else {
            holder.socialRating.setVisibility(View.GONE);
        }
        // Both the advertising label and the age restriction must be non-empty; if either is
        // missing, the whole label is hidden rather than half of it being shown.
        if (hasLabel()) {
            holder.ageRestrictionLabel.setText(getLabelText());
            holder.ageRestrictionLabel.setVisibility(View.VISIBLE);
        } else {
            holder.ageRestrictionLabel.setVisibility(View.GONE);
        }
        // The close listener is attached only when the banner allows closing; a hidden button
        // keeps whatever listener an earlier bind gave it.
        if (banner.canBeClosed()) {
            holder.closeButton.setOnClickListener(closeClickListener);
            holder.closeButton.setVisibility(View.VISIBLE);
        } else {
            holder.closeButton.setVisibility(View.GONE);
        }
        // The disclaimer button appears only when the provider has a disclaimer title, and that
        // title becomes the button text.
        if (!TextUtils.isEmpty(getProvider().getDisclaimerTitle())) {
            holder.disclaimerButton.setText(getProvider().getDisclaimerTitle());
            holder.disclaimerButton.setOnClickListener(disclaimerClickListener);
            holder.disclaimerButton.setVisibility(View.VISIBLE);
        } else {
            holder.disclaimerButton.setVisibility(View.GONE);
        }
        // Cards are bound after the header views; loadCards receives a sorted copy, so the
        // provider's own list order is left untouched.
        bindIcon(holder);
        holder.loadCards(getSortedCards(), itemClickListener, loadListener);
    }

    /**
     * These builder-style setters return this, so
     * create(...).setItemClickListener(...).setCloseClickListener(...) can be chained before
     * provide is called.
     */
    RbCarouselBannerContentProvider setItemClickListener(OnItemClickListener<AdsCard> listener) {
        itemClickListener = listener;
        return this;
    }

    RbCarouselBannerContentProvider setDisclaimerClickListener(View.OnClickListener listener) {
        disclaimerClickListener = listener;
        return this;
    }

    RbCarouselBannerContentProvider setCloseClickListener(View.OnClickListener listener) {
        closeClickListener = listener;
        return this;
    }

    /**
     * The last bound icon URL is remembered in the holder's extras under "last_icon_url", so a
     * recycled holder already showing that URL skips a new Glide request. Example: binding URL A,
     * then A again with the drawable still set, does nothing; binding B clears the image and loads
     * B.
     */
    private void bindIcon(@NonNull BannersAdapter.RbServerCarouselBannerHolder holder) {
        String previousIconUrl = holder.getExtras().getString("last_icon_url");
        String newIconUrl = getProvider().getIconUrl();

        if (!TextUtils.isEmpty(newIconUrl)) {
            // Reload only when the url changed or the icon has been cleared
            if (!newIconUrl.equals(previousIconUrl) || holder.adIcon.getDrawable() == null) {
                holder.getExtras().putString("last_icon_url", newIconUrl);
                // Clearing the drawable first keeps the previous ad's icon from showing while the
                // new one loads.
                holder.adIcon.setImageDrawable(null);

                Glide.with(context)
                    .load(getProvider().getIconUrl())
                    .listener(new IconLoadListener(loadListener))
                    .into(holder.adIcon);
            }
        } else {
            // With no icon URL, any pending Glide request on the view is cancelled, so a late load
            // cannot put an old icon back, and then the image is emptied.
            Glide.with(context).clear(holder.adIcon);
            holder.adIcon.setImageDrawable(null);
        }
    }

    private AdsProvider getProvider() {
        return banner.getCurrentProvider();
    }

    /**
     * The advertising label and the age restriction are joined by one space, so "Ad" and "18+"
     * give "Ad 18+"; provide calls this only after hasLabel passes.
     */
    private String getLabelText() {
        return getProvider().getAdvertisingLabel() + " " + getProvider().getAgeRestrictions();
    }

    private boolean hasLabel() {
        return !TextUtils.isEmpty(getProvider().getAdvertisingLabel())
                && !TextUtils.isEmpty(getProvider().getAgeRestrictions());
    }

    /**
     * The list is copied before sorting because Collections.sort reorders in place; the order
     * comes from AdsCard's natural ordering, and a provider with no cards yields an empty list.
     */
    private List<AdsCard> getSortedCards() {
        ArrayList<AdsCard> cards = new ArrayList<>(getProvider().getCards());
        Collections.sort(cards);
        return cards;
    }

    /**
     * Holds the load listener through a WeakReference so a pending Glide request does not keep it
     * alive; if the listener has been collected, failures are dropped.
     */
    private static class IconLoadListener implements RequestListener {

        private final WeakReference<OnAdLoadCompleteListener> listenerRef;

        IconLoadListener(@NonNull OnAdLoadCompleteListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean b) {
            OnAdLoadCompleteListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAdLoadFailed();
            }
            // Returning false lets Glide carry on with its usual failure handling on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean b) {
            // Success is not reported to the listener; returning false lets Glide put the loaded
            // image into the view itself.
            return false;
        }
    }
}
