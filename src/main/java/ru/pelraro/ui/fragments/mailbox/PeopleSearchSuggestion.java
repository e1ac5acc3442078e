/*
 * Plain mutable holder for one person suggestion: email, display name and photo URL, all null
 * until set.
 */
package ru.pelraro.ui.fragments.mailbox;

public class PeopleSearchSuggestion {

    private String email;

    private String name;

    private String photoUrl;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public String toString() {
        // Anything that renders this object as text shows only the name, or "null" when no name
        // has been set.
        return name;
    }
}
