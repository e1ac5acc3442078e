/*
 * A show rule that passes only when the connection quality reported by the located
 * ConnectionClassManager equals the configured value exactly. It ignores events.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.utils.Locator;

public class ConnectionQualityRule implements ShowRule {

    private ConnectionQuality quality;

    public ConnectionQualityRule(ConnectionQuality quality) {
        this.quality = quality;
    }

    @Override
    public boolean isShown(Context context) {
        // The manager is looked up on every call, so the answer follows the current measurement.
        return Locator.from(context).locate(ConnectionClassManager.class).getQuality() == quality;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
    }
}
