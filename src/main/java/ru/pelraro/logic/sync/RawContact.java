package ru.pelraro.logic.sync;

import java.util.List;

/**
 * An address book contact as it is written to the system contacts under the mail account. The
 * source id ties the system contact to the contact of the mail address book.
 */
public final class RawContact {

    private final String displayName;
    private final String firstName;
    private final String lastName;
    private final String nickname;
    private final String email;
    private final String avatarUrl;
    private final long sourceId;
    private final List<RawContactPhone> phones;

    private RawContact(String displayName, String firstName, String lastName, String nickname, String email,
                       String avatarUrl, long sourceId, List<RawContactPhone> phones) {
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nickname = nickname;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.sourceId = sourceId;
        this.phones = phones;
    }

    public static RawContact create(String displayName, String firstName, String lastName, String nickname,
                                    String email, String avatarUrl, long sourceId, List<RawContactPhone> phones) {
        return new RawContact(displayName, firstName, lastName, nickname, email, avatarUrl, sourceId, phones);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getSourceId() {
        return sourceId;
    }

    public List<RawContactPhone> getPhones() {
        return phones;
    }

    /**
     * A phone number with its ContactsContract phone type.
     */
    public static final class RawContactPhone {
        private final String number;
        private final int type;

        public RawContactPhone(String number, int type) {
            this.number = number;
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public int getType() {
            return type;
        }
    }
}
