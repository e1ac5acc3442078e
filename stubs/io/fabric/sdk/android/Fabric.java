// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served): Fabric is never started here,
// so it never reports itself initialized and no kit reports anything.
package io.fabric.sdk.android;

public class Fabric {

    public static boolean isInitialized() {
        return false;
    }

    private Fabric() {
    }
}
