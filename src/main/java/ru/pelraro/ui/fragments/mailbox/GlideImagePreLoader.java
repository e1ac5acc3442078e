/*
 * Preloads images into Glide's disk cache and tells a listener when a whole batch has loaded or
 * when any one load has failed. preloadWithAccount sets a shared pending counter to the batch size
 * and starts plain requests for the public urls. For trusted urls it attaches either an access
 * token from the account's user data, sent as a query parameter, or a login cookie built from the
 * account. Each request gets its own listener, which holds the preloader weakly and counts
 * successes down. The counter is plain instance state, so a new call overwrites the count of any
 * batch still running.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.MailAccountConstants;
import ru.pelraro.util.GlideUrlWithQueryParameter;
import ru.pelraro.util.TrustedUrlsMatcher;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GlideImagePreLoader")
public class GlideImagePreLoader {

    private static final Log log = Log.getLog(GlideImagePreLoader.class);

    private final Context context;
    /**
     * -1 means no batch is being counted. preloadWithAccount sets it to the batch size, and
     * onLoadFailed puts it back to -1.
     */
    private int pendingCount = -1;
    @Nullable
    private GlidePreloadListener preloadListener;

    public GlideImagePreLoader(Context context) {
        this.context = context;
    }

    public void setPreloadListener(GlidePreloadListener preloadListener) {
        this.preloadListener = preloadListener;
    }

    /**
     * Public urls only, so no cookie or token is sent.
     */
    public void preload(String... urls) {
        preloadWithAccount(urls, null, null);
    }

    public void preloadWithAccount(@NonNull String[] urls, @Nullable String[] trustedUrls, @Nullable Account account) {
        // The count includes every trusted url; those later skipped, whether for a null account or
        // a failed match, are taken off the count again so the batch can still reach onAllLoaded.
        pendingCount = urls.length + (trustedUrls != null ? trustedUrls.length : 0);
        for (String url : urls) {
            loadImage(url, null, null);
        }
        if (trustedUrls != null && trustedUrls.length > 0) {
			// Without an account no credentials can be read. The trusted urls are taken off the
			// count and skipped, while the public requests already started keep running.
			if (account == null) {
                log.e("You have to pass non-null account if you want to preload images with authorization!");
                pendingCount -= trustedUrls.length;
                return;
            }
            AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
            String cookie = null;
            String accessToken = null;
            // When the authenticator config is active, the stored access token is used. Otherwise
            // the login becomes a cookie for the cookie domain of the account's type, so only one
            // of the two ends up non-null.
            if (AuthenticatorConfig.getInstance().isActive()) {
                accessToken = accountManager.getUserData(account, "ru.pelraro.oauth2.access");
            } else {
                String login = accountManager.getUserData(account, "ru.pelraro");
                Authenticator.ValidAccountTypes accountType = Authenticator.ValidAccountTypes.getEnumByValue(account.type);
                cookie = MailAccountConstants.buildCookie(login, accountType.getCookieDomain());
            }
            TrustedUrlsMatcher matcher = new TrustedUrlsMatcher(context);
            for (String url : trustedUrls) {
                // A trusted url is loaded with credentials only if the matcher recognizes it.
                // Otherwise it is taken off the pending count without a request.
                if (matcher.matchTrustedUrl(url) != null) {
                    loadImage(url, cookie, accessToken);
                } else {
                    log.e("URL " + url + " should be added to trusted URLs!");
                    decrementPending();
                }
            }
        }
    }

    /**
     * Builds the Glide model: a cookie goes in as a request header, an access token as an
     * access_token query parameter, and with neither the plain url is used. If both are given, a
     * non-empty cookie wins.
     */
    private void loadImage(String url, @Nullable String cookie, @Nullable String accessToken) {
        LazyHeaders.Builder header = new LazyHeaders.Builder();
        GlideUrl glideUrl = new GlideUrl(url);
        if (!TextUtils.isEmpty(cookie)) {
            LazyHeaders lazyHeaders = header.addHeader("Cookie", cookie).build();
            glideUrl = new GlideUrl(url, lazyHeaders);
        } else if (!TextUtils.isEmpty(accessToken)) {
            glideUrl = new GlideUrlWithQueryParameter(url, "access_token", accessToken);
        }
        ImagePreLoadListener imagePreLoadListener = new ImagePreLoadListener(this);
		// Results go to the disk cache and skip the memory cache, so the fetch warms later loads
		// without filling memory. submit runs the request with no view target.
		Glide.with(context)
				.load(glideUrl)
				.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).skipMemoryCache(true))
				.addListener(imagePreLoadListener)
				.submit();
    }

    private void decrementPending() {
        pendingCount--;
    }

    /**
     * True when the success being handled is the last one outstanding. With two urls the count
     * starts at 2: the first success sees 2 and decrements it to 1, and the second sees 1 and
     * fires onAllLoaded, leaving the count at 1. With no urls at all the count is 0, and no
     * callback fires.
     */
    private boolean isLastPending() {
        return pendingCount == 1;
    }

    private void resetPending() {
        pendingCount = -1;
    }

    private void notifyAllLoaded() {
        if (preloadListener != null) {
            preloadListener.onAllLoaded();
        }
    }

    private void notifyLoadError() {
        if (preloadListener != null) {
            preloadListener.onLoadError();
        }
    }

    /**
     * Per-request Glide listener that feeds each result back into the preloader's shared count.
     */
    private static class ImagePreLoadListener implements RequestListener {

        private final Reference<GlideImagePreLoader> loaderRef;

        ImagePreLoadListener(GlideImagePreLoader loader) {
            // Held weakly so pending Glide requests do not keep the preloader and its context
            // alive. Once the preloader is collected, the callbacks do nothing.
            loaderRef = new WeakReference<>(loader);
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            GlideImagePreLoader loader = loaderRef.get();
            if (loader != null) {
                loader.resetPending();
                loader.notifyLoadError();
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Glide passes the resource as Object; the cast assumes the default Drawable load.
            return onImagePreloaded((Drawable) resource, model, target, dataSource, isFirstResource);
        }

        public boolean onImagePreloaded(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            GlideImagePreLoader loader = loaderRef.get();
            if (loader != null) {
                if (loader.isLastPending()) {
                    loader.notifyAllLoaded();
                } else {
                    loader.decrementPending();
                }
            }
            return false;
        }
    }

    public interface GlidePreloadListener {
        void onAllLoaded();

        void onLoadError();
    }
}
