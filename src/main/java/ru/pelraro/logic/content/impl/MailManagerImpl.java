/*
 * Edits a set of mail messages identified by string ids. Each mark, move or flag operation points
 * the access checker at the data manager's current mailbox context and adds the target folder for
 * moves. It then builds a command over the ids and submits it through executeWithUndo, which
 * verifies access before handing the command to the base editor and then attaches an undo-prepared
 * listener. Only moveToFolder marks the listener as single; every other path passes false.
 */
package ru.pelraro.logic.content.impl;

import android.app.Application;

import java.util.Arrays;

import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.MoveMailMessageCommand;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.cmd.UpdateMarkFlag;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.MailManager;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
   logLevel = Level.D,
   logTag = "MailManagerImpl"
)
public class MailManagerImpl implements MailManager {
   private static final Log log = Log.getLog(MailManagerImpl.class);
   private final DefaultDataManagerImpl dataManager;

   public MailManagerImpl(DefaultDataManagerImpl dataManager) {
      this.dataManager = dataManager;
   }

   @Override
   public Editor createEditor(String[] ids) {
      return this.createMailEditor(ids);
   }

   public MailManagerImpl.MailEditor createMailEditor(String[] ids) {
      return new MailManagerImpl.MailEditor(ids);
   }

   public class MailEditor extends BaseEditor {
      private String[] ids;
      private final ReferenceRepoFactory repoFactory;

      public MailEditor(String[] ids) {
         super(MailManagerImpl.this.dataManager.getApplication(), MailManagerImpl.this.dataManager);
         // Copies the array so that later changes by the caller do not change which messages are
         // edited. A null array throws NullPointerException here.
         this.ids = Arrays.copyOf(ids, ids.length);
         // The repo factory comes from the shared state keeper and is passed to every move
         // command.
         this.repoFactory = ReferenceTableStateKeeper.getInstance(this.getContext()).getRepoFactory();
      }

      @Override
      public Undoable mark(MarkOperation operation) throws AccessibilityException {
         // The checker is pointed at the current mailbox context before any command is built or
         // access is verified.
         this.getAccessChecker().setMailboxContext(MailManagerImpl.this.dataManager.getMailboxContext());
         Command command = new UpdateMarkFlag(MailManagerImpl.this.dataManager.getApplication(), this.getMailboxContext(), operation, this.ids);
         return this.submitCommand(command, MailMessage.class);
      }

      @Override
      public Undoable moveToFolder(long folderId) throws AccessibilityException {
         this.getAccessChecker().setMailboxContext(MailManagerImpl.this.dataManager.getMailboxContext());
         this.getAccessChecker().includeFolders(folderId);
         MailManagerImpl.log.d("move mails : " + Arrays.toString(this.ids) + " dst folder " + folderId);
         // This path uses move code 4, where perform and performWithoutUndo use 2. It also calls
         // executeWithUndo directly with single set to true.
         Command command = new MoveMailMessageCommand(MailManagerImpl.this.dataManager.getApplication(), this.getMailboxContext(), this.repoFactory, folderId, 4, this.ids);
         return this.executeWithUndo(command, MailMessage.class, true);
      }

      @Override
      public Undoable perform() throws AccessibilityException {
         this.getAccessChecker().setMailboxContext(MailManagerImpl.this.dataManager.getMailboxContext());
         this.getAccessChecker().includeFolders(950L);
         // Folder 950 is both checked and targeted, so keep the two ids in step.
         Command command = new MoveMailMessageCommand(MailManagerImpl.this.dataManager.getApplication(), this.getMailboxContext(), this.repoFactory, 950L, 2, this.ids);
         return this.submitCommand(command, MailMessage.class);
      }

      @Override
      public Undoable performWithoutUndo() throws AccessibilityException {
         MailManagerImpl.log.d("unspam start");
         this.getAccessChecker().setMailboxContext(MailManagerImpl.this.dataManager.getMailboxContext());
         // Folder 0 is added to the check and is also the move target below.
         this.getAccessChecker().includeFolders(0L);
         MailManagerImpl.log.d("unspam submit");
         Command command = new MoveMailMessageCommand(MailManagerImpl.this.dataManager.getApplication(), this.getMailboxContext(), this.repoFactory, 0L, 2, this.ids);
         return this.submitCommand(command, MailMessage.class);
      }

      @Override
      public Editor markUnsubscribed() throws AccessibilityException {
         // Adds flag 8 to the messages, with an auth check, and returns this editor.
         return this.applyFlags();
      }

      /**
       * Wraps the flag command in UpdateMarkFlag and sends it through submitCommand, so access is
       * verified there. The Undoable from that submit is dropped, and this editor is returned for
       * chaining.
       */
      public MailManagerImpl.MailEditor applyFlags() throws AccessibilityException {
         this.getAccessChecker().setMailboxContext(MailManagerImpl.this.dataManager.getMailboxContext());
         Application application = MailManagerImpl.this.dataManager.getApplication();
         SetMessagesFlagCommand command = new SetMessagesFlagCommand(application,
               SetMessagesFlagCommand.Params.addFlag(8, this.ids, MailboxContextUtil.getLogin(this.getMailboxContext())));
         this.submitCommand(new UpdateMarkFlag(application, this.getMailboxContext(), command), MailMessage.class);
         return this;
      }

      @Override
      Undoable submitCommand(Command command, Class entityClass) throws AccessibilityException {
         // Routes every plain submit through executeWithUndo with single set to false, so each one
         // gets the undo listener.
         return this.executeWithUndo(command, entityClass, false);
      }

      <V> Undoable executeWithUndo(Command<?, ?> command, Class<V> entityClass, boolean single) throws AccessibilityException {
         // Verifying first means a failed check throws before the base editor receives the
         // command.
         this.getAccessChecker().verifyAccess();
         Undoable undoable = super.submitCommand(command, entityClass);
         // The listener carries the profile login, the single flag and whether this editor is
         // silent.
         undoable.add(new JustUndoPreparedListener(MailManagerImpl.this.dataManager, this.getMailboxContext().getProfile().getLogin(), single, this.isSilent()));
         return undoable;
      }

      /**
       * Returns the base editor's value unchanged.
       */
      @Override
      public boolean isSilent() {
         return super.isSilent();
      }

      @Override
      public UndoPreparedListener getUndoListener() {
         return super.getUndoListener();
      }
   }
}
