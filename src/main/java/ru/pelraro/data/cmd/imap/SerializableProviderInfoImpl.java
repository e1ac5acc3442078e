/*
 * Keeps the raw JSON text alongside the provider settings parsed from it.
 */
package ru.pelraro.data.cmd.imap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.ImapPersistProviderInfo;

public class SerializableProviderInfoImpl extends ProviderInfoImpl implements SerializableProviderInfo {

	private final String json;

	public SerializableProviderInfoImpl(String json, ImapPersistProviderInfo persistProviderInfo) {
		super(persistProviderInfo);
		this.json = json;
	}

	@Override
	public String getJson() {
		return json;
	}

	/**
	 * The text is parsed into a JSONObject and passed through ProvidersParser; the original string
	 * is stored unchanged, so getJson returns exactly this input. Malformed text surfaces as
	 * JSONException.
	 */
	public static SerializableProviderInfo parseAuthMechanism(String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);
        final ImapPersistProviderInfo persistInfo = new ProvidersParser().parseProvider(jsonObject);
		return new SerializableProviderInfoImpl(json, persistInfo);
	}
}
