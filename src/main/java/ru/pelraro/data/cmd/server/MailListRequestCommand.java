/*
 * Requests one page of messages from a single folder with a GET call, then parses the JSON reply
 * into a folder list and a message list. The query carries the folder id, the message count and
 * the start index from Params. parseResult fills the folders field, and containsFolder scans it,
 * so the folder check only works after parsing. The custom delegate turns a parsed reply into an
 * OK status, or into a folder-not-exist error when the requested folder id is missing from the
 * reply. A folder-access-denied reply also records the denial in the params' folder state.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.server.parser.JsonArrayMessageParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@Deprecated
@UrlPath(paths = { "cgi-bin", "checknew" })
@LogConfig(logTag = "MailListRequestCommand", logLevel = Level.D)
public class MailListRequestCommand extends GetServerRequest
{
	private static final Log log = Log.getLog(MailListRequestCommand.class);

	private List<MailBoxFolder> folders;
	private String accountName;

	@Override
	protected NetworkCommandBaseDelegate getCustomDelegate()
	{
		return createDelegate();
	}

	@Override
	@Analytics
	protected Object onPostExecuteRequest(Response response) throws PostExecuteException
	{
		return parseResult(response);
	}

	// Linear scan of the folders list built by parseResult, looking for the folder id in Params;
	// it must run after parseResult has set that field.
	boolean containsFolder()
	{
		for (MailBoxFolder mailBoxFolder : folders)
		{
			if (mailBoxFolder.getId() == ((Params) getParams()).mFolderId)
			{
				return true;
			}
		}
		return false;
	}

	// Paging request for mCount messages starting at mStartMsgIndex in folder mFolderId, with
	// login and folder state taken from the mailbox context. All three values take part in equals
	// and hashCode, so two requests that differ only in page are distinct.
	public static class Params extends ServerCommandBaseParams
	{
		private final int mCount;
		private final int mStartMsgIndex;
		final long mFolderId;

		public Params(MailboxContext params, int count, int startMsgIndex, long id)
		{
			super(MailboxContextUtil.getLogin(params), MailboxContextUtil.asFolderState(params));
			mCount = count;
			mStartMsgIndex = startMsgIndex;
			mFolderId = id;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}
			if (!super.equals(o))
			{
				return false;
			}

			Params params = (Params) o;

			if (mCount != params.mCount)
			{
				return false;
			}
			if (mFolderId != params.mFolderId)
			{
				return false;
			}
			if (mStartMsgIndex != params.mStartMsgIndex)
			{
				return false;
			}

			return true;
		}

		@Override
		public int hashCode()
		{
			int result = super.hashCode();
			result = 31 * result + mCount;
			result = 31 * result + mStartMsgIndex;
			// Folds the long id into an int by XOR of its two halves, e.g. id 0x100000002 gives 1
			// ^ 2 = 3.
			result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
			return result;
		}
	}

	protected MailListRequestCommand()
	{
		super(null, null);
	}

	protected ServerCommandBase<Params, Result>.ServerCommandBaseDelegate createDelegate()
	{
		return new LegacyDelegate()
		{
			@Override
			public CommandStatus<?> onResponseOk(Response response)
			{
				try
				{
					Result result = parseResult(response);
					// Checked after parsing because the folders field is only filled there; a
					// reply without the requested folder yields an error status carrying that id
					// instead of the parsed result.
					if (!containsFolder())
					{
						return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(((Params) getParams()).mFolderId);
					}
					return new CommandStatus.OK<Result>(result);
				}
				catch (PostExecuteException e)
				{
					// Malformed JSON ends as an error status here rather than as an exception.
					return new CommandStatus.ERROR<Object>(e);
				}
			}

			// Writes the denial into the folder state held by Params before returning the status,
			// so that state keeps the denial for this folder id.
			@Override
			public CommandStatus<?> onFolderAccessDenied()
			{
				((Params) getParams()).getFolderState().markAccessDenied(((Params) getParams()).mFolderId);
				return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(((Params) getParams()).mFolderId);
			}
		};
	}

	@Analytics
	protected Result parseResult(Response response) throws PostExecuteException
	{
		try
		{
			// folders are at index 8 of the response array, messages at index 9
			JSONArray result = new JSONArray(response.getText());
			JSONArray folders = result.getJSONArray(8);
			int foldersCount = folders.length();
			// Replaced on each parse, so containsFolder checks against the latest reply.
			this.folders = new ArrayList<MailBoxFolder>();
			for (int i = 0; i < foldersCount; i++)
			{
				JSONArray folder = folders.getJSONArray(i);
				MailBoxFolder mailBoxFolder = new MailBoxFolder(folder);
				mailBoxFolder.setAccountName(accountName);

				// Folders with id 500003 are left out of the list, so a request for that id never
				// matches in containsFolder.
				if (mailBoxFolder.getId() != 500003L)
				{
					this.folders.add(mailBoxFolder);
				}
			}

			JSONArray msgsJsonArray = result.getJSONArray(9);
			int mailsCount = msgsJsonArray.length();
			List<MailMessage> messages = new ArrayList<MailMessage>();
			// One parser, built with the account name, is reused for every message in the reply.
			JsonArrayMessageParser parser = new JsonArrayMessageParser(accountName, 0);

			for (int i = 0; i < mailsCount; i++)
			{
				JSONArray jsonArray = msgsJsonArray.getJSONArray(i);
				MailMessage md = parser.parseMessage(jsonArray);
				messages.add(md);
			}
			// The result receives the same list object as the folders field.
			Result MailListRequestCommandResult = new Result(messages, this.folders);
			Context context = getContext();
			LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
			// The analytics event is sent with an empty data map and is skipped when the context
			// is a DummyContext.
			if (!(context instanceof DummyContext))
			{
				AnalyticsLogger.getEventLogger(context).logEvent("MailListRequest_Event",  data);
			}
			return MailListRequestCommandResult;
		}
		catch (JSONException e)
		{
			log.e("whtf???", e);
			// Any JSON error, including a reply with fewer than ten elements, is rethrown as
			// PostExecuteException for the delegate to turn into an error status.
			throw new PostExecuteException(e);
		}
	}

	@Override
	protected Uri onPrepareUrl(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException
	{

		// For folder 0, count 20 and start 0 this appends
		// force=1&sortby=D&folder=0&count=20&start_msg=0&mobile=1&noF=N&noMsg=N, in that order.
		return builder.appendQueryParameter("force", String.valueOf(1)).
				appendQueryParameter("sortby", "D").
				appendQueryParameter("folder", String.valueOf(((Params) getParams()).mFolderId)).
				appendQueryParameter("count", String.valueOf(((Params) getParams()).mCount)).
				appendQueryParameter("start_msg", String.valueOf(((Params) getParams()).mStartMsgIndex)).
				appendQueryParameter("mobile", String.valueOf(1)).
				appendQueryParameter("noF", "N").
				appendQueryParameter("noMsg", "N")
				.build();
	}

	// Holds the parsed messages in reply order together with the filtered folder list.
	public static class Result
	{

		public Result(List<MailMessage> messages, List<MailBoxFolder> folders)
		{
			this.messages = messages;
			this.folders = folders;
		}

		private final List<MailMessage> messages;
		private final List<MailBoxFolder> folders;
	}
}
