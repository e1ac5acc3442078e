/*
 * Each validator returns a UserDataValidator.Result. The tests check isError at the edges of what
 * is allowed and read the message through the same resource provider the screen uses. The last
 * test covers NewMailFragment.findFirstError, which scans an ordered list of results.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.pelraro.AppTestRunner;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.utils.ContextResourceProvider;

/**
 * The checks a mail passes before it is sent, scheduled or its feedback form submitted, and the
 * message the writing screen shows for the first one that fails.
 */
@RunWith(AppTestRunner.class)
public class SendValidatorsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resolves the message from the application's resources, so the expected strings are the app's
     * default texts.
     */
    private String message(UserDataValidator.Result result) {
        return result.getErrorMessage(ContextResourceProvider.from(context));
    }

    @Test
    public void attachmentsInsideTheMailMayTakeTwentyFiveMegabytesTogether() {
        AttachmentsSizeValidator validator = new AttachmentsSizeValidator();
        assertFalse(validator.getValidationResult(0L).isError());
        // 25 × 1024 × 1024 = 26,214,400 bytes passes and one byte more fails, so the limit is
        // inclusive.
        assertFalse(validator.getValidationResult(25L * 1024 * 1024).isError());
        UserDataValidator.Result tooBig = validator.getValidationResult(25L * 1024 * 1024 + 1);
        assertTrue(tooBig.isError());
        assertEquals("The attachments are too big to send", message(tooBig));
    }

    @Test
    public void aScheduledMailMustBeScheduledForATimeStillToCome() {
        SendDateValidator validator = new SendDateValidator(context);
        long now = System.currentTimeMillis();
        // Zero means the mail is not scheduled and passes. An hour ahead passes and a minute ago
        // fails; these wide margins keep the result steady however long passes between reading now
        // and validating.
        assertFalse("not scheduled", validator.getValidationResult(0L).isError());
        assertFalse(validator.getValidationResult(now + 60 * 60 * 1000L).isError());
        UserDataValidator.Result past = validator.getValidationResult(now - 60 * 1000L);
        assertTrue(past.isError());
        assertEquals("The send time has already passed", message(past));
    }

    @Test
    public void feedbackNeedsTextOfTheUsersOwnBeyondTheTemplate() {
        FeedbackBodyValidator validator = new FeedbackBodyValidator("Device: Pixel\nApp: 1.0");
        assertTrue(validator.getValidationResult("").isError());
        // Whitespace around the template and blank lines after it still leave no text of the
        // user's own, and text that is only spaces fails with the message checked next.
        assertTrue(validator.getValidationResult("  Device: Pixel\nApp: 1.0\n\n").isError());
        assertEquals("Please describe the problem", message(validator.getValidationResult("   ")));
        assertFalse(validator.getValidationResult("Device: Pixel\nApp: 1.0\nThe list does not refresh").isError());
    }

    @Test
    public void theFirstFailingCheckIsTheOneShown() {
        UserDataValidator.Result tooBig = new AttachmentsSizeValidator().getValidationResult(26L * 1024 * 1024);
        // 1000 ms after the epoch is long past, so this result is an error too. Putting it after
        // tooBig shows that list order decides which error is returned, and assertSame shows that
        // the same instance comes back.
        UserDataValidator.Result past = new SendDateValidator(context).getValidationResult(1000L);
        UserDataValidator.Result fine = new AttachmentsSizeValidator().getValidationResult(1L);
        assertSame(tooBig, NewMailFragment.findFirstError(Arrays.asList(fine, tooBig, past)));
        // A list with no error gives null, which the screen reads as free to proceed.
        assertNull(NewMailFragment.findFirstError(Arrays.asList(fine, fine)));
    }
}
