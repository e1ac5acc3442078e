/*
 * Loads the next page of a folder's mail list the same way the refresh loader does, with the same
 * folder access check and the same local load and server sync commands. The analytics event is
 * tagged ServerRequest_GetMore instead. A handled command triggers a change notification for the
 * account's message content URI rather than a folder prefetch.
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
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.cmd.SyncSmartCommand;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;

class MailEntitiesLoader$3 extends BaseEntityManager.GetMoreLoader<Long, MailListItem<?>> {
   MailEntitiesLoader loader;

   @Override
   protected PendingAccessChecker configureAccessChecker(PendingAccessChecker checker) {
      return checker.includeFolders(this.entityId.longValue());
   }

   @Override
   Command<?, ?> createCommand(LoadMailsParams<Long> params) {
      // Meta threads are requested only when the loader reports them available for this folder and
      // profile.
      return new LoadMailEntities(this.loader.context, params, this.loader.isThreadsAvailable(this.entityId.longValue(), this.getMailboxContext()));
   }

   @Override
   @Analytics
   SyncMailItemsCommand<?, ?, ?> createSyncCommand(LoadMailsParams<Long> params, RequestInitiator initiator) {
      SyncSmartCommand command = SyncCommandBuilder.obtain(this.loader.context).withInitiator(initiator).smartCommand(params);
      Context context = this.getContext();
      Map<String, String> map = new LinkedHashMap<>();
      map.put("Event", String.valueOf("ServerRequest_GetMore"));
      // A DummyContext skips the analytics call, but the sync command is still built and returned.
      if(!(context instanceof DummyContext)) {
         AnalyticsLogger.getEventLogger(context).logEvent("MessageList_Event", map);
      }

      return command;
   }

   @Override
   void handleCommand(LoadMailsParams<Long> params, Command<?, ?> command) {
      // Tells the data manager that the account's message content URI changed. The folder id plays
      // no part here.
      this.getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
   }
}
