/*
 * Enumerates the four ad interactions: a click or deep-link click on either a banner or a card.
 * Each constant routes to a Visitor method and picks how a tracker is obtained from the ads
 * manager. doAction maps plain clicks to visitClick and deep-link clicks to visitDeepLinkClick,
 * whatever the source.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdsTracker;

public enum ActionType {

    ON_BANNER_CLICK {

        @Override
        public <T> T doAction(@NonNull Visitor<T> visitor) {
            return visitor.visitClick();
        }

        @Override
        public AdsTracker<? extends AdsTracker<?>> getTracker(AdsManager manager, AdLocation.Type location) {
            // Both banner constants call createLocationTracker, while both card constants call
            // getLocationTracker on the manager.
            return manager.createLocationTracker(location);
        }
    },
    ON_BANNER_DEEP_LINK_CLICK {

        @Override
        public <T> T doAction(@NonNull Visitor<T> visitor) {
            return visitor.visitDeepLinkClick();
        }

        @Override
        public AdsTracker<? extends AdsTracker<?>> getTracker(AdsManager manager, AdLocation.Type location) {
            return manager.createLocationTracker(location);
        }
    },
    ON_CARD_CLICK {
        @Override
        public <T> T doAction(@NonNull Visitor<T> visitor) {
            return visitor.visitClick();
        }

        @Override
        public AdsTracker<? extends AdsTracker<?>> getTracker(AdsManager manager, AdLocation.Type location) {
            return manager.getLocationTracker(location);
        }
    },
    ON_CARD_DEEP_LINK_CLICK {
        @Override
        public <T> T doAction(@NonNull Visitor<T> visitor) {
            return visitor.visitDeepLinkClick();
        }

        @Override
        public AdsTracker<? extends AdsTracker<?>> getTracker(AdsManager manager, AdLocation.Type location) {
            return manager.getLocationTracker(location);
        }
    },;

    /**
     * Double dispatch: the constant chooses the visitor method, and the visitor chooses the result
     * type T.
     */
    public abstract <T> T doAction(@NonNull Visitor<T> visitor);

    public abstract AdsTracker<? extends AdsTracker<?>> getTracker(AdsManager manager, AdLocation.Type location);

    public interface Visitor<T> {

        T visitClick();

        T visitDeepLinkClick();
    }
}
