/*
 * Holds one server's connection settings as immutable values filled in through the fluent Builder.
 * The settings compare by value: equals and hashCode use all six fields, so equal servers can be
 * deduplicated in sets and maps. The startTls flag of the builder becomes the tls field.
 */
package ru.pelraro.logic.content;

/**
 * One IMAP or SMTP server of a provider, as the providers list describes it. Built with the
 * Builder; the protocol is "imap" or "smtp".
 */
public class ImapServerInfo {

    private final String host;
    private final int port;
    private final boolean ssl;
    private final boolean tls;
    private final String protocol;
    private final String authMechanism;

    /**
     * Copies every value out of the builder, so calling its setters after build does not change
     * objects already built.
     */
    private ImapServerInfo(Builder builder) {
        this.host = builder.hostname;
        this.port = builder.port;
        this.ssl = builder.ssl;
        this.tls = builder.startTls;
        this.protocol = builder.protocol;
        this.authMechanism = builder.authMechanism;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSsl() {
        return ssl;
    }

    /**
     * Whether the connection is upgraded with STARTTLS.
     */
    public boolean isTls() {
        return tls;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Empty when the provider names no mechanism.
     */
    public String getAuthMechanism() {
        return authMechanism;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImapServerInfo that = (ImapServerInfo) o;
        // Every field takes part, a null equal only to null; hashCode folds the same six fields,
        // which keeps the two consistent.
        return port == that.port
                && ssl == that.ssl
                && tls == that.tls
                && (host != null ? host.equals(that.host) : that.host == null)
                && (protocol != null ? protocol.equals(that.protocol) : that.protocol == null)
                && (authMechanism != null ? authMechanism.equals(that.authMechanism) : that.authMechanism == null);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the factor 31; false and null add 0.
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + (ssl ? 1 : 0);
        result = 31 * result + (tls ? 1 : 0);
        result = 31 * result + (protocol != null ? protocol.hashCode() : 0);
        result = 31 * result + (authMechanism != null ? authMechanism.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The auth mechanism is left out of the text.
        return "ImapServerInfo{" + protocol + " " + host + ":" + port + " ssl=" + ssl + " tls=" + tls + '}';
    }

    public static class Builder {
        private String hostname;
        /**
         * Stays 0 unless setPort is called.
         */
        private int port;
        private boolean ssl;
        private boolean startTls;
        private String protocol;
        /**
         * Starts empty rather than null, so getAuthMechanism gives an empty string when the setter
         * is never called; passing null to the setter makes it null.
         */
        private String authMechanism = "";

        public Builder setHostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setSsl(boolean ssl) {
            this.ssl = ssl;
            return this;
        }

        public Builder setStartTls(boolean startTls) {
            this.startTls = startTls;
            return this;
        }

        public Builder setProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder setAuthMechanism(String authMechanism) {
            this.authMechanism = authMechanism;
            return this;
        }

        public ImapServerInfo build() {
            return new ImapServerInfo(this);
        }
    }
}
