/*
 * Builds analytics error events for one finished attachment download command. The constructor
 * reads the command's parameters and sorts its outcome into a set of error types right away, so
 * the command must already hold its result. reportErrors then sends one event per type. Each event
 * carries message, folder, cache and size details looked up from the database and from the
 * attachment directory.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.File;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.SneakyThrows;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.server.AttachRequestCommand;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachStatus;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.utils.FileUtils;

public class AttachmentsLogger {
    /**
     * EnumSet iterates in declaration order, so events go out in the order CANCEL, NETWORK_ERROR,
     * DUPLICATE_DOWNLOAD, DELETE_WHILE_LOADING.
     */
    private EnumSet<ErrorType> errors = EnumSet.noneOf(ErrorType.class);
    private String msgId;
    private String from;
    private String login;
    private Context context;
    private AttachInformation attach;
    private AttachStatus status;
    private AttachRequestCommand command;

    public AttachmentsLogger(AttachRequestCommand command, AttachStatus status) {
        this.command = command;
        attach = command.getParams().getAttach();
        msgId = command.getParams().getMsgId();
        from = command.getParams().getFrom();
        login = command.getParams().getLogin();
        context = command.getContext().getApplicationContext();
        this.status = status;
        checkErrors();
    }

    private void checkErrors() {
        Object result = command.getResult();
        // A duplicate download is recorded separately from the checks below. A set can therefore
        // hold it together with one of cancel, network error or deleted file.
        if (status.getTimesDownloaded() > 0 && command.isDownloaded()) {
            errors.add(ErrorType.DUPLICATE_DOWNLOAD);
        }
        if (command.isCancelled()) {
            errors.add(ErrorType.CANCEL);
        } else if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            errors.add(ErrorType.NETWORK_ERROR);
        } else if (ServerCommandBase.statusOK(result) &&
                !((AttachRequest.Result) ((CommandStatus.OK) result).getData()).getFile().exists()) {
            errors.add(ErrorType.DELETE_WHILE_LOADING);
        }
    }

    public void reportErrors() {
        for (ErrorType error : errors) {
            sendErrorEvent(error);
        }
    }

    /**
     * SneakyThrows lets an SQLException from the lookup helpers escape without a throws clause.
     * One failed query therefore stops the remaining events in reportErrors.
     */
    @Analytics
    @SneakyThrows
    private void sendErrorEvent(@Analytics.Param ErrorType error) {


        // A LinkedHashMap keeps the keys in the order they are put.
        Map<String, String> sendingEvent = new LinkedHashMap<String, String>();
        sendingEvent.put("all_attaches_exists", String.valueOf(isAllAttachesPrefetched()));
        sendingEvent.put("folder_id", String.valueOf(getAttachFolderId()));
        sendingEvent.put("attach_ext", String.valueOf(getAttachExtension()));
        sendingEvent.put("attach_size", String.valueOf(getAttachSizeMb()));
        sendingEvent.put("times_requested", String.valueOf(getTimesRequested()));
        sendingEvent.put("times_downloaded", String.valueOf(getTimesDownloaded()));
        sendingEvent.put("reason", String.valueOf(error.getMsg()));

        // No event is logged when the stored application context is a DummyContext.
        Context context = getContext();
        if (!(context instanceof DummyContext)) {
             AnalyticsLogger.getEventLogger(context).logEvent("Attach_Download_v4_Error", sendingEvent);
        }
    }

    @Keep
    private int getTimesRequested() {
        return status.getTimesRequested();
    }

    @Keep
    private int getTimesDownloaded() {
        return status.getTimesDownloaded();
    }

    @Keep
    private String isAllAttachesPrefetched() throws SQLException {
        // Looks up the content row by message id and account. A missing row, an unavailable
        // external directory or an empty cache each return a reason string instead of a count
        // comparison.
        MailMessageContent message = MailContentProvider.getMailsContentDao(context).queryBuilder()
                .where().eq("_id", msgId)
                .and().eq("account", login)
                .queryForFirst();
        if (message == null) {
            return "no message content";
        }

        if (!DirectoryRepository.from(getContext()).isExternalAvailable()) {
            return "attach dir unavailable";
        }
        int attachCount = message.getAttachCount();
        int filesCount = countCachedFiles();

        if (filesCount == 0) {
            return "empty cache";
        }

        // For example, 3 attachments in the database and 2 cached files give "more in db".
        if (attachCount == filesCount) {
            return "true";
        } else if (attachCount > filesCount) {
            return "more in db";
        } else {
            return "less in db";
        }
    }

    @Keep
    private String getAttachSizeMb() {
        long attachSizeInBytes = attach.getFileSizeInBytes();
        final long size1mb = 1024 * 1024;
        // Sizes are whole megabytes rounded down: 5,767,168 bytes gives 5, and anything under
        // 1,048,576 bytes gives "<1".
        if (attachSizeInBytes < size1mb) {
            return "<1";
        }
        return String.valueOf(attachSizeInBytes / size1mb);
    }

    @Keep
    private Long getAttachFolderId() throws SQLException {
        MailMessage message = MailContentProvider.getMailsDao(context).queryBuilder()
                .where().eq("_id", msgId)
                .and().eq("account", login)
                .queryForFirst();
        if (message != null) {
            return message.getFolderId();
        }
        // Returns 0 when no message row matches the id and account.
        return 0L;
    }

    @Keep
    private String getAttachExtension() {
        return attach.getContentType();
    }

    @Keep
    private Context getContext() {
        return context;
    }

    private int countCachedFiles() {
        File attachDir = DirectoryRepository.from(context).findFile(login, from, msgId);
        if (attachDir != null) {
            // the file loaded by this command is already in the cache, so it is not counted
            int decrement = 0;
            if (command.isDownloaded() && ServerCommandBase.statusOK(command.getResult())) {
                decrement = 1;
            }
            // With 4 names in the directory and this command having downloaded successfully, the
            // count is 3. A missing directory counts as 0, which isAllAttachesPrefetched reports
            // as "empty cache".
            return FileUtils.listFileNames(attachDir).size() - decrement;
        }
        return 0;
    }

    public enum ErrorType {
        CANCEL("manual_cancel"),
        NETWORK_ERROR("network_error"),
        DUPLICATE_DOWNLOAD("duplicate_download"),
        DELETE_WHILE_LOADING("delete_while_downloading");

        /**
         * The reason value sent in each event.
         */
        String mMsg;

        ErrorType(String msg) {
            mMsg = msg;
        }

        String getMsg() {
            return mMsg;
        }
    }
}
