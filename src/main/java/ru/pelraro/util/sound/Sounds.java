/*
 * Factory for the app's sound effects, each a PreferenceSound that ties a preference key and
 * configuration SoundKey to a raw resource. Every call creates a new instance, which still equals
 * earlier ones through its resource id.
 */
package ru.pelraro.util.sound;

import com.my.mail.R;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.config.Configuration;

public class Sounds {

    public static Sound errorSound() {
        return createErrorSound();
    }

    public static Sound sendSound() {
        return createSendSound();
    }

    public static Sound spamSound() {
        return createSpamSound();
    }

    public static Sound removeSound() {
        return createRemoveSound();
    }

    public static Sound selectSound() {
        return createSelectSound();
    }

    private static PreferenceSound createErrorSound() {
        // The error sound is skippable, so it is dropped when it arrives while a non-interruptable
        // sound is playing.
        return new PreferenceSound("sound_error", Configuration.SoundKey.ERROR, true, R.raw.refresh_messages_failed_09);
    }

    private static PreferenceSound createSendSound() {
        return new PreferenceSound("sound_send_mail", Configuration.SoundKey.SEND, R.raw.send_message_08);
    }

    private static PreferenceSound createSpamSound() {
        return new PreferenceSound("sound_mark_spam", Configuration.SoundKey.SPAM, R.raw.mark_as_spam_10);
    }

    private static PreferenceSound createRemoveSound() {
        return new PreferenceSound("sound_remove_mail", Configuration.SoundKey.REMOVE, R.raw.delete_message_1);
    }

    private static PreferenceSound createSelectSound() {
        // The select sound is both skippable and interruptable, so any new sound cuts it short.
        return new PreferenceSound("sound_select", Configuration.SoundKey.SELECT, true, true, R.raw.select_messages_03);
    }

    /**
     * Lists all five sounds, each freshly created, in a fixed order.
     */
    public static List<PreferenceSound> allSounds() {
        return Arrays.asList(
                createErrorSound(),
                createRemoveSound(),
                createSendSound(),
                createSpamSound(),
                createSelectSound()
        );
    }
}
