// Stand-in for com.google.firebase.perf.network.FirebasePerfOkHttpClient of Firebase Performance
// Monitoring (not served): runs the call as it is, with nothing measured.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    private FirebasePerfOkHttpClient() {
    }
}
