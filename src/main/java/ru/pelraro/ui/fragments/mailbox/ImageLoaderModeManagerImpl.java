/*
 * Decides whether message images may be loaded, using a stored preference that picks a never,
 * always or connection-quality policy. The allowed flag is read once from the policy at
 * construction. After that it changes only through the policy's permission callbacks, which reach
 * this object only while a listener is registered. The manager sits between the policy and one
 * outside listener and passes on a grant or denial only when the flag actually flips.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.concurrent.Callable;

import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.signal_indicator.SignalActionController;
import ru.pelraro.utils.Locator;

public class ImageLoaderModeManagerImpl implements ImageLoaderModeManager, ImageLoaderModeManager.OnPermissionChangeListener {

    /**
     * Cached answer of isImageLoadingAllowed. Without a registered listener it keeps the value
     * read in the constructor.
     */
    private boolean allowed;
    private OnPermissionChangeListener permissionListener;
    private final LoadingPolicy loadingPolicy;

    public ImageLoaderModeManagerImpl(@NonNull SharedPreferences sharedPreferences, @NonNull Context context) {
        LoadingPolicyFactory factory = LoadingPolicyFactory.from(sharedPreferences);
        loadingPolicy = factory.createPolicy(context);
        this.allowed = loadingPolicy.isImageLoadingAllowed();
    }

    @Override
    public boolean isImageLoadingAllowed() {
        return allowed;
    }

    @Override
    public void addPermissionListener(@NonNull OnPermissionChangeListener listener) {
        // Only one outside listener is kept, and a second call replaces the first. The manager
        // registers itself with the policy, so repeated notices can be filtered here.
        this.permissionListener = listener;
        loadingPolicy.setPermissionListener(this);
    }

    @Override
    public void removePermissionListener(@NonNull OnPermissionChangeListener listener) {
        // Removal is by identity. Removing a listener that has since been replaced leaves the
        // current listener and the policy subscription in place.
        if (this.permissionListener == listener) {
            this.permissionListener = null;
            loadingPolicy.setPermissionListener(null);
        }
    }

    @Override
    public void onPermissionGranted() {
        // Repeated grants are dropped, so the outside listener hears only a change from false to
        // true; onPermissionDenied mirrors this.
        if (!allowed) {
            this.allowed = true;
            if (permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
        }
    }

    @Override
    public void onPermissionDenied() {
        if (allowed) {
            this.allowed = false;
            if (permissionListener != null) {
                permissionListener.onPermissionDenied();
            }
        }
    }

    /**
     * Constant names must match the values stored under show_images_settings_pref, because from
     * looks them up with valueOf.
     */
    enum LoadingPolicyFactory {
        NEVER {
            @Override
            LoadingPolicy createPolicy(Context context) {
                return new StaticPolicy(false);
            }
        }, WIFI {
            @Override
            LoadingPolicy createPolicy(Context context) {
                return new GoodConnectionPolicy(context);
            }
        }, ALWAYS {
            @Override
            LoadingPolicy createPolicy(Context context) {
                return new StaticPolicy(true);
            }
        };

        public static LoadingPolicyFactory from(SharedPreferences sharedPreferences) {
            // A missing preference falls back to WIFI. A stored string that names no constant
            // makes valueOf throw IllegalArgumentException.
            return valueOf(sharedPreferences.getString("show_images_settings_pref", WIFI.name()));
        }

        abstract LoadingPolicy createPolicy(Context context);
    }

    private interface LoadingPolicy {

        boolean isImageLoadingAllowed();

        void setPermissionListener(OnPermissionChangeListener permissionListener);
    }

    /**
     * Ties permission to measured connection quality. It subscribes to quality changes while a
     * listener is set and re-evaluates on each change.
     */
    private static class GoodConnectionPolicy implements LoadingPolicy, ConnectionClassManager.ConnectionClassChangeListener {

        public static final ConnectionQuality goodQuality = ConnectionQuality.GOOD;
        private OnPermissionChangeListener permissionListener;
        private final ConnectionClassManager connectionClassManager;
        private final SignalActionController<Void> grantedController;
        private final SignalActionController<Boolean> allowedController;

        public GoodConnectionPolicy(Context context) {
            connectionClassManager = Locator.from(context).locate(ConnectionClassManager.class);
            // Registered so that GOOD quality runs the granted action and the default callable
            // runs the denied action.
            grantedController = new SignalActionController.Builder<Void>(context)
                    .putCallable(goodQuality, new NotifyPermissionGrantedAction())
                    .setDefaultCallable(new NotifyPermissionDeniedAction())
                    .build();
            // The same mapping as a plain answer: true for GOOD quality and false by default.
            allowedController = new SignalActionController.Builder<Boolean>(context)
                    .putCallable(goodQuality, new ReturnConstAction<>(true))
                    .setDefaultCallable(new ReturnConstAction<>(false))
                    .build();
        }

        @Override
        public void setPermissionListener(OnPermissionChangeListener permissionListener) {
            this.permissionListener = permissionListener;
            if (permissionListener != null) {
                // Subscribes only while someone listens; a null listener unsubscribes, which stops
                // the callbacks.
                connectionClassManager.addListener(this);
            } else {
                connectionClassManager.removeListener(this);
            }
        }

        @Override
        public void onQualityChanged(ConnectionQuality quality) {
            // The quality argument is not used; the controller's fetch decides which action runs.
            grantedController.fetch();
        }

        @Override
        public boolean isImageLoadingAllowed() {
            return allowedController.fetch();
        }

        private class NotifyPermissionGrantedAction implements Callable<Void> {

            public Void call() throws Exception {
                // Relies on permissionListener being set; it is non-null while this policy is
                // subscribed to quality changes.
                permissionListener.onPermissionGranted();
                return null;
            }
        }

        private class NotifyPermissionDeniedAction implements Callable<Void> {

            public Void call() throws Exception {
                permissionListener.onPermissionDenied();
                return null;
            }
        }

        private static class ReturnConstAction<T> implements Callable<T> {

            private final T value;

            public ReturnConstAction(T value) {
                this.value = value;
            }

            public T call() throws Exception {
                return value;
            }
        }
    }

    /**
     * Fixed answer for NEVER and ALWAYS. The answer cannot change, so listeners are ignored.
     */
    private static class StaticPolicy implements LoadingPolicy {
        private final boolean allowed;

        private StaticPolicy(boolean allowed) {
            this.allowed = allowed;
        }

        @Override
        public boolean isImageLoadingAllowed() {
            return allowed;
        }

        @Override
        public void setPermissionListener(OnPermissionChangeListener permissionListener) {
        }
    }
}
