/*
 * Holds one autocomplete suggestion, built either from raw values or from a Contact, and exposes
 * its name, email and priority through Suggestion. Identity rests on the email alone: equals and
 * hashCode ignore name, priority and suggestion type, so a hash set keeps one entry per address.
 * The suggestion type is the only field that can change after construction, and changing it never
 * affects equality.
 */
package ru.pelraro.logic.addressbook;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.contact.Contact;

public class ContactSuggestion implements Suggestion {

    private final String email;
    private final String displayName;
    private final int priority;
    /**
     * Not final, unlike the other fields, so setSuggestionType can retag a suggestion; it takes no
     * part in equals or hashCode.
     */
    private AddressbookAutoCompleteAdapter.SuggestionType suggestionType;

    public ContactSuggestion(String email, String displayName, int priority, AddressbookAutoCompleteAdapter.SuggestionType suggestionType) {
        this.email = email;
        this.displayName = displayName;
        this.priority = priority;
        this.suggestionType = suggestionType;
    }

    /**
     * Reads email, display name and priority from the contact once; later changes to the contact
     * are not reflected here.
     */
    public ContactSuggestion(Contact contact, AddressbookAutoCompleteAdapter.SuggestionType suggestionType) {
        this.email = contact.getEmail();
        this.displayName = contact.getDisplayName();
        this.priority = contact.getPriority();
        this.suggestionType = suggestionType;
    }

    @Override
    @NotNull
    public String getName() {
        return displayName;
    }

    @Override
    @NotNull
    public String getEmail() {
        return this.email;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    public AddressbookAutoCompleteAdapter.SuggestionType getSuggestionType() {
        return suggestionType;
    }

    public void setSuggestionType(AddressbookAutoCompleteAdapter.SuggestionType suggestionType) {
        this.suggestionType = suggestionType;
    }

    /**
     * Kept in step with equals, since both use only the email: "a@x" named "Ann" and "a@x" named
     * "Anna" hash alike and compare equal.
     */
    @Override
    public int hashCode() {
        return this.email.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Uses an exact class check rather than instanceof, so a subclass instance never equals a
        // plain ContactSuggestion, even with the same email.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ContactSuggestion other = (ContactSuggestion) obj;

        return this.email.equals(other.email);
    }

    @Override
    public String toString() {
        return this.email + " : " + this.displayName + " : " + this.priority+ " : " + this.suggestionType;
    }

    @Override
    public boolean isEmailVisible() {
        return true;
    }
}
