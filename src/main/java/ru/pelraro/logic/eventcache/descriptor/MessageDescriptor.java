/*
 * Descriptor for mail messages that copies through the copy constructor and counts the reminder
 * flag in equality and hashing.
 */
package ru.pelraro.logic.eventcache.descriptor;

import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;

public class MessageDescriptor extends BaseFieldDescriptor<MailMessage> {

    @Override
    public MailMessage copy(MailMessage value) {
        return new MailMessage(value);
    }

    @Override
    public boolean isEqual(MailMessage value1, MailMessage value2) {
        // Two messages equal by equals but with different reminder flags are unequal here, and the
        // hash also includes the flag so equal values keep equal hashes.
        return super.isEqual(value1, value2)
                && value1.hasReminder() == value2.hasReminder();
    }

    @Override
    public int hash(MailMessage value) {
        return Objects.hash(super.hash(value), value.hasReminder());
    }
}
