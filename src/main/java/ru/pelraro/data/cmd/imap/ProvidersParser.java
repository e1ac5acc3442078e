/*
 * Builds provider descriptions from a JSON object whose top-level keys are account names and whose
 * values describe one provider each. parseProviders hands the text to loadProviders, which fills a
 * cached list once through fillProviders. Each entry goes through parseProvider, which reads the
 * domain patterns and then, when present, the mailbox names and the server lists. Only providers
 * that end up with both an IMAP and an SMTP server are kept.
 */
package ru.pelraro.data.cmd.imap;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.ImapDomainMatchInfo;
import ru.pelraro.logic.content.ImapFolderName;
import ru.pelraro.logic.content.ImapPersistProviderInfo;
import ru.pelraro.logic.content.ImapServerInfo;

public class ProvidersParser {
	/**
	 * Filled on the first parseProviders call and returned unchanged by every later call on this
	 * instance.
	 */
	private List<ImapPersistProviderInfo> providers;

	/**
	 * Only the first call parses its argument; later calls return that first list, even when given
	 * different text.
	 */
	public List<ImapPersistProviderInfo> parseProviders(String jsonString) throws JSONException {
		return loadProviders(jsonString);
	}

	/**
	 * Returns null when the object has no "domain-match" key, so fillProviders drops that entry;
	 * otherwise "domain-match" must be an array of strings, or getJSONArray throws.
	 */
	@Nullable
	public ImapPersistProviderInfo parseProvider(JSONObject json) throws JSONException {
		ImapPersistProviderInfo result = null;
		if (json.has("domain-match")) {
			// Absent flags count as false; a present key must hold a boolean, or getBoolean
			// throws.
			boolean forceLogout = json.has("force-logout") &&  json.getBoolean("force-logout");
			boolean forTesting = json.has("for-testing") &&  json.getBoolean("for-testing");
			result = new ImapPersistProviderInfo(forceLogout, forTesting);
			addDomainMatches(result, json);
			if (json.has("mailboxes")) {
				addMailboxes(result, json);
			}
			if (json.has("servers")) {
				addServers(result, json);
			}
		}
		return result;
	}

	private List<ImapPersistProviderInfo> loadProviders(String jsonString) throws JSONException {
		if (providers == null) {
			providers = new ArrayList<>();
			fillProviders(jsonString);
		}
		return providers;
	}

	private void fillProviders(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String name = iterator.next();
			ImapPersistProviderInfo ip = parseProvider(jsonObject.getJSONObject(name));
			// Providers that need a missing IMAP or SMTP server are dropped silently. For example,
			// an entry with only "imap" servers parses but is never added. The top-level key
			// becomes the account name.
			if (ip != null && ip.hasImapServer() && ip.hasSmtpServer()) {
				ip.setAccountName(name);
				providers.add(ip);
			}
		}
	}

	private void addServers(ImapPersistProviderInfo result, JSONObject json) throws JSONException {
		JSONObject servers = json.getJSONObject("servers");
		// The IMAP list is added before the SMTP list, and each server is tagged with the key it
		// came from ("imap" or "smtp") as its protocol.
		List<ImapServerInfo> imapServers = readServers(servers, "imap");
		for (ImapServerInfo is : imapServers) {
			result.addServerInfo(is);
		}
		List<ImapServerInfo> smtpServers = readServers(servers, "smtp");
		for (ImapServerInfo ss : smtpServers) {
			result.addServerInfo(ss);
		}
	}

	private List<ImapServerInfo> readServers(JSONObject json, String name)
			throws JSONException {
		if (json.has(name)) {
			return parseServerArray(json.getJSONArray(name), name);
		} else {
			return Collections.emptyList();
		}
	}

	private List<ImapServerInfo> parseServerArray(JSONArray array, String type) throws JSONException {
		List<ImapServerInfo> servers = new ArrayList<>();
		for (int i=0; i<array.length(); i++) {
			JSONObject serverJson = array.getJSONObject(i);
			boolean ssl = serverJson.has("ssl") && serverJson.getBoolean("ssl");
			boolean starttls = serverJson.has("starttls") && serverJson.getBoolean("starttls");
			// A server without "hostname" or "port" is skipped rather than rejected. The ssl and
			// starttls flags default to false when absent.
			if (serverJson.has("hostname") && serverJson.has("port")) {
				ImapServerInfo.Builder builder = new ImapServerInfo.Builder();
				// A missing "auth-mechanism" becomes the empty string.
				String authMechanism = serverJson.has("auth-mechanism") ? serverJson.getString("auth-mechanism") : "";
				ImapServerInfo server = builder
						.setHostname(serverJson.getString("hostname"))
						.setPort(serverJson.getInt("port"))
						.setSsl(ssl)
						.setStartTls(starttls)
						.setProtocol(type)
						.setAuthMechanism(authMechanism)
						.build();
				servers.add(server);
			}
		}
		return servers;
	}

	/**
	 * Each of the five mailbox keys is optional, and each maps to a fixed numeric id passed to
	 * ImapFolderName together with the folder name found in the JSON.
	 */
	private void addMailboxes(ImapPersistProviderInfo result, JSONObject json) throws JSONException {
		JSONObject mailboxes = json.getJSONObject("mailboxes");
		addFolder(result, mailboxes, "drafts", 500001);
		addFolder(result, mailboxes, "spam", 950);
		addFolder(result, mailboxes, "sentmail", 500000);
		addFolder(result, mailboxes, "trash", 500002);
		addFolder(result, mailboxes, "allmail", 500009);
	}

	private void addFolder(ImapPersistProviderInfo result, JSONObject mailboxes, String name, long id) throws JSONException {
		if (mailboxes.has(name)) {
			String value = mailboxes.getString(name);
			result.addFolderName(new ImapFolderName(value, id));
		}
	}

	private void addDomainMatches(ImapPersistProviderInfo result, JSONObject json) throws JSONException {
		JSONArray domains = json.getJSONArray("domain-match");
		for (int i=0; i<domains.length(); i++) {
			result.addDomainMatch(new ImapDomainMatchInfo(domains.getString(i)));
		}
	}
}
