/*
 * Creates the binders that show regular banners, read-email banners, parallax banners and
 * interstitials, with one nested implementation per ad source. A caller picks an implementation
 * and then asks it for binders. Each implementation builds its own binder types for the calls it
 * supports and throws UnsupportedOperationException for the rest, so a caller may only invoke the
 * creation methods its chosen implementation backs. The interface is Serializable, so an
 * implementation can be written into serialized state along with whatever holds it; the
 * implementations carry no fields besides their serialVersionUID.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.FacebookInterstitial;
import ru.pelraro.ui.fragments.FlurryInterstitial;
import ru.pelraro.ui.fragments.mailbox.OnInterstitialLoadListener;

public interface AdsBinderFactory extends Serializable {

    /**
     * Builds the binder for a regular banner of the given location type. Most implementations hand
     * completeListener to the binder so it can report when loading finishes. Activity may be null,
     * and only the implementations whose binders take an activity pass it on.
     */
    AbstractBannerBinder createBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener completeListener);

    /**
     * Builds the full-screen interstitial binder. Supporting implementations pass either the
     * activity itself or its application context, and hand the listener to the created object.
     */
    InterstitialsBinder createInterstitialsBinder(@NotNull FragmentActivity activity, @NotNull Interstitial data, @NotNull OnInterstitialLoadListener completeListener);

    /**
     * Builds the binder for the banner shown while reading an email; only one implementation
     * supports it, and the others throw.
     */
    ReadEmailBannerBinder createReadEmailBannerBinder(@NonNull Context context,
                                                      @NonNull AdvertisingBanner data);

    /**
     * Builds the parallax banner binder. It takes no load listener, and exactly one implementation
     * returns a binder; every other one throws.
     */
    AbstractBannerBinder createParallaxBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type);

    /**
     * Supports only regular banners; the other three creation methods throw.
     */
    class MyTarget implements AdsBinderFactory {
        private static final long serialVersionUID = 295238352876757059L;

        @Override
        public AbstractBannerBinder createBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener completeListener) {
            return new MyTargetBannerBinder(context, data, type, completeListener);
        }

        @Override
        public InterstitialsBinder createInterstitialsBinder(@NotNull FragmentActivity activity, @NotNull Interstitial data, @NotNull OnInterstitialLoadListener completeListener) {
            throw new UnsupportedOperationException("not supported yet");
        }

        @Override
        public ReadEmailBannerBinder createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner data) {
            throw new UnsupportedOperationException("not supported yet");
        }

        @Override
        public AbstractBannerBinder createParallaxBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Supports regular banners and interstitials. The interstitial receives the application
     * context rather than the activity.
     */
    class Facebook implements AdsBinderFactory {
        private static final long serialVersionUID = 2169036309959738412L;

        /**
         * Declares the concrete binder class as its return type, which Java allows as a covariant
         * override, so a caller holding this class gets it without a cast.
         */
        @Override
        public FacebookBannerBinder createBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener completeListener) {
            return new FacebookBannerBinder(context, data, type, completeListener);
        }

        @Override
        public InterstitialsBinder createInterstitialsBinder(@NotNull FragmentActivity activity, @NotNull Interstitial data, @NotNull OnInterstitialLoadListener completeListener) {
            return new FacebookInterstitial(activity.getApplicationContext(), data, completeListener);
        }

        @Override
        public ReadEmailBannerBinder createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public AbstractBannerBinder createParallaxBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Supports regular banners, interstitials and read-email banners; only the parallax method
     * throws.
     */
    class Google implements AdsBinderFactory {

        private static final long serialVersionUID = -5692829579597641244L;

        @Override
        public GoogleBannerBinder createBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener completeListener) {
            return new GoogleBannerBinder(context, data, type, completeListener);
        }

        @Override
        public InterstitialsBinder createInterstitialsBinder(@NotNull FragmentActivity activity, @NotNull Interstitial data, @NotNull OnInterstitialLoadListener completeListener) {
            return new GoogleInterstitial(activity.getApplicationContext(), data, completeListener);
        }

        /**
         * Reaches the ads manager by casting the application context to MailApplication. The
         * context must therefore belong to that application, or the cast throws
         * ClassCastException.
         */
        @Override
        public ReadEmailBannerBinder createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner data) {
            return new GoogleReadEmailBannerBinder(context, ((MailApplication)context.getApplicationContext()).getDataManager().getAdsManager(), data);
        }

        @Override
        public AbstractBannerBinder createParallaxBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Supports regular banners and interstitials. Unlike the other interstitial-capable
     * implementation, it gives the interstitial the FragmentActivity itself rather than its
     * application context.
     */
    class Flurry implements AdsBinderFactory {

        private static final long serialVersionUID = 9041814566935462596L;

        @Override
        public AbstractBannerBinder createBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener completeListener) {
            return new FlurryBannerBinder(context, data, type, completeListener);
        }

        @Override
        public InterstitialsBinder createInterstitialsBinder(@NotNull FragmentActivity activity, @NotNull Interstitial data, @NotNull OnInterstitialLoadListener completeListener) {
            return new FlurryInterstitial(activity, data, completeListener);
        }

        @Override
        public ReadEmailBannerBinder createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public AbstractBannerBinder createParallaxBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Supports regular and parallax banners; the interstitial and read-email methods throw.
     */
    class PubNative implements AdsBinderFactory {

        private static final long serialVersionUID = -575445202243779121L;

        /**
         * The banner binder receives the nullable activity but not completeListener, so this
         * method never passes that listener on.
         */
        @Override
        public AbstractBannerBinder createBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener completeListener) {
            return new PubNativeBannerBinder(context, activity, data, type);
        }

        @Override
        public InterstitialsBinder createInterstitialsBinder(@NotNull FragmentActivity activity, @NotNull Interstitial data, @NotNull OnInterstitialLoadListener completeListener) {
            throw new UnsupportedOperationException("not yet");
        }

        @Override
        public ReadEmailBannerBinder createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public AbstractBannerBinder createParallaxBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type) {
            return new ParallaxBannerBinder(context, data, type);
        }
    }

    /**
     * Inherits the throwing interstitial and read-email methods and replaces the banner binder
     * with a carousel one that does take completeListener. It also overrides parallax to throw, so
     * this variant supports only regular banners.
     */
    class PubNativeCarousel extends PubNative {

        private static final long serialVersionUID = -6151680291668848666L;

        @Override
        public AbstractBannerBinder createBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener completeListener) {
            return new PubNativeCarouselBannerBinder(context, activity, data, type, completeListener);
        }

        @Override
        public AbstractBannerBinder createParallaxBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner data, @NotNull AdLocation.Type type) {
            throw new UnsupportedOperationException();
        }
    }
}
