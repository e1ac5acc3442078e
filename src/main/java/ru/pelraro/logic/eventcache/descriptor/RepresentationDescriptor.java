/*
 * Descriptor for thread representations that copies through the copy constructor and counts the
 * reminder flag in identity.
 */
package ru.pelraro.logic.eventcache.descriptor;

import java.util.Objects;

import ru.pelraro.data.entities.MailThreadRepresentation;

public class RepresentationDescriptor extends BaseFieldDescriptor<MailThreadRepresentation> {

    @Override
    public MailThreadRepresentation copy(MailThreadRepresentation value) {
        return new MailThreadRepresentation(value);
    }

    @Override
    public boolean isEqual(MailThreadRepresentation value1, MailThreadRepresentation value2) {
        // A reminder change alone makes two otherwise equal representations unequal.
        return super.isEqual(value1, value2)
                && value1.hasReminder() == value2.hasReminder();
    }

    @Override
    public int hash(MailThreadRepresentation value) {
        // The flag is mixed into the hash as well, keeping it consistent with isEqual.
        return Objects.hash(super.hash(value), value.hasReminder());
    }
}
