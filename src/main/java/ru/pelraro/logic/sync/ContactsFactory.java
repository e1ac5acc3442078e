/*
 * Declares an empty parameter holder and a builder that only keeps a list of contacts.
 */
package ru.pelraro.logic.sync;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.contact.Contact;

public class ContactsFactory {
    private static class Params {

    }

    public static class Builder {
        private List<Contact> contacts = new ArrayList<>();
    }
}
