package ru.pelraro.util.network_state;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.AppTestRunner;

@RunWith(AppTestRunner.class)
public class NetworkStateProviderTest {

    @Test
    public void refreshReadsTheCurrentConnection() {
        // Robolectric's device is on a connected mobile network.
        NetworkStateProvider provider = new NetworkStateProvider(RuntimeEnvironment.getApplication());
        provider.refresh();
        assertEquals(NetworkStateReceiver.NetworkState.MOBILE, provider.getState());
    }
}
