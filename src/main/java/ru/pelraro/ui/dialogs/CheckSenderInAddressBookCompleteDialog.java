/*
 * Before messages are marked as spam, checks whether their senders are in the address book and
 * then opens the right next step. execute posts a CheckSendersEvent through the accessor
 * component. The event checks folder access and asks the EditorFactory to look up the senders,
 * reporting progress through ProgressHandler, which adds a loading spinner on NEED_SHOW_PROGRESS.
 * When the senders arrive, the call handler closes the spinner and this dialog. It then shows an
 * address-book warning if any sender was found, and otherwise either a remove-after-spam
 * confirmation or a direct mark-spam result. All inputs travel in the arguments bundle, so they
 * are read back from there after recreation.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.my.mail.R;

import java.util.Collection;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.content.impl.MarkSpamOperation;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.OperationConfirmDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CheckSenderInAddressBookCompleteDialog", logLevel = Level.D)
public class CheckSenderInAddressBookCompleteDialog extends InvisibleCompleteDialog {

    private static final Log LOG = Log.getLog(CheckSenderInAddressBookCompleteDialog.class);

    /**
     * Non-null only after this instance has added a spinner. onProgressChanged checks it so that a
     * second spinner is not added.
     */
    private SimpleProgressDialog progressDialog;

    public static CheckSenderInAddressBookCompleteDialog newInstance(EditorFactory editorFactory,
                                                                     UndoStringProvider undoStringsProvider,
                                                                     UndoPreparedListener undoPreparedListener) {
        // The default variant allows the remove confirmation, which still shows only if the
        // feature check in the call handler agrees.
        return newInstanceWithRemoveFlag(editorFactory, true, undoStringsProvider, undoPreparedListener);
    }

    public static CheckSenderInAddressBookCompleteDialog newInstanceWithRemoveFlag(EditorFactory editorFactory,
                                                                                   boolean showRemoveDialog,
                                                                                   UndoStringProvider undoStringsProvider,
                                                                                   UndoPreparedListener undoPreparedListener) {
        LOG.d("CheckSenderInAddressBookCompleteDialog()");
        CheckSenderInAddressBookCompleteDialog dialog = new CheckSenderInAddressBookCompleteDialog();
        Bundle args = new Bundle();
        args.putSerializable("editor_factory", editorFactory);
        args.putSerializable("undo_messages_provider", undoStringsProvider);
        args.putSerializable("extra_undo_prepared_listener", undoPreparedListener);
        args.putBoolean("extra_show_remove_dialog", showRemoveDialog);
        dialog.setArguments(args);
        return dialog;
    }

    private EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    private UndoStringProvider getUndoStringProvider() {
        return (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
    }

    private ru.pelraro.logic.cmd.UndoPreparedListener getUndoPreparedListener() {
        return (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
    }

    private boolean shouldShowRemoveDialog() {
        return getArguments().getBoolean("extra_show_remove_dialog");
    }

    @Override
    protected void execute() {
        LOG.d("onPerformAction()");

        // The remove flag and the undo objects are read from the arguments now and stored in the
        // event. The call handler later uses them to choose and build the follow-up.
        getAccessorComponent().postEvent(new CheckSendersEvent(this, shouldShowRemoveDialog(), getUndoStringProvider(), getUndoPreparedListener()));
    }

    private void showProgressDialog() {
        LOG.d("showProgressDialog");
        progressDialog = SimpleProgressDialog.newInstanceWithMessage((String) getResources().getText(R.string.loading_progress));
        // The spinner targets this dialog's own target fragment with CANCEL_LOADING, so a cancel
        // of the spinner is reported there.
        progressDialog.setTargetFragment(getTargetFragment(), RequestCode.CANCEL_LOADING.id());
        // commitAllowingStateLoss lets the spinner be added even after the activity has saved
        // state. The tag is what dismissProgressDialog searches for.
        getFragmentManager().beginTransaction().add(progressDialog, "tag_selsec_emails_spinner").commitAllowingStateLoss();
    }

    private void dismissProgressDialog() {
        LOG.d("dismissProgressDialog");
        // Looks the spinner up by tag rather than through the field, so a spinner that the
        // fragment manager restored after recreation is still found. The field is cleared only
        // when a spinner was found.
        Fragment fragment = getFragmentManager().findFragmentByTag("tag_selsec_emails_spinner");
        if (fragment != null) {
            ((SimpleProgressDialog) fragment).dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    private void onProgressChanged(GetEmailsInAddressbookCmd.ProgressData progress) {
        // Only NEED_SHOW_PROGRESS is acted on, and other progress values are ignored. The null
        // check keeps repeated notices from stacking spinners.
        if (progress.equals(GetEmailsInAddressbookCmd.ProgressData.NEED_SHOW_PROGRESS) && progressDialog == null) {
            showProgressDialog();
        }
    }

    /**
     * Forwards progress values from the lookup to the dialog instance it is attached to.
     * CheckSendersEvent attaches and detaches it together with itself.
     */
    public static class ProgressHandler extends ProgressDetachable<CheckSenderInAddressBookCompleteDialog, GetEmailsInAddressbookCmd.ProgressData> {
        private static final long serialVersionUID = -58910854346282345L;

        public ProgressHandler(CheckSenderInAddressBookCompleteDialog owner) {
            super(owner);
        }

        @Override
        protected void onProgressUpdate(GetEmailsInAddressbookCmd.ProgressData value) {
            getProgressTarget().onProgressChanged(value);
        }
    }

    private static class CheckSendersEvent extends FragmentAccessEvent<CheckSenderInAddressBookCompleteDialog, DataManager.GetSenderInAddressBookListener> {

        /**
         * Joins the found senders for the warning text; for example, "a@x" and "b@y" become "a@x,
         * b@y".
         */
        public static final String ACCOUNT_SEPARATOR = ", ";
        private static final long serialVersionUID = -3272148085021006818L;
        private final ProgressHandler mProgressHandler;
        private final boolean mShowRemoveDialog;
        private final UndoStringProvider mProvider;
        private final ru.pelraro.logic.cmd.UndoPreparedListener mListener;

        protected CheckSendersEvent(CheckSenderInAddressBookCompleteDialog owner,
                                    boolean showRemoveDialog,
                                    UndoStringProvider provider,
                                    UndoPreparedListener listener) {
            super(owner);
            mProgressHandler = new ProgressHandler(owner);
            mShowRemoveDialog = showRemoveDialog;
            mProvider = provider;
            mListener = listener;
        }

        @Override
        public void access(AccessCallBackHolder accessCallbackHolder) throws AccessibilityException {
            LOG.d("CheckSendersEvent access");
            CommonDataManager dataManager = getDataManagerOrThrow();
            EditorFactory factory = getOwnerOrThrow().getEditorFactory();
            // Folder access is checked first, so an AccessibilityException there stops the event
            // before the sender lookup starts.
            dataManager.checkFoldersAccess(accessCallbackHolder, factory.getFolders());
            // The event itself is passed as the callback, and the progress handler as the receiver
            // of progress updates.
            factory.checkSpamSenderInAddressbook(dataManager, accessCallbackHolder, this, mProgressHandler);
        }

        @Override
        public boolean onCancelled() {
            LOG.d("CheckSendersEvent onCancelled()");
            CheckSenderInAddressBookCompleteDialog owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            // Returns true whether or not an owner was attached to dismiss.
            return true;
        }

        @Override
        public void onDetach() {
            // The progress handler is detached and attached in step with the event, so progress
            // goes to the same dialog instance as the result.
            super.onDetach();
            mProgressHandler.onDetach();
        }

        @Override
        public void onAttach(CheckSenderInAddressBookCompleteDialog owner) {
            super.onAttach(owner);
            mProgressHandler.onAttach(owner);
        }

        @NonNull
        @Override
        protected DataManager.GetSenderInAddressBookListener getCallHandler(@NonNull final CheckSenderInAddressBookCompleteDialog dialog) {
            return new DataManager.GetSenderInAddressBookListener() {

                @Override
                public void onSendersFound(Collection<String> senders) {
                    // The spinner and this dialog are both closed before any follow-up dialog is
                    // added.
                    dialog.dismissProgressDialog();
                    dialog.dismissAllowingStateLoss();

                    // All inputs for the follow-up are read from the dialog here. getActivity and
                    // getContext require the dialog to still be attached when the senders arrive.
                    FragmentManager fragmentManager = dialog.getActivity().getSupportFragmentManager();
                    EditorFactory editorFactory = dialog.getEditorFactory();
                    Fragment targetFragment = dialog.getTargetFragment();
                    Context context = dialog.getContext().getApplicationContext();
                    DataManager dataManager = dialog.getDataManager();

                    // An empty collection means no sender is in the address book. The remove
                    // confirmation then appears only when the caller allowed it and the
                    // removeAfterSpam feature is on, with the check also taking into account
                    // whether the selection has newsletters. Otherwise spam is marked directly. A
                    // non-empty collection leads to the warning that lists those senders.
                    if (senders.isEmpty()) {
                        boolean isNeedToRemove = dataManager.isFeatureEnabled(MailFeature.removeAfterSpamFeature,
                                new MailFeature.RemoveAfterSpamParams(context, editorFactory.hasNewsletters()));

                        if (mShowRemoveDialog && isNeedToRemove) {
                            showRemoveConfirm(context, fragmentManager, targetFragment, editorFactory);
                        } else {
                            showMarkSpamComplete(fragmentManager, targetFragment, editorFactory);
                        }
                    } else {
                        Resources resources = context.getResources();
                        showAddressBookDialog(resources, senders, fragmentManager, targetFragment, editorFactory);
                    }
                }
            };
        }

        private void showMarkSpamComplete(FragmentManager fragmentManager, Fragment targetFragment,
                                          EditorFactory editorFactory) {
            // Builds the mark-spam operation for the MARK_SPAM target with the undo provider and
            // listener, and sends its result at once with no further dialog.
            new MarkSpamOperation.Builder()
                    .setFragmentManager(fragmentManager)
                    .setTarget(targetFragment, RequestCode.MARK_SPAM)
                    .setEditorFactory(editorFactory)
                    .setUndoProvider(mProvider)
                    .setUndoListener(mListener)
                    .setRequestCode(RequestCode.MARK_SPAM)
                    .build().sendResult();
        }

        private void showRemoveConfirm(Context context, FragmentManager fragmentManager,
                                       Fragment targetFragment, EditorFactory editorFactory) {
            // Two configuration flags go to the confirmation dialog: whether removal applies only
            // to newsletters, and whether removal is granted by default.
            Configuration configuration = ConfigurationRepository.getInstance(context).getConfiguration();
            OperationConfirmDialog dialog = OperationConfirmDialog.newInstance(
                    new EditOperationFactory(editorFactory).createSpamOperation(), configuration.isRemoveAfterSpamNewslettersOnly(),
                    configuration.isRemoveAfterSpamGrantedByDefault());
            // The request code comes from EntityAction.SPAM for the factory's entity, so the
            // target receives a code tied to that entity kind.
            dialog.setTargetWithCode(
                    targetFragment,
                    EntityAction.SPAM.getCode(editorFactory.getEntity()));
            // Both follow-ups use the tag "MarkSpamComplete", and each result shows only one of
            // them.
            fragmentManager
                    .beginTransaction()
                    .add(dialog, "MarkSpamComplete")
                    .commitAllowingStateLoss();
        }

        private void showAddressBookDialog(Resources resources, Collection<String> senders,
                                           FragmentManager fragmentManager, Fragment targetFragment,
                                           EditorFactory editorFactory) {
            // The warning text is the email_in_addressbook string with the joined sender list
            // filled in.
            MarkSpamAddressbookDialog dialog = MarkSpamAddressbookDialog
                    .newInstance(resources.getString(R.string.email_in_addressbook, TextUtils.join(ACCOUNT_SEPARATOR, senders)),
                            editorFactory);
            dialog.setTargetWithCode(targetFragment, RequestCode.MARK_SPAM_ADDRESS_BOOK);
            fragmentManager
                    .beginTransaction()
                    .add(dialog, "MarkSpamComplete")
                    .commitAllowingStateLoss();
        }
    }
}
