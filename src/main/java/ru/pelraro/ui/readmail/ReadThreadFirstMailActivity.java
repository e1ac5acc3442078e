/*
 * Thread reading screen that makes the thread's first mail current once the mail adapter holds
 * items, and turns off swiping in its pager.
 */
package ru.pelraro.ui.readmail;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.ui.ReadThreadMailsActivity;
import ru.pelraro.ui.fragments.view.ScrollableViewPager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ReadThreadFirstMailActivity", logLevel = Level.D)
public class ReadThreadFirstMailActivity extends ReadThreadMailsActivity {

    private boolean firstMailOpened = false;

    @Override
    protected void onHeadersChanged() {
        checkAdapterInitialized();
        // Opens the first mail of the thread once, as soon as it is available
        if (!firstMailOpened && getAdapter().getRegularAdapter().getMailAdapter().getItemCount() > 0) {
            // Set before the header switch, so later header changes keep the current mail instead
            // of going back to item 0.
            firstMailOpened = true;
            setCurrentHeader(HeaderInfoBuilder.fromMessage((MailMessage) getAdapter().getRegularAdapter().getMailAdapter().getItem(0)));
        }
        super.onHeadersChanged();
    }

    @Override
    protected void setupViewPager(ScrollableViewPager viewPager) {
        super.setupViewPager(viewPager);
        // Scrolling is turned off after the base setup has configured the pager.
        viewPager.disableScrolling();
    }
}
