// Stand-in for the Nielsen measurement SDK behind ru.pelraro.util.NielsenSdk (an audience-measurement service, not
// served and not rebuilt): it measures nothing, so it has no opt-out page and the About screen shows no opt-out link.
package ru.pelraro.util;

public class NielsenSdkStandIn implements NielsenSdk {

    @Override
    public String getOptOutUrl() {
        return null;
    }
}
