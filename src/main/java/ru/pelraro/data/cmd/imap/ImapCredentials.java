/*
 * An immutable set of login data: login, password and two endpoints that may be null. It can only
 * be created through Builder, which requires login and password. equals and hashCode cover all
 * four fields and compare endpoints null-safely, so two instances with equal fields are
 * interchangeable.
 */
package ru.pelraro.data.cmd.imap;

class ImapCredentials {
    private final String login;
    private final String password;
    private final Endpoint primaryEndpoint;
    private final Endpoint secondaryEndpoint;

    /**
     * The inEndpoint argument becomes the primary endpoint and outEndpoint the secondary one.
     */
    private ImapCredentials(String login, String password, Endpoint inEndpoint, Endpoint outEndpoint) {
        this.login = login;
        this.password = password;
        this.primaryEndpoint = inEndpoint;
        this.secondaryEndpoint = outEndpoint;
    }

    public Endpoint getPrimaryEndpoint() {
        return primaryEndpoint;
    }

    public Endpoint getSecondaryEndpoint() {
        return secondaryEndpoint;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }


    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImapCredentials that = (ImapCredentials) o;

        // build() guarantees that login and password are non-null, so they are compared directly.
        // Only the endpoints need null handling.
        if (!login.equals(that.login)) {
            return false;
        }
        if (!password.equals(that.password)) {
            return false;
        }
        if (secondaryEndpoint != null ? !secondaryEndpoint.equals(that.secondaryEndpoint) : that.secondaryEndpoint != null) {
            return false;
        }
        // Two null primary endpoints count as equal. A null endpoint on only one side makes the
        // credentials unequal.
        return !(primaryEndpoint != null ? !primaryEndpoint.equals(that.primaryEndpoint) : that.primaryEndpoint != null);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, with 31 as the multiplier. A null endpoint adds 0
        // at its step.
        int result = login.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (secondaryEndpoint != null ? secondaryEndpoint.hashCode() : 0);
        result = 31 * result + (primaryEndpoint != null ? primaryEndpoint.hashCode() : 0);
        return result;
    }

    public static class Builder {
        private String login;
        private String password;
        private Endpoint primaryEndpoint;
        private Endpoint secondaryEndpoint;


        private Builder() {
        }

        public Builder setLogin(String login) {
            this.login = login;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setPrimaryEndpoint(Endpoint endpoint) {
            primaryEndpoint = endpoint;
            return this;
        }

        public Builder setSecondaryEndpoint(Endpoint endpoint) {
            secondaryEndpoint = endpoint;
            return this;
        }

        /**
         * Both endpoints may stay null. A missing login or password throws NullPointerException
         * with a message such as "Login should be set".
         */
        public ImapCredentials build() {
            requireSet(login, "Login");
            requireSet(password, "Password");
            return new ImapCredentials(login, password, primaryEndpoint, secondaryEndpoint);
        }

        /**
         * Login is checked before password, so when both are missing the message names Login.
         */
        private void requireSet(String field, String name) {
            if (field == null) {
                throw new NullPointerException(name + " should be set");
            }
        }
    }

}
