/*
 * Shows a spam confirmation whose text is a sender name and, once its result is sent, adds the
 * follow-up dialog that carries out the action. onResultSent chooses that follow-up. When
 * removeAfterSpamFeature is enabled for this context and the factory's newsletter flag, it is an
 * OperationConfirmDialog built from the spam operation and two configuration flags. Otherwise it
 * is a MarkSpamAddressBookCompleteDialog for the same factory. The follow-up is targeted at this
 * dialog's target fragment with the SPAM request code for the entity.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.ui.fragments.OperationConfirmDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkSpamAddressbookDialog")
public class MarkSpamAddressbookDialog extends RepeatingDialog {

    private static final Log LOG = Log.getLog(CheckSenderInAddressBookCompleteDialog.class);

    public static MarkSpamAddressbookDialog newInstance(String senderName, EditorFactory editorFactory) {
        MarkSpamAddressbookDialog dialog = new MarkSpamAddressbookDialog();
        dialog.setArguments(createArguments(R.string.mapp_mark_spam_dialog_title, senderName, editorFactory));
        return dialog;
    }

    protected static Bundle createArguments(int title, String senderName, EditorFactory editorFactory) {
        final Bundle arguments = createBuilder().withTitle(title).withEditorFactory(editorFactory).build();
        // The sender name is stored under the message key, so getMessageText returns it as-is
        // instead of formatting a resource.
        arguments.putString("message", senderName);
        return arguments;
    }

    @Override
    protected String getMessageText() {
        return getArguments().getString("message");
    }

    @Override
    protected void onResultSent() {
        AbstractAccessDialogFragment d = createCompleteDialog();
        // The follow-up inherits this dialog's target fragment and gets the request code that
        // EntityAction.SPAM gives for the current entity, so its result reaches the same target.
        d.setTargetWithCode(getTargetFragment(), EntityAction.SPAM.getCode(getEntity()));
        // commitAllowingStateLoss lets the transaction run even after the host has saved its
        // state; the fragment is added under the tag MarkSpamComplete.
        getFragmentManager().beginTransaction().add(d, "MarkSpamComplete").commitAllowingStateLoss();
    }

    private AbstractAccessDialogFragment createCompleteDialog() {
        DataManager dataManager = getDataManager();

        // The feature check receives the context and whether the factory's selection has
        // newsletters.
        if (dataManager.isFeatureEnabled(MailFeature.removeAfterSpamFeature, new MailFeature.RemoveAfterSpamParams(getContext(), getEditorFactory().hasNewsletters()))) {
            Configuration configuration = ConfigurationRepository.getInstance(getContext()).getConfiguration();
            // Both flags come from the current configuration: whether removal applies to
            // newsletters only and whether it is granted by default.
            return OperationConfirmDialog.newInstance(
                    new EditOperationFactory(getEditorFactory()).createSpamOperation(),
                    configuration.isRemoveAfterSpamNewslettersOnly(),
                    configuration.isRemoveAfterSpamGrantedByDefault());
        } else {
            return MarkSpamAddressBookCompleteDialog.createForEditor(getEditorFactory());
        }
    }

    @Override
    public boolean shouldShowCheckbox() {
        return false;
    }
}
