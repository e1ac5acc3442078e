/*
 * Holds the advertising contents together with their advertising parameters. Both references are
 * final, set once in the constructor and returned as given without copying, so a caller that
 * changes the collection changes what later readers see.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collection;

import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.logic.content.AdvertisingContent;

public class AdsConfiguration {

    private final Collection<AdvertisingContent> advertisingContents;
    private final AdvertisingParameters advertisingParameters;

    public AdsConfiguration(Collection<AdvertisingContent> advertisingContents, AdvertisingParameters advertisingParameters) {
        this.advertisingContents = advertisingContents;
        this.advertisingParameters = advertisingParameters;
    }

    public Collection<AdvertisingContent> getAdvertisingContents() {
        return advertisingContents;
    }

    public AdvertisingParameters getAdvertisingParameters() {
        return advertisingParameters;
    }
}
