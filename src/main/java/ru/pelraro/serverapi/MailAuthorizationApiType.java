/*
 * Only names the three pairings; the enum carries no data or behaviour, so users branch on the
 * constant itself.
 */
package ru.pelraro.serverapi;

/**
 * Which API of the mail server a request goes to and how it is authorized there.
 * <ul>
 * <li>LEGACY_MPOP: the old cgi-bin API, authorized by the Mpop session cookie;</li>
 * <li>TORNADO: the api/v1 API, authorized by the OAuth access token sent in the query;</li>
 * <li>TORNADO_MPOP: the api/v1 API, authorized by the Mpop session cookie.</li>
 * </ul>
 */
public enum MailAuthorizationApiType {
    LEGACY_MPOP,
    TORNADO,
    TORNADO_MPOP
}
