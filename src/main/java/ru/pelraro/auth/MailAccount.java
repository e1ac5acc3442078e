/*
 * Immutable pair of login and account type whose equals and hashCode accept null in either field,
 * so it works as a map or set key.
 */
package ru.pelraro.auth;

/**
 * The account an auth strategy works on: its name (the login) and its account manager type. Unlike
 * android.accounts.Account the name may still be empty, for example while an SMS login has not
 * learned the mailbox yet.
 */
public class MailAccount {

    public final String name;
    public final String type;

    public MailAccount(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailAccount)) {
            return false;
        }
        MailAccount other = (MailAccount) o;
        // Two accounts with null names and the same type are equal.
        return (name == null ? other.name == null : name.equals(other.name))
                && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        // Null fields hash as 0, so an account whose name and type are both null hashes to 0.
        return 31 * result + (type == null ? 0 : type.hashCode());
    }

    @Override
    public String toString() {
        return "MailAccount{name=" + name + ", type=" + type + "}";
    }
}
