/*
 * Picks and reuses a static banner holder for the read-email screen according to the type of the
 * arbiter's current ad provider, and hands that holder to the host. The BannerArbiterBinder is
 * created in the constructor with this object as its provider-switch listener, so each switch
 * rebinds through bindBanner. Holders are cached per BannerType, so each layout is inflated once,
 * and the host's shouldShow decides whether anything is bound at all. The host receives the
 * arbiter and the chosen holder, and then the arbiter resets that holder's views.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.TrackAction;

public class ReadEmailAdAdapter implements BannerArbiterBinder.AdsProviderSwitchListener, BannerLifecycleController {

    @NonNull
    private final Map<BannerType, BannersAdapter.StaticBannerHolder> holders = new HashMap<>();
    @NonNull
    private final LayoutInflater inflater;
    @NonNull
    private final BannerArbiterBinder arbiter;
    @NonNull
    private final AdHostProvider hostProvider;

    public ReadEmailAdAdapter(@NonNull Activity activity, @NonNull AdvertisingBanner banner, @NonNull AdHostProvider hostProvider, AdLocation.Type adLocation) {
        // The arbiter receives both the application context and the activity itself.
        arbiter = new BannerArbiterBinder(activity.getApplicationContext(), activity, banner, adLocation);
        // Registering here routes every provider switch to onProviderSwitch and from there to
        // bindBanner.
        arbiter.setProviderSwitchListener(this);
        inflater = activity.getLayoutInflater();
        this.hostProvider = hostProvider;
    }

    /**
     * Refreshing is left entirely to the host.
     */
    public void refresh() {
        hostProvider.refresh();
    }

    /**
     * The banner passed in is not used; binding happens through bindBanner, which is driven by
     * provider switches or direct calls.
     */
    @Override
    public void bind(AdvertisingBanner banner) {

    }

    /**
     * MY_TARGET_BIG and RB_SERVER_BIG share the big RB layout; any provider type not listed falls
     * back to DEFAULT_BANNER.
     */
    private BannerType resolveBannerType() {
        switch (arbiter.getProvider().getType()) {
            case FACEBOOK_BIG:
                return BannerType.BIG_FACEBOOK_BANNER;
            case MY_TARGET_BIG:
            case RB_SERVER_BIG:
                return BannerType.BIG_RB_BANNER;
            case GOOGLE_BIG:
                return BannerType.BIG_GOOGLE_BANNER;
            default:
                return BannerType.DEFAULT_BANNER;
        }
    }

    @Override
    public void onProviderSwitch(BannerArbiterBinder binder) {
        bindBanner();
    }

    /**
     * When shouldShow is false, nothing is registered and the holder the host already has stays in
     * place. Otherwise the holder is given to the host before the arbiter resets its views.
     */
    public void bindBanner() {
        if (hostProvider.shouldShow()) {
            BannerType type = resolveBannerType();
            BannersAdapter.StaticBannerHolder holder = getOrCreateHolder(type);
            hostProvider.putHolder(type, holder);
            hostProvider.setBinder(arbiter);
            hostProvider.setStaticHolder(holder);
            arbiter.resetHolderViews(holder);
        }
    }

    private BannersAdapter.StaticBannerHolder getOrCreateHolder(BannerType type) {
        BannersAdapter.StaticBannerHolder holder = holders.get(type);
        if (holder == null) {
            // Inflating with a null root means the layout's root loses its XML layout parameters
            // until the host adds the view to a parent.
            holder = type.createHolder((ViewGroup) inflater.inflate(type.getLayout(), null),
                                       hostProvider.getItemClickListener(),
                                       this);
            holders.put(type, holder);
        }
        return holder;
    }

    /**
     * Implemented by the screen hosting the banner: it decides whether the banner is shown, stores
     * the arbiter and the holders, and supplies the item click listener.
     */
    public interface AdHostProvider {

        boolean shouldShow();

        void setBinder(BannerArbiterBinder arbiter);

        void setStaticHolder(BannersAdapter.StaticBannerHolder holder);

        OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> getItemClickListener();

        void refresh();

        void putHolder(BannerType type, BannersAdapter.StaticBannerHolder holder);
    }

    /**
     * Each constant pairs a layout resource with the holder class built for that layout, created
     * through its own createHolder.
     */
    public enum BannerType {
        DEFAULT_BANNER(R.layout.mail_list_banner_snippets_avatars) {
            @Override
            protected BannersAdapter.StaticBannerHolder createHolder(ViewGroup adView, OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> listener, BannerLifecycleController lifecycleController) {
                // Only the default avatar holder gets an expand margin factor of 1 and 2 snippet
                // lines; the big holders pass 0 and 0.
                return new BannersAdapter.AvatarHolder(adView, listener, lifecycleController, EXPAND_MARGIN_FACTOR, EXPAND_SNIPPET_LINES_COUNT);
            }
        },
        BIG_RB_BANNER(R.layout.mytarget_email_list_big_banner) {
            @Override
            protected BannersAdapter.StaticBannerHolder createHolder(ViewGroup adView, OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> listener, BannerLifecycleController lifecycleController) {
                return new BannersAdapter.RbServerBigBannerHolder(adView, listener, lifecycleController, 0, 0);
            }
        },
        BIG_FACEBOOK_BANNER(R.layout.facebook_email_list_big_banner) {
            @Override
            protected BannersAdapter.StaticBannerHolder createHolder(ViewGroup adView, OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> listener, BannerLifecycleController lifecycleController) {
                return new BannersAdapter.FacebookBigBannerHolder(adView, listener, lifecycleController, 0, 0);
            }
        },
        BIG_GOOGLE_BANNER(R.layout.google_email_list_big_banner) {
            @Override
            protected BannersAdapter.StaticBannerHolder createHolder(ViewGroup adView, OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> listener, BannerLifecycleController lifecycleController) {
                return new BannersAdapter.GoogleBigBannerHolder(adView, listener, lifecycleController, 0, 0);
            }
        };
        private static final int EXPAND_MARGIN_FACTOR = 1;
        private static final int EXPAND_SNIPPET_LINES_COUNT = 2;
        @LayoutRes
        private int mLayoutRes;

        BannerType(@LayoutRes int layoutRes) {
            mLayoutRes = layoutRes;
        }

        @LayoutRes
        int getLayout() {
            return mLayoutRes;
        }

        protected abstract BannersAdapter.StaticBannerHolder createHolder(ViewGroup adView, OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> listener, BannerLifecycleController lifecycleController);
    }
}
