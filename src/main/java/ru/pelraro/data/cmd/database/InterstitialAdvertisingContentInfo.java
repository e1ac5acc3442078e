/*
 * Advertising content info of the interstitial type for a given location. When visited, it hands
 * the visitor only its location.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;

public class InterstitialAdvertisingContentInfo extends AdvertisingContentInfo {

    private static final long serialVersionUID = 3682159447244983360L;

    public InterstitialAdvertisingContentInfo(AdLocation location) {
        super(Advertising.Type.INTERSTITIAL, location);
    }

    @Override
    public <V> V acceptVisitor(Visitor<V> visitor) {
        // Dispatches to visitLocation with the location from the base class, not to a
        // type-specific visit method.
        return visitor.visitLocation(getLocation());
    }
}
