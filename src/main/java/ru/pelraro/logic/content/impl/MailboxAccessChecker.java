/*
 * Runs mailbox access checks as a fluent chain. Each method builds one access object for auth,
 * folders, PIN, permissions or the data manager and calls its check, which may throw
 * AccessibilityException. It then returns this so checks can be chained, and the first failing
 * check stops the chain. Checks that use the mailbox context read whatever setMailboxContext last
 * stored.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AuthAccess;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.FolderAccess;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.PinAccess;

public class MailboxAccessChecker {
   private final Context context;
   private MailboxContext mailboxContext;
   private final DataManager dataManager;

   public MailboxAccessChecker(Context context, MailboxContext mailboxContext, DataManager dataManager) {
      this.context = context;
      this.mailboxContext = mailboxContext;
      this.dataManager = dataManager;
   }

   /**
    * Package-private, so only classes in this package can swap the context between checks.
    */
   void setMailboxContext(MailboxContext mailboxContext) {
      this.mailboxContext = mailboxContext;
   }

   public MailboxAccessChecker checkAuth() throws AccessibilityException {
      (new AuthAccess(this.context, this.mailboxContext)).check();
      return this;
   }

   public MailboxAccessChecker checkFolders(MailBoxFolder... folders) throws AccessibilityException {
      int length = folders.length;

      for(int i = 0; i < length; ++i) {
         MailBoxFolder folder = folders[i];
         // Null entries are skipped, and an empty array passes without any check.
         if(folder != null) {
            (new FolderAccess(this.mailboxContext, folder)).check();
         }
      }

      return this;
   }

   public MailboxAccessChecker checkPin() throws AccessibilityException {
      (new PinAccess(this.context)).check();
      return this;
   }

   public MailboxAccessChecker checkPermissions(Permission... permissions) throws AccessibilityException {
      // Wraps the varargs in a fixed-size list view and delegates to the list overload.
      return this.checkPermissions(Arrays.asList(permissions));
   }

   public MailboxAccessChecker checkPermissions(List<Permission> permissions) throws AccessibilityException {
      (new PermissionAccess(this.context, permissions)).check();
      return this;
   }

   public MailboxAccessChecker checkDataManager() throws AccessibilityException {
      (new DataManagerAccess(this.dataManager)).check();
      return this;
   }
}
