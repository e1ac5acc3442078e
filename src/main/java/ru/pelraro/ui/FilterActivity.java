/*
 * Screen that shows FilterFragment, created from the launching intent, inside a bare fragment
 * container.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.FilterFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FilterActivity")
public class FilterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, FilterFragment.newInstance(getIntent()));
        }
    }
}
