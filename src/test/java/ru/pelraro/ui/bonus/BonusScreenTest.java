/*
 * Checks the bonus cards screen end to end. Two cards are put in the stub store for an account of
 * the own domain, the server is started and the configuration reloaded, then the main screen's
 * drawer is opened and its Discounts entry clicked. The BonusActivity intent the main screen
 * starts is built by hand and the terms step is passed. The list is checked for both cards, and
 * the first card is opened until its barcode image has loaded, with pictures taken at each stage.
 */
package ru.pelraro.ui.bonus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.shown;
import static ru.pelraro.logic.content.impl.AppUser.runUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.Start;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;

/**
 * The sidebar's "Discounts" of an account of the product's own domain: the bonus cards come from the stand-in (host
 * key "bonus"), show in the list, and a card opens with its code and barcode. Pictures: target/pictures/BonusScreenTest-list.png,
 * BonusScreenTest-card.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BonusScreenTest {

    private static final String LOGIN = "alice@pelraro.ru";

    @Test
    public void showsCardsFromServerAndBarcode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        // Cards are added before the server starts, so its first answer already holds both.
        store.addBonus(LOGIN, new StubMailStore.Bonus("Corner Cafe", "20%", "Any coffee", "Any coffee on weekdays", "CAFE20",
                "2026-01-01", "2027-12-31"));
        store.addBonus(LOGIN, new StubMailStore.Bonus("Book Nook", "15%", "Paperbacks", "All paperbacks in the shop", "BOOK15",
                "2026-01-01", "2027-12-31"));
        // the stand-in's own configuration turns the cards on and trusts their barcode url
        StubMailServer server = new StubMailServer(store);
        try {
            StubServerSettings.apply(app, server.start());
            new AppUser(LOGIN, "secret");
            // Reloaded after the server settings are applied, so the configuration comes from this
            // server.
            AppUser.reloadConfiguration(app);
            Activity main = Start.launch();
            View sidebar = main.getWindow().getDecorView();
            // the toolbar's menu button
            ((SlideStackActivity) main).openNavigationDrawer();
            // The wait condition turns true only once 5000 ms of wall-clock time have passed,
            // giving the drawer that long to settle before its picture.
            long end = System.currentTimeMillis() + 5000;
            runUntil(() -> System.currentTimeMillis() > end);
            Screens.picture(main, "BonusScreenTest-main");
            runUntil(() -> shown(sidebar, "Discounts") != null);
            shown(sidebar, "Discounts").performClick();
            // Robolectric records the started activity instead of launching it, so the bonus
            // screen is built from that intent.
            Intent open = shadowOf(main).getNextStartedActivity();
            Activity bonuses = Robolectric.buildActivity(BonusActivity.class, open).setup().get();
            View list = bonuses.getWindow().getDecorView();
            // the terms on the first visit
            runUntil(() -> shown(list, bonuses.getString(com.my.mail.R.string.bonus_see_discounts)) != null);
            shown(list, bonuses.getString(com.my.mail.R.string.bonus_see_discounts)).performClick();
            runUntil(() -> shown(list, "Corner Cafe") != null && shown(list, "Book Nook") != null);
            // The card's discount value is shown with " off" appended, so "20%" appears as "20%
            // off".
            assertNotNull(shown(list, "20% off"));
            Screens.picture(bonuses, "BonusScreenTest-list");
            // a card opens with its barcode, the image the stand-in makes of the card's code
            ((RecyclerView) bonuses.findViewById(com.my.mail.R.id.bonus_recycler_view)).getChildAt(0).performClick();
            // The barcode loads asynchronously; a BitmapDrawable in the view marks that the image
            // has arrived.
            runUntil(() -> bonuses.findViewById(com.my.mail.R.id.barcode) != null
                    && ((ImageView) bonuses.findViewById(com.my.mail.R.id.barcode)).getDrawable() instanceof BitmapDrawable);
            assertNotNull(shown(list, "CAFE20"));
            Screens.picture(bonuses, "BonusScreenTest-card");
        } finally {
            // Stopped in finally, so a failed wait or assertion still shuts the server down.
            server.stop();
        }
    }
}
