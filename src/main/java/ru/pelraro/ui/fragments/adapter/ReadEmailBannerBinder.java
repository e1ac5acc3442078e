/*
 * Contract for objects that bind a banner inside a read-email view: they take advertising
 * parameters, expose an impression handler, are attached to a Surface and are released when done.
 * A Surface bundles the host view, a position provider that measures it, and tracking parameters
 * added through chained calls.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.AdvertisingParameters;

public interface ReadEmailBannerBinder {

    void setParameters(AdvertisingParameters parameters);

    ImpressionHandler getImpressionHandler();

    void attachSurface(Surface surface);

    void release();

    class Surface {

        @NonNull
        private AdPositionProvider positionProvider;
        @NonNull
        private View view;
        /**
         * Calling putParam again with the same key replaces the earlier list of values.
         */
        @NonNull
        private Map<String, List<String>> trackingParams = new HashMap<>();

        private Surface(@NonNull View surface) {
            view = surface;
        }

        /**
         * The new Surface holds only the view; the position provider and tracking parameters are
         * added afterwards through the chained setters.
         */
        public static Surface of(@NonNull View surface) {
            return new Surface(surface);
        }

        public Surface setPositionProvider(@NonNull AdPositionProvider positionProvider) {
            this.positionProvider = positionProvider;
            return this;
        }

        public Surface putParam(@NonNull String key, @NonNull List<String> values) {
            trackingParams.put(key, values);
            return this;
        }

        View getView() {
            return view;
        }

        AdPositionProvider getPositionProvider() {
            return positionProvider;
        }

        Map<String, List<String>> getParams() {
            // The map is a read-only view of the live map, so later putParam calls show through,
            // but callers cannot change it.
            return Collections.unmodifiableMap(trackingParams);
        }
    }

    interface ImpressionHandler {
        void onImpression();
    }

    interface AdPositionProvider {
        /**
         * Takes a RectF supplied by the caller and returns nothing, so the measurement is written
         * into that rect.
         */
        void measureView(@NonNull View view, @NonNull RectF rect);
    }
}
