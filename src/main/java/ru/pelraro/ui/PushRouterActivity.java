/*
 * Relays an incoming intent to a service in this app's package and then closes without showing any
 * content.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "PushRouterActivity", logLevel = Level.D)
public class PushRouterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String[] ids = intent.getStringArrayExtra("mails");
        // The service intent reuses the incoming action and copies the account and mails extras.
        // setPackage keeps it within this application's package.
        startService(new Intent(getIntent().getAction())
                .putExtra("account", getIntent().getStringExtra("account"))
                .putExtra("mails", ids)
                .setPackage(getPackageName()));
        finish();
        // onPinCancelled is called after finish.
        onPinCancelled();
    }

}
