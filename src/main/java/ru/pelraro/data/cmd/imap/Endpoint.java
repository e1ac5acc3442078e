/*
 * Value object for one server connection. Host, port and auth are fixed at construction, while the
 * login mechanism stays settable afterwards.
 */
package ru.pelraro.data.cmd.imap;

/**
 * One server of a provider: host, port, how the connection is secured and which SASL mechanism
 * logs in. PLAIN is used until another mechanism is set.
 */
class Endpoint {

    enum Auth {
        SSL, TLS, NONE
    }

    enum AuthMechanism {
        PLAIN, ATOKEN, XOAUTH2
    }

    private final String host;
    private final int port;
    private final Auth auth;
    private AuthMechanism authMechanism = AuthMechanism.PLAIN;

    Endpoint(String host, int port, Auth auth) {
        this.host = host;
        this.port = port;
        this.auth = auth;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Auth getAuth() {
        return auth;
    }

    public AuthMechanism getAuthMechanism() {
        return authMechanism;
    }

    /**
     * Changes equals and hashCode, so an endpoint must not be changed while it is a key in a
     * hashed set or map.
     */
    public void setAuthMechanism(AuthMechanism authMechanism) {
        this.authMechanism = authMechanism;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Endpoint endpoint = (Endpoint) o;

        // Two endpoints are equal only when host, port, auth and mechanism all match; a null host
        // equals only a null host.
        if (port != endpoint.port) return false;
        if (host != null ? !host.equals(endpoint.host) : endpoint.host != null) return false;
        if (auth != endpoint.auth) return false;
        return authMechanism == endpoint.authMechanism;
    }

    @Override
    public int hashCode() {
        // A null host or enum hashes as 0, which keeps hashCode in step with the null-tolerant
        // equals.
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + (auth != null ? auth.hashCode() : 0);
        result = 31 * result + (authMechanism != null ? authMechanism.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists all four fields, for logging.
        return "Endpoint{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", auth=" + auth +
                ", authMechanism=" + authMechanism +
                '}';
    }
}
