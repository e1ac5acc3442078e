/*
 * Reads a JSON array of mixed mail-list entries and sorts each element into a message, a meta
 * thread or a thread. Each element is classified in a fixed order: an object with a "base_message"
 * key becomes a message, one the meta-thread parser recognizes becomes a meta thread, and anything
 * else goes to the thread parser. All parsed items land in one Result, which holds a list per kind
 * plus a combined list in array order. Each parse call replaces the shared result field, so one
 * instance handles one array at a time.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailListItem;

public class SmartStatusParser {
	private final BaseMessageParser baseMessageParser;
	private final MetaThreadParser metaThreadParser;
	private final ThreadParser threadParser;

	/**
	 * Created anew at the start of each parse; parseItem appends to it, so parseItem only has a
	 * target while parse is running.
	 */
	private Result result;

	public SmartStatusParser(String mailboxName, int accountIndex) {
		baseMessageParser = new BaseMessageParser(mailboxName, accountIndex);
		metaThreadParser = new MetaThreadParser(mailboxName);
		threadParser = new ThreadParser(mailboxName);
	}

	public Result parse(JSONArray jsonArray) throws JSONException {
		result = new Result();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			parseItem(object);
		}
		return result;
	}

	/**
	 * The order of checks sets precedence: an object carrying "base_message" is a message even if
	 * it would also pass isMetaThread, and an object matching neither check is always handed to
	 * the thread parser.
	 */
	private void parseItem(JSONObject jsonObject) throws JSONException {
		if (baseMessageParser.hasBaseMessage(jsonObject)) {
			MailMessage message = baseMessageParser.parseMessage(jsonObject);
			result.addMessage(message);
		} else if (metaThreadParser.isMetaThread(jsonObject)) {
			MetaThread meta = metaThreadParser.parseMetaThread(jsonObject);
			result.addMetaThread(meta);
		} else {
			MailThread thread = threadParser.parseThread(jsonObject);
			result.addThread(thread);
		}
	}

	/**
	 * Unwraps the nested "base_message" object for parsing, while extractString is redirected to
	 * the outer entry held in currentObject.
	 */
	private static class BaseMessageParser extends JsonMessageParser {
		private JSONObject currentObject;

		private BaseMessageParser(String mailboxName, int accountIndex) {
			super(mailboxName, accountIndex);
		}

		// reads the value from the outer object instead of the nested base message
		@Override
		protected String extractString(JSONObject object) throws JSONException {
			return super.extractString(currentObject);
		}

		private boolean hasBaseMessage(JSONObject jsonObject) {
			return jsonObject.has("base_message");
		}

		@Override
		public MailMessage parseMessage(JSONObject jsonObject)
				throws JSONException {
			// extractString reads currentObject, so it is assigned before the nested object is
			// passed to the superclass.
			currentObject = jsonObject;
			// getJSONObject throws JSONException if the value is not an object; hasBaseMessage
			// only checked that the key exists.
			return super.parseMessage(jsonObject.getJSONObject("base_message"));
		}
	}

	/**
	 * Each add method puts the item into items and into its kind's list, so items keeps the input
	 * order across kinds. The getters return the live lists.
	 */
	public static class Result {
		private final List<MailMessage> messages = new ArrayList<MailMessage>();
		private final List<MailThread> threads = new ArrayList<MailThread>();
		private final List<MetaThread> metaThreads = new ArrayList<MetaThread>();
		private final List<MailListItem<?>> items = new ArrayList<MailListItem<?>>();

		public List<MailMessage> getMessages() {
			return messages;
		}

		public List<MailThread> getThreads() {
			return threads;
		}

		public List<MetaThread> getMetaThreads() {
			return metaThreads;
		}

		public List<MailListItem<?>> getItems() {
			return items;
		}

		/**
		 * For an array [message, thread, message], items holds all three in that order, messages
		 * holds two and threads holds one.
		 */
		private void addMessage(MailMessage item) {
			items.add(item);
			messages.add(item);
		}

		private void addThread(MailThread item) {
			items.add(item);
			threads.add(item);
		}

		private void addMetaThread(MetaThread item) {
			items.add(item);
			metaThreads.add(item);
		}
	}
}
