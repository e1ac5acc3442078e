/*
 * Loads a folder's mail list from the local cache. It reads messages, thread representations and,
 * when threads are available, meta threads. It hands copies of all three, with the folder id and
 * limit, to a union command that merges them into one list of items, and runs that command on the
 * located request arbiter. The returned future is the load result.
 */
package ru.pelraro.logic.content.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cache.CacheIndexField;
import ru.pelraro.data.cache.IndexQuery;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.UnionMailEntitiesInListCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.utils.Locator;

class MailEntitiesLoader$1 extends BaseEntityManager.FromCacheLoader {
   /**
    * Must be set before configureAccessChecker runs, because unboxing a null Long throws
    * NullPointerException.
    */
   Long folderId;
   MailEntitiesLoader loader;

   @Override
   protected Object doLoad() throws AccessibilityException {
      return this.loadUnion();
   }

   @Override
   protected PendingAccessChecker configureAccessChecker(PendingAccessChecker checker) {
      return checker.includeFolders(this.folderId.longValue());
   }

   protected ObservableFuture<List<MailListItem<?>>> loadUnion() {
      UnionMailEntitiesInListCommand.Params params = new UnionMailEntitiesInListCommand.Params(new ArrayList<>(this.loadMessages()), new ArrayList<>(this.loadThreads()), new ArrayList<>(this.loadMetaThreads()), this.folderId, this.limit);
      return (new UnionMailEntitiesInListCommand(params)).execute(Locator.locate(this.getContext(), RequestArbiter.class));
   }

   private List<MailThreadRepresentation> loadThreads() {
      String login = this.getMailboxContext().getProfile().getLogin();
      // Selects thread representations indexed by folder, restricted to the current login's
      // account and capped at limit.
      return this.dataManager.getMailCache().getThreadRepresentationCache().select((new IndexQuery.Builder(CacheIndexField.FOLDER, (Long) this.entityId)).equal(CacheIndexField.ACCOUNT, login).setLimit(this.limit).build());
   }

   private List<MailMessage> loadMessages() {
      return this.dataManager.getMailCache().getMessagesCache().getMessages(((Long) this.entityId).longValue(), this.limit);
   }

   private List<MetaThread> loadMetaThreads() {
      // Falls back to an empty list when the loader reports that threads are unavailable for this
      // folder and mailbox.
      return this.loader.isThreadsAvailable(((Long) this.entityId).longValue(), this.getMailboxContext())?this.dataManager.getMailCache().getMetaThreadsCache().getCurrentAccountItems():Collections.emptyList();
   }
}
