package ru.pelraro.ui.writemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.idleUntil;
import static ru.pelraro.Screens.shown;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * The compose screen as the mail list's "new mail" action opens it for the signed-in account: the recipient,
 * subject and body fields, and the emoji picker that the smile button above the body opens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteMailScreenTest {

    private StubApiAccount account;

    @After
    public void tearDown() {
        account.stop();
    }

    @Test
    public void opensWithFieldsAndEmojiPicker() throws Exception {
        account = new StubApiAccount();
        MailContentProvider.getAccountDao(account.app).create(new MailboxProfile(StubApiAccount.LOGIN, "secret"));
        idleUntil(() -> CommonDataManager.from(account.app).hasMultipleAccounts());
        Intent intent = WriteActivity.createIntentForAction(account.app.getString(R.string.action_new_mail))
                .addCategory(Intent.CATEGORY_DEFAULT);
        String target = account.app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        assertEquals(WriteActivity.class.getName(), target);

        Activity screen = Robolectric.buildActivity(WriteActivity.class, intent.setClassName(account.app, target)).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> root.findViewById(R.id.mailbox_create_new_body) != null);
        assertNotNull(shown(root, "To:"));
        assertNotNull(shown(root, "Subject:"));
        assertNotNull(root.findViewById(R.id.subject));
        Screens.picture(screen, "WriteMailScreenTest-compose");

        // the smile button shows while the body has the focus; it opens the picker, whose smiles tab shows the groups
        root.findViewById(R.id.mailbox_create_new_body).requestFocus();
        View emoji = root.findViewById(R.id.toggleEmoji);
        idleUntil(() -> emoji.getVisibility() == View.VISIBLE);
        emoji.findViewById(R.id.toggle_btn).performClick();
        idleUntil(() -> shadowOf(account.app).getLatestPopupWindow() != null && shadowOf(account.app).getLatestPopupWindow().isShowing());
        PopupWindow picker = shadowOf(account.app).getLatestPopupWindow();
        root.findViewById(R.id.panel_btn_smiles).performClick();
        // the first page keeps the recent smiles, none yet: the second group tab shows the first group
        ((ViewGroup) picker.getContentView().findViewById(github.ankushsachdeva.emojicon.R.id.e)).getChildAt(1).performClick();
        View pickerView = picker.getContentView().getRootView();
        idleUntil(() -> shown(pickerView, "\uD83D\uDE00") != null);
        Screens.picture("WriteMailScreenTest-emoji", root, pickerView);
    }
}
