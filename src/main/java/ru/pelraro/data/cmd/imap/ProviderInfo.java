/*
 * Read-only view of a mail provider's security flags, folder IDs and IMAP and SMTP server
 * endpoints.
 */
package ru.pelraro.data.cmd.imap;

import java.util.List;

public interface ProviderInfo {
    boolean isSslEnabled();

    boolean isTlsEnabled();

    long getFolderId(String imapFolderType);

    List<Endpoint> getImapEndpoints();

    List<Endpoint> getSmtpEndpoints();
}
