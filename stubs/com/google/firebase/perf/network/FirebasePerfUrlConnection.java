// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection of Firebase Performance
// Monitoring (not served): the connection is returned as it is, with nothing measured.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }

    private FirebasePerfUrlConnection() {
    }
}
