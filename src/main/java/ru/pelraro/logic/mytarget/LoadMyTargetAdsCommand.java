/*
 * Loads every given appwall ad in parallel on the ADVERTISING executor. It blocks until each ad
 * has reported either a load or no ad, then turns the banners into sections. A latch shared with
 * one listener per ad joins the asynchronous callbacks back into this synchronous command.
 * Sections keep the input order, and ads that returned no banners produce no section.
 */
package ru.pelraro.logic.mytarget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.adapter.MyTargetSection;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadMyTargetAdsCommand")
public class LoadMyTargetAdsCommand extends Command {

    private static final Log log = Log.getLog(LoadMyTargetAdsCommand.class);

    private final Context context;
    private List<AppwallAdWrapper> wrappers;

    @Override
    protected Object onExecute(ExecutorSelector caller) {
        return loadAds(caller);
    }

    public LoadMyTargetAdsCommand(Context context, List<AppwallAdWrapper> wrappers) {
        // The command carries no params; its input is the wrapper list passed here.
        super(null);
        this.context = context;
        this.wrappers = wrappers;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("ADVERTISING");
    }

    protected List<MyTargetSection> loadAds(ExecutorSelector caller) {
        List<MyTargetSection> result = new ArrayList<>();
        // One count per ad. With an empty list the latch starts at zero, await returns at once,
        // and the result is empty.
        CountDownLatch latch = new CountDownLatch(wrappers.size());
        for (AppwallAdWrapper ad : wrappers) {
            // The listener is attached before load starts, so a callback that fires during load is
            // still counted.
            ad.getAd().setListener(new LatchedLoadListener(latch));
            ad.getAd().load();
        }
        try {
            latch.await();
        } catch (InterruptedException ignore) {

        }
        log.d("Loaded sections " + wrappers.size());
        for (AppwallAdWrapper chunk : wrappers) {
            List<NativeAppwallBanner> banners = chunk.getAd().getBanners();
            // Sections with no banners are left out, so the result can be shorter than the wrapper
            // list.
            if (banners.size() == 0) continue;
            MyTargetSection section = new MyTargetSection(chunk.getSectionId());
            section.setTitle(chunk.getTitle(context));
            for (NativeAppwallBanner banner : banners) {
                // One banner that asks for category highlighting is enough to make the whole
                // section visible; the flag is never cleared.
                if (banner.isRequireCategoryHighlight()) {
                    section.setVisible(true);
                }
                // Sub-item banners go to the section's extra list, and all other banners go to its
                // main list.
                if (banner.isSubItem()) {
                    section.addExtraBanner(banner);
                } else {
                    section.addBanner(banner);
                }
            }
            result.add(section);
        }
        return result;
    }

    /**
     * Counts down once for onLoad or onNoAd, so an ad without banners still releases the waiting
     * command. Clicks, dismissals and displays are ignored.
     */
    private static class LatchedLoadListener implements NativeAppwallAd.AppwallAdListener {

        private final CountDownLatch latch;

        LatchedLoadListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onLoad(NativeAppwallAd ad) {
            latch.countDown();
        }

        @Override
        public void onNoAd(String reason, NativeAppwallAd ad) {
            latch.countDown();
        }

        @Override
        public void onClick(NativeAppwallBanner banner, NativeAppwallAd ad) {

        }

        @Override
        public void onDismiss(NativeAppwallAd ad) {

        }

        @Override
        public void onDisplay(@NonNull NativeAppwallAd ad) {

        }
    }

}
