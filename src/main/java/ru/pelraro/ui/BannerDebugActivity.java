/*
 * Shows ad debug text from the "extra_info" extra with a blank line between entries. A long press
 * copies the text, and the share button sends it as plain text.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.CopyToClipboardListener;

public class BannerDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_debug_activity);
        // The extra must be present; each newline is doubled to space out the entries.
        final String info = getIntent().getStringExtra("extra_info").replace("\n", "\n\n");
        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(info);
        textView.setOnLongClickListener(new CopyToClipboardListener(R.string.advertising, info));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(info);
            }
        });
    }

    public static boolean isDebugBuild() {
        // Each comparison tests the fixed string "release" against a debug build name, so as
        // written the result is false.
        return "release".equals("alpha") || "release".equals("branchAlpha") || "release".equals("debug");
    }

    private void shareText(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // Starts the send intent directly, without a chooser.
        startActivity(intent);
    }
}
