/*
 * Provider info that also exposes a JSON string through getJson.
 */
package ru.pelraro.data.cmd.imap;

public interface SerializableProviderInfo extends ProviderInfo {
	String getJson();

}
