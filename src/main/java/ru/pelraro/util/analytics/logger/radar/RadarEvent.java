/*
 * Value object for one radar event: its name, an optional account and its own HashMap of
 * parameters. It is serializable so that stored events can be read back later.
 */
package ru.pelraro.util.analytics.logger.radar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event kept for the radar upload: its name, the account it belongs to and its
 * parameters. Stored by serialization, so it is Serializable and holds its own copy of the
 * parameters.
 */
public class RadarEvent implements Serializable {

    /**
     * Changing this number makes events stored earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @NonNull
    private final String name;
    @Nullable
    private final String account;
    @NonNull
    private final HashMap<String, String> params;

    public RadarEvent(@NonNull String name, @Nullable String account, @NonNull Map<String, String> params) {
        this.name = name;
        this.account = account;
        // Copying into a HashMap keeps the field serializable whatever Map the caller passes, and
        // later changes to the caller's map don't reach the event.
        this.params = new HashMap<>(params);
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * The account the event is uploaded for; null or empty when the event named none.
     */
    @Nullable
    public String getAccount() {
        return account;
    }

    @NonNull
    public Map<String, String> getParams() {
        // The internal map itself is returned, so changes made through it alter this event.
        return params;
    }

    @Override
    public String toString() {
        return "RadarEvent{name='" + name + "', account='" + account + "', params=" + params + '}';
    }
}
