package ru.pelraro.logic.content.sync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.cmd.sync.base.creators.MultipleCommandCreatorWithMatcher;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiplePendingActionBuilderTest {

    private static class SameValueCreator implements MultipleCommandCreatorWithMatcher<String> {
        @Override
        public boolean matches(String left, String right) {
            return left.equals(right);
        }

        @Override
        public Command<?, ?> createMailboxCommand(Context context, MailboxContext mailboxContext,
                                                  Map<PendingSyncAction, ? extends String> params) {
            return null;
        }
    }

    @Test
    public void groupsMatchingValuesIntoOneAction() {
        MultiplePendingActionBuilder<String> builder = new MultiplePendingActionBuilder<>(String.class, "id", new SameValueCreator());
        assertTrue(builder.add(new PendingSyncAction(SyncActionType.CHANGE_MAIL_FOLDER_MARK, 1, "a@example.com", false), "read"));
        assertTrue(builder.add(new PendingSyncAction(SyncActionType.CHANGE_MAIL_FOLDER_MARK, 2, "a@example.com", false), "read"));
        assertNotNull(builder.build());
    }
}
