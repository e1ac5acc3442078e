package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.Limits;

/**
 * <p>
 * не загружаем письма возврата к первой странице, т.к. они уже загружены более ранней загрузкой
 */
public class PrefetchCheckNewSmart extends CheckNewSmart {

    /**
     * One batch command is shared by every folder's prefetch; whichever folder loads first runs
     * it, and the rest reuse its stored result.
     */
    private final BatchSmartStatusCommand batchCommand;

    public PrefetchCheckNewSmart(Context context, LoadMailsParams<Long> params, RequestInitiator initiator, BatchSmartStatusCommand batchCommand) {
        super(context, params, initiator, false);
        this.batchCommand = batchCommand;
    }

    @Override
    Command<?, ?> createLoadCommand(LoadMailsParams<Long> params, RequestInitiator initiator) {
        // пакетная команда ещё не выполнялась -- выполняем её саму
        if (batchCommand.getResult() == null) {
            // A null result means the shared request has not run yet, so this folder's load
            // executes it directly and the request goes out once.
            return batchCommand;
        } else {

            // оборачиваем уже полученный пакетный ответ
            BatchSmartStatusCommand.Params.Folder folderParams =
                    new BatchSmartStatusCommand.Params.Folder(params.getContainerId(), params.getOffset(), params.getLimit());
            // полные параметры из LoadMailsParams
            BatchSmartStatusCommand.Params batchParams =
                    new BatchSmartStatusCommand.Params(params, Collections.singletonList(folderParams), Limits.from(context).getLoadLimit(), initiator);
            // Later folders get a wrapper that replays the stored status instead of sending a new
            // request.
            return new BatchSmartStatusWrapper(context, batchParams, (CommandStatus) batchCommand.getResult());
        }
    }

    // не пытаемся определять возврат к первой странице, т.к. уже грузима 1-ю страницу
    @Override
    boolean hasUnloadedMessages(List<MailListItem<String>> result, MailBoxFolder folder, int offset) {
        // Prefetch always starts at offset zero, so there is never a gap before the first page to
        // fill.
        return false;
    }

    /**
     * Оборачиваем ответ предыдущей загрузки
     */
    public static class BatchSmartStatusWrapper extends BatchSmartStatusCommand {

        private CommandStatus status;

        public BatchSmartStatusWrapper(Context context, Params params, CommandStatus status) {
            super(context, params);
            this.status = status;
        }

        /**
         * Returns the captured status unchanged; no request is made here.
         */
        @Override
        protected CommandStatus<?> onExecute(ExecutorSelector executorSelector) {

            return status;
        }
    }
}
