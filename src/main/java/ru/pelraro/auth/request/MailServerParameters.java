/*
 * Immutable value object carrying the incoming and outgoing server settings (hosts, ports and SSL
 * flags) so they can be passed around as one Serializable piece.
 */
package ru.pelraro.auth.request;

import java.io.Serializable;

/**
 * The incoming (IMAP) and outgoing (SMTP) servers of a mailbox of another provider, as the user
 * entered them.
 */
public class MailServerParameters implements Serializable {

    /**
     * Fixed, so instances serialized with these six fields can still be read after unrelated edits
     * to the class; changing the fields calls for a new value.
     */
    private static final long serialVersionUID = 1L;

    private final String imapHost;
    private final int imapPort;
    private final boolean imapSsl;
    private final String smtpHost;
    private final int smtpPort;
    private final boolean smtpSsl;

    /**
     * Nothing is checked: hosts and ports are kept as given, so validation must happen before
     * construction.
     */
    public MailServerParameters(String imapHost, int imapPort, boolean imapSsl, String smtpHost, int smtpPort, boolean smtpSsl) {
        this.imapHost = imapHost;
        this.imapPort = imapPort;
        this.imapSsl = imapSsl;
        this.smtpHost = smtpHost;
        this.smtpPort = smtpPort;
        this.smtpSsl = smtpSsl;
    }

    public String getImapHost() {
        return imapHost;
    }

    public int getImapPort() {
        return imapPort;
    }

    public boolean isImapSsl() {
        return imapSsl;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public boolean isSmtpSsl() {
        return smtpSsl;
    }
}
