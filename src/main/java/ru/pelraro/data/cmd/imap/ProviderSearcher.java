/*
 * Marker interface with no members, implemented by ProviderSearcherImpl.
 */
package ru.pelraro.data.cmd.imap;

public interface ProviderSearcher {
}
