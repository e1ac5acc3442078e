/*
 * Builds a new JavaMail Session for one of the account's two servers: IMAP uses the primary
 * endpoint and SMTP the secondary one. create picks the endpoint and fills Properties whose keys
 * carry the protocol name from getTransportName, then passes them to Session.getInstance. The base
 * createProperties sets the port, encryption mode, append buffer size, peek and auth mechanism,
 * and SMTP adds host, auth and quitwait on top. The static block turns on MIME filename decoding
 * for the whole JVM the first time the enum is loaded.
 */
package ru.pelraro.data.cmd.imap;

import androidx.annotation.NonNull;

import java.util.Properties;

import javax.mail.Session;

enum SessionFactory {

    IMAP {
        @Override
        protected Endpoint getEndpoint(ImapCredentials credentials) {
            return credentials.getPrimaryEndpoint();
        }

        @Override
        public String getTransportName(ImapCredentials credentials) {
            // Implicit SSL endpoints use the "imaps" protocol name; unencrypted and STARTTLS (TLS)
            // endpoints use the plain "imap".
            return credentials.getPrimaryEndpoint().getAuth() == Endpoint.Auth.SSL
                    ? "imaps"
                    : "imap";
        }
    },
    SMTP {
        @Override
        protected Endpoint getEndpoint(ImapCredentials credentials) {
            return credentials.getSecondaryEndpoint();
        }

        @NonNull
        @Override
        protected Properties createProperties(ImapCredentials credentials, Endpoint endpoint) {
            Properties properties = super.createProperties(credentials, endpoint);

            final String transport = getTransportName(credentials);
            // Only SMTP puts the host into the properties; the IMAP properties carry no host.
            properties.setProperty("mail." + transport + ".host", getEndpoint(credentials).getHost());
            properties.setProperty("mail." + transport + ".auth", "true");
            // With quitwait false, JavaMail closes the SMTP connection without waiting for the
            // server's reply to QUIT.
            properties.setProperty("mail." + transport + ".quitwait", "false");
            return properties;
        }

        @Override
        public String getTransportName(ImapCredentials credentials) {
            return "smtp";
        }
    };

    /**
     * Used below as the append buffer size, in bytes.
     */
    private static final int DEF_SMBSTRSIZE = 4096;

    static {
        System.setProperty("mail.mime.decodefilename", "true");
    }

    protected abstract Endpoint getEndpoint(ImapCredentials credentials);

    public abstract String getTransportName(ImapCredentials credentials);

    public Session create(ImapCredentials credentials) {
        return Session.getInstance(createProperties(credentials, getEndpoint(credentials)));
    }

    @NonNull
    protected Properties createProperties(ImapCredentials credentials, Endpoint endpoint) {
        Properties properties = new Properties();
        // Example: an IMAP primary endpoint with SSL on port 993 gives transport "imaps", so the
        // keys become "mail.imaps.port"="993" and "mail.imaps.ssl.enable"="true".
        String transport = getTransportName(credentials);

        // The port comes from getEndpoint(credentials) rather than the endpoint parameter; create
        // passes that same endpoint, so both agree.
        properties.setProperty("mail." + transport + ".port", String.valueOf(getEndpoint(credentials).getPort()));

        // see com.sun.mail.smtp.SMTPTransport
        // common properties are the same for "mail.imap." and "mail.smtp." prefixes
        switch (endpoint.getAuth()) {
            case SSL:
                properties.put("mail." + transport + ".ssl.enable", "true");
                break;
            case TLS:
                properties.put("mail." + transport + ".starttls.enable", "true");
                break;
            case NONE:
                properties.put("mail." + transport + ".ssl.enable", "false");
                break;
        }
        // mail.<protocol>.appendbuffersize: The appendmessages methods require copying the message data to a temporary buffer
        // before writing it to the IMAP server.
        properties.put("mail." + transport + ".appendbuffersize", String.valueOf(DEF_SMBSTRSIZE));
        properties.put("mail." + transport + ".peek", "true"); //do not flush \seen marks
        // The mechanism is written as its enum constant name.
        properties.put("mail." + transport + ".auth.mechanisms", endpoint.getAuthMechanism().name());
        return properties;
    }
}
