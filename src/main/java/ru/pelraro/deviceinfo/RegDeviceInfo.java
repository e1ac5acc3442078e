/*
 * Adds a way to give the inherited device fields as a single JSON string, for the registration
 * form.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Device information sent with registration requests; the registration form also carries it as a
 * JSON string.
 */
@LogConfig(logLevel = Level.D, logTag = "RegDeviceInfo")
public class RegDeviceInfo extends DeviceInfo {

    private static final long serialVersionUID = 6085297913518206614L;
    private static final Log LOG = Log.getLog(RegDeviceInfo.class);

    public RegDeviceInfo(Context context) {
        super(context);
    }

    /**
     * The fields as a JSON object string; an empty object if it cannot be built.
     */
    public String getJson() {
        // The same keys as the query parameters, e.g. {"os":"Android","lang":"ru",...}.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            LOG.e("Cannot build device info json", e);
            // If building the JSON fails, the error is logged and an empty object is sent, so the
            // form always gets valid JSON.
            return "{}";
        }
    }
}
