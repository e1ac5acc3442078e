/*
 * Refreshes a folder's mail list. The access check covers the folder, the local load command is
 * told whether meta threads apply, and the server sync command is built from the same params with
 * the given initiator. After a command is handled, the folder is prefetched.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.database.LoadMailEntities;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.cmd.SyncSmartCommand;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;

class MailEntitiesLoader$2 extends BaseEntityManager.RefreshLoader<Long, MailListItem<?>> {
   MailEntitiesLoader loader;

   @Override
   protected PendingAccessChecker configureAccessChecker(PendingAccessChecker checker) {
      return checker.includeFolders(this.entityId.longValue());
   }

   @Override
   Command<?, ?> createCommand(LoadMailsParams<Long> params) {
      // The threads flag depends on the loader's enabled flag, on the folder being incoming and on
      // the profile's meta-thread preference.
      return new LoadMailEntities(this.loader.context, params, this.loader.isThreadsAvailable(this.entityId.longValue(), this.getMailboxContext()));
   }

   @Override
   @Analytics
   SyncMailItemsCommand<?, ?, ?> createSyncCommand(LoadMailsParams<Long> params, RequestInitiator initiator) {
      SyncSmartCommand command = SyncCommandBuilder.obtain(this.loader.context).withInitiator(initiator).smartCommand(params);
      Context context = this.getContext();
      // Logs a MessageList_Event with Event set to ServerRequest_Update. The log is skipped when
      // the context is a DummyContext, and the command is returned either way.
      Map<String, String> map = new LinkedHashMap<>();
      map.put("Event", String.valueOf("ServerRequest_Update"));
      if(!(context instanceof DummyContext)) {
         AnalyticsLogger.getEventLogger(context).logEvent("MessageList_Event", map);
      }

      return command;
   }

   @Override
   void handleCommand(LoadMailsParams<Long> params, Command<?, ?> command) {
      // Uses the container id carried in the params.
      this.getDataManager().prefetchFolder(params.getContainerId().longValue());
   }
}
