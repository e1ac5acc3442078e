/*
 * Fills a compose screen from an existing message and loads that message before any field is
 * filled. Arguments carry serialized mail parameters and content-type names, which readArguments
 * turns into a GetMessageEvent; the event asks the data manager for the message and shows a
 * progress dialog. A loaded message goes to setMessageContent, which stores it in
 * mailMessageContent and fills recipients, subject and body from it. A failed or cancelled load
 * instead shows an error block, with a retry button only after cancellation. For reply-all to a
 * message the account sent itself, the To and Cc recipients are rebuilt from the original To and
 * Cc with the account's own address moved to To. Subclasses decide when sending is allowed and can
 * reshape the subject and body through hooks.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.my.mail.R;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Alias;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryVirtual;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.dialogs.SimpleProgressDialog;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.writemail.FilledMailActivity;
import ru.pelraro.utils.ArrayUtils;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

/**
 * Only a loaded message puts the fields into use, so loadMessageContent and setupFields rely on
 * setMessageContent having set mailMessageContent first.
 */
public abstract class FilledMailFragment extends NewMailFragment implements NewMailHeaderView.CcBccVisibilityListener {

    /**
     * Read from the arguments in readArguments; both the load request and the mark-as-read step
     * use it.
     */
    private HeaderInfo headerInfo;
    protected MailMessageContent mailMessageContent;
    protected Rfc822Token[] toRecipients;
    protected Rfc822Token[] ccRecipients;
    protected Rfc822Token[] bccRecipients;
    protected String subject;
    protected String body;
    /**
     * Starts empty so the retry listener has an array to pass even before the arguments are read;
     * readArguments replaces it with the types from the arguments.
     */
    private SelectMailContent.ContentType[] contentTypes = new SelectMailContent.ContentType[0];
    private View retryBlock;
    private View unableToLoadMessage;
    private View retryButton;
    /**
     * Holds the bundle given to createContent; when it is non-null, setupFields leaves the fields
     * to the restored view state instead of overwriting them.
     */
    private Bundle savedState;
    private NewMailHeaderView headerView;

    /**
     * Brings the body editor back and posts the same load again with the content types already
     * read from the arguments.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bodyEdit.setVisibility(View.VISIBLE);
            loadMessage(contentTypes);
        }
    };

    /**
     * The arguments are built by createArguments, so readArguments can read them back under the
     * same keys.
     */
    public static NewMailFragment newInstance(NewMailParameters params, @NonNull WayToOpenNewEmail way,
                                              SelectMailContent.ContentType... contentTypes) {
        NewMailFragment fragment = new NewMailFragment();
        fragment.setArguments(FilledMailFragment.createArguments(params, way, contentTypes));
        return fragment;
    }

    /**
     * Content types are stored by enum name, since the bundle holds them as a string array;
     * toContentTypes turns them back into enum values.
     */
    protected static Bundle createArguments(
            NewMailParameters params, @NonNull WayToOpenNewEmail way,
            SelectMailContent.ContentType... contentTypes) {
        final Bundle args = new Bundle(2);
        args.putSerializable("extra_new_mail_params", params);
        args.putStringArray("extra_content_type_params", toContentTypeNames(contentTypes));
        NewMailFragment.putOpenedFrom(args, way);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The account name in the header wins when it is non-empty; missing arguments, parameters,
     * header info or an empty name all fall back to super.
     */
    @Nullable
    @Override
    protected String getAccountName() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            NewMailParameters params = (NewMailParameters) arguments.getSerializable("extra_new_mail_params");
            if (params != null) {
                final HeaderInfo info = params.getHeaderInfo();
                if (info != null && !TextUtils.isEmpty(info.getAccountName())) {
                    return info.getAccountName();
                }
            }
        }
        return super.getAccountName();
    }

    /**
     * The error views start hidden, and readArguments runs last because it posts the load, whose
     * result touches the views found here.
     */
    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        View root = super.createContent(inflater, container, savedInstanceState);

        retryBlock = root.findViewById(R.id.retry_block);
        unableToLoadMessage = root.findViewById(R.id.unable_to_load_message);
        retryButton = root.findViewById(R.id.retry);

        unableToLoadMessage.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(retryClickListener);

        readArguments(savedInstanceState);

        return root;
    }

    /**
     * The header view is kept so prepareContent can open or close its Cc/Bcc rows, and this
     * fragment listens for those changes.
     */
    @Override
    protected void setupHeaderView(NewMailHeaderView headerView) {
        super.setupHeaderView(headerView);
        this.headerView = headerView;
        headerView.setCcBccVisibilityListener(this);
    }

    /**
     * The typed subject and body are saved under the keys that onViewStateRestored reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("body", bodyEdit.getText().toString());
        outState.putString("subject", subjectEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    /**
     * This expects arguments made by createArguments. A missing arguments bundle or missing
     * parameters would throw here, before any load is posted.
     */
    protected void readArguments(Bundle savedInstanceState) {
        NewMailParameters params = (NewMailParameters) getArguments().getSerializable("extra_new_mail_params");
        contentTypes = toContentTypes(getArguments().getStringArray("extra_content_type_params"));
        headerInfo = params.getHeaderInfo();
        loadMessage(contentTypes);
    }

    /**
     * Enum valueOf throws IllegalArgumentException for a name that is not a ContentType constant;
     * an empty array yields an empty array.
     */
    private static SelectMailContent.ContentType[] toContentTypes(String[] contentTypeNames) {
        final SelectMailContent.ContentType[] contentTypes = new SelectMailContent.ContentType[contentTypeNames.length];
        for (int i = 0; i < contentTypes.length; i++) {
            contentTypes[i] = SelectMailContent.ContentType.valueOf(contentTypeNames[i]);
        }
        return contentTypes;
    }

    /**
     * For example, types {A, B} become {"A", "B"}, which toContentTypes maps back to the same
     * constants.
     */
    private static String[] toContentTypeNames(SelectMailContent.ContentType[] types) {
        final String[] contentTypes = new String[types.length];
        for (int i = 0; i < contentTypes.length; i++) {
            contentTypes[i] = types[i].name();
        }
        return contentTypes;
    }

    /**
     * When a key is absent, the getString default keeps the current field value.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            subject = savedInstanceState.getString("subject", subject);
            body = savedInstanceState.getString("body", body);
        }
    }

    /**
     * The recipients depend on the reply-all flag and on who sent the original, while the subject
     * and plain body come straight from the message.
     */
    protected void loadMessageContent() {
        toRecipients = getReplyToTokens();
        ccRecipients = getReplyCcTokens();
        subject = mailMessageContent.getSubject();
        body = mailMessageContent.getBodyPlain();
        prepareContent();
    }

    /**
     * The Cc/Bcc rows open only when there are Bcc recipients, and close otherwise.
     */
    protected void prepareContent() {
        if (useAlternativeLayout()) {
            applyAlternativeLayout();
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * Bcc recipients need the separate Cc and Bcc rows, because the combined row does not tell
     * them apart.
     */
    private boolean useAlternativeLayout() {
        return bccRecipients != null && bccRecipients.length > 0;
    }

    private void applyAlternativeLayout() {
        headerView.setCcBccVisible(true);
    }

    /**
     * The header keeps the rows open anyway while Cc or Bcc still holds a bubble.
     */
    private void applyDefaultLayout() {
        headerView.setCcBccVisible(false);
    }

    /**
     * Example: account a@x, From "Me <a@x>", To "b@y, A <a@x>", reply-all, not from Sent.
     * isSelfInFrom is true and pickToken finds a@x at index 1 of To, so To becomes the single
     * token "A <a@x>".
     */
    private Rfc822Token[] getReplyToTokens() {
        boolean replyAll = getActivity().getIntent().getBooleanExtra("reply_all", false);
        boolean fromAddressSelected = ((FilledMailActivity) getActivity()).isFromSentFolder();

        // Reply-all to a message this account sent, not opened from the Sent folder: To gets exactly
        // one token, the account's own entry. The other original recipients go to Cc.
        if (replyAll && isSelfInFrom() && !fromAddressSelected) {
            Rfc822Token[] from = Rfc822Tokenizer.parse(mailMessageContent.getFromFull());
            Rfc822Token[] to = Rfc822Tokenizer.parse(mailMessageContent.getTo());
            Rfc822Token[] cc = Rfc822Tokenizer.parse(mailMessageContent.getCC());
            String accountEmail = getSenderLogin();
            return pickToken(from, to, cc, accountEmail);
        } else {
            return Rfc822Tokenizer.parse(getToAddress());
        }
    }

    /**
     * Continuing the example with Cc "c@z": Cc minus a@x gives [c@z] and To minus a@x gives [b@y].
     * mergeTokens then returns [b@y, c@z].
     */
    private Rfc822Token[] getReplyCcTokens() {
        boolean replyAll = getActivity().getIntent().getBooleanExtra("reply_all", false);
        boolean fromAddressSelected = ((FilledMailActivity) getActivity()).isFromSentFolder();
        if (replyAll && isSelfInFrom() && !fromAddressSelected) {
            Rfc822Token[] to = Rfc822Tokenizer.parse(mailMessageContent.getTo());
            Rfc822Token[] cc = Rfc822Tokenizer.parse(mailMessageContent.getCC());
            String accountEmail = getSenderLogin();
            cc = removeToken(cc, accountEmail);
            return mergeTokens(removeToken(to, accountEmail), cc);
        } else {
            return Rfc822Tokenizer.parse(getCcAddress());
        }
    }

    /**
     * This is a substring test on the raw From value, looser than the exact address match in
     * indexOfToken; that is why pickToken keeps a fallback when no exact match exists.
     */
    private boolean isSelfInFrom() {
        String accountEmail = getSenderLogin();
        return mailMessageContent.getFrom().contains(accountEmail);
    }

    /**
     * The message content is read on every load. Only a fresh screen has its views filled, since a
     * restored screen keeps the state the framework brought back.
     */
    protected void setupFields() {
        loadMessageContent();
        if (savedState == null) {
            addTokens(toRecipients, toView);
            addTokens(ccRecipients, copyView);
            addTokens(bccRecipients, blindCopyView);
            // The combined Cc/Bcc row gets both lists in order, Cc first. This class never assigns
            // bccRecipients; only a subclass can fill it.
            addTokens(ArrayUtils.concat(ccRecipients, bccRecipients), copyBlindCopyView);
            setSubject(subject);
            setBody(body);
            focusInput();
        }
    }

    /**
     * When the separate rows close, the combined row is rebuilt from their current tokens. Its old
     * bubbles are removed first, so no address shows twice.
     */
    @Override
    public void onCcBccVisibilityChanged(boolean needToShow) {
        if (!needToShow && copyView != null && blindCopyView != null) {
            copyBlindCopyView.removeBubbles();
            List<Rfc822Token> ccbcc = new ArrayList<>();
            ccbcc.addAll(copyView.getTokens());
            ccbcc.addAll(blindCopyView.getTokens());
            addTokens(ccbcc.toArray(new Rfc822Token[ccbcc.size()]), copyBlindCopyView);
        }
    }

    /**
     * This finds the dialog by the tag used in showLoadingDialog. Dismissing with state loss
     * allowed avoids an IllegalStateException when the result arrives after the state has been
     * saved.
     */
    private void dismissLoadingDialog() {
        ProgressDialogFragment loadingProgress = (ProgressDialogFragment) getFragmentManager()
                .findFragmentByTag("loading_progress_dialog");
        if (loadingProgress != null && loadingProgress.isShowing()) {
            loadingProgress.dismissAllowingStateLoss();
        }
    }

    /**
     * The editor starts with the message's regular attachments, plus its cloud attachments when
     * that feature is on. Money attachments are added afterwards.
     */
    protected void setupAttachments() {
        List<MailAttacheEntry> attachments = getAttachEntries(Attach.Disposition.ATTACHMENT);
        if (isCloudStockEnabled()) {
            attachments.addAll(getCloudAttachEntries());
        }
        getAttachmentsEditor().setInitialEntries(attachments);
        setAttachMoney(mailMessageContent.getAttachMoney());
        refreshAttachments();
    }

    /**
     * Money is added only when the editor holds none yet, so running this again does not add the
     * same money twice.
     */
    private void setAttachMoney(Collection<AttachMoney> money) {
        if (!getAttachmentsEditor().hasMoney()) {
            for (AttachMoney attachMoney : money) getAttachmentsEditor().addMoney(attachMoney);
        }
    }

    /**
     * Each regular attachment is wrapped with its part id and file id copied onto the entry.
     */
    @NonNull
    protected List<MailAttacheEntry> getAttachEntries(Attach.Disposition inline) {
        List<MailAttacheEntry> list = new ArrayList<>();
        for (Attach attach : mailMessageContent.getAttachList(inline)) {
            MailAttacheEntryVirtual attachEntry = new MailAttacheEntryVirtual(attach);
            attachEntry.setPartId(attach.getPartId());
            attachEntry.setFileId(attach.getFileId());
            list.add(attachEntry);
        }
        return list;
    }

    /**
     * Cloud entries are marked with UploadType.CLOUD so they can be told apart from the regular
     * ones.
     */
    @NonNull
    protected List<MailAttacheEntry> getCloudAttachEntries() {
        List<MailAttacheEntry> list = new ArrayList<>();
        for (AttachCloudStock stock : mailMessageContent.getAttachmentsCloudStock()) {
            MailAttacheEntryVirtual attachEntry = new MailAttacheEntryVirtual(stock);
            attachEntry.setUploadType(UploadType.CLOUD);
            list.add(attachEntry);
        }
        return list;
    }

    /**
     * Targeting this fragment with CANCEL_LOADING sends the dialog's result to onRequestResult.
     * The dialog is added under the tag that dismissLoadingDialog looks up.
     */
    void showLoadingDialog() {
        ProgressDialogFragment progress = SimpleProgressDialog.newInstanceWithTheme(R.style.TransparentDialog);
        progress.setTargetFragment(this, RequestCode.CANCEL_LOADING.id());
        getFragmentManager().beginTransaction()
                .add(progress, "loading_progress_dialog")
                .commitAllowingStateLoss();
    }

    /**
     * The load runs through the accessor component, which calls GetMessageEvent.access; this
     * method returns before the message arrives.
     */
    private void loadMessage(SelectMailContent.ContentType... types) {
        getAccessorComponent().postEvent(new GetMessageEvent(this, headerInfo, types));
    }

    /**
     * Refreshing the options menu makes onPrepareOptionsMenu check isSendAllowed again now that
     * the load has finished.
     */
    void onLoadFinished() {
        dismissLoadingDialog();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Used for a cancelled load: the error block plus the retry button.
     */
    protected void showLoadError() {
        showRetryBlock();
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used for a failed load: the error text shows and the body editor is hidden, with the retry
     * button turned off first.
     */
    protected void showRetryBlock() {
        prepareErrorState(this);
        bodyEdit.setVisibility(View.GONE);
        retryBlock.setVisibility(View.VISIBLE);
        unableToLoadMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the retry button left from an earlier cancelled load, so a failed load shows the
     * error text alone and only showLoadError brings the button back.
     */
    private static void prepareErrorState(FilledMailFragment fragment) {
        fragment.retryButton.setVisibility(View.GONE);
    }

    /**
     * The error views are reset for a successful retry. The content must be stored before
     * setupFields, because loadMessageContent reads it.
     */
    protected void setMessageContent(MailMessageContent content) {
        bodyEdit.setVisibility(View.VISIBLE);
        retryBlock.setVisibility(View.GONE);
        unableToLoadMessage.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        this.mailMessageContent = content;
        markAsRead();
        setupFields();
    }

    /**
     * The send item is enabled or disabled from the subclass's isSendAllowed on every menu
     * preparation.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.toolbar_action_send).setEnabled(isSendAllowed());
    }

    /**
     * Only an unread header leads to a mark event, which clears the unread flag on this message id
     * through an editor factory.
     */
    private void markAsRead() {
        if (headerInfo.isNew()) {
            EditorFactory.MailsEditorFactory factory = new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId(), new EditOperationContextImpl(headerInfo.isNewsletter()));
            getAccessorComponent().postEvent(new MailViewFragment.MarkMessageEvent(FilledMailFragment.this, MarkOperation.UNREAD_UNSET, factory));
        }
    }

    protected void focusInput() {
        toView.requestFocus();
    }

    protected String getToAddress() {
        return mailMessageContent.getTo();
    }

    protected String getCcAddress() {
        return mailMessageContent.getCC();
    }

    protected void setSubject(String subject) {
        subjectEdit.setText(subject);
    }

    /**
     * The signature is appended through formatBody before the text is set as spannable.
     */
    protected void setBody(String body) {
        bodyEdit.setText(formatBody(body), TextView.BufferType.SPANNABLE);
    }

    protected String formatBody(String body) {
        return appendSignature(getContext(), body, getSenderLogin());
    }

    /**
     * The default body for the account is appended after the given body, and the builder then
     * flattens the result to a plain string.
     */
    public static String appendSignature(Context context, String body, String accountEmail) {
        SpannableStringBuilder sb = new SpannableStringBuilder(body);
        sb.append(NewMailFragment.buildDefaultBody(context, accountEmail));
        return sb.toString();
    }

    public MailMessageContent getMailMessageContent() {
        return mailMessageContent;
    }

    /**
     * With no content loaded, the draft counts as empty. Otherwise it is empty only when every
     * field still matches what was prefilled: To and Cc against the message's raw addresses,
     * subject and body through the same transform hooks, and no attachment changes.
     */
    @Override
    protected boolean isEmptyDraft() {
        return mailMessageContent == null
                || (areRecipientsEqual(toView.getAddressesText(), getToAddress())
                && areRecipientsEqual(copyView.getAddressesText(), getCcAddress())
                && subjectEdit.getText().toString().equals(transformSubject(subject))
                && bodyEdit.getText().toString().equals(formatBody(transformBody(body)))
                && !getAttachmentsEditor().hasChanges());
    }

    /**
     * The comparison goes by address only, in order. "Bob <b@y>" equals "b@y", but "b@y, c@z" does
     * not equal "c@z, b@y", and different counts differ at once.
     */
    private boolean areRecipientsEqual(String to1, String to2) {
        final Rfc822Token[] tokens1 = Rfc822Tokenizer.parse(to2);
        final Rfc822Token[] tokens2 = Rfc822Tokenizer.parse(to1);
        if (tokens1.length != tokens2.length) {
            return false;
        }
        for (int i = 0; i < tokens1.length; i++) {
            if (!tokens1[i].getAddress().equals(tokens2[i].getAddress())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first token whose address matches exactly is removed, so a duplicate stays.
     * Breaking right after the removal ends the loop before the list's iterator could throw
     * ConcurrentModificationException.
     */
    private static Rfc822Token[] removeToken(Rfc822Token[] tokens, String accountEmail) {
        List<Rfc822Token> list = new ArrayList<>(Arrays.asList(tokens));
        for (Rfc822Token token : list) {
            if (token.getAddress().equals(accountEmail)) {
                list.remove(token);
                break;
            }
        }
        return list.toArray(new Rfc822Token[list.size()]);
    }

    // Returns the account's own token, looked up in To first, then Cc, then From.
    private static Rfc822Token[] pickToken(Rfc822Token[] from, Rfc822Token[] to,
                                           Rfc822Token[] cc, String accountEmail) {
        // When the account is in neither To nor Cc, the lookup falls through to From, and to the
        // account's own login when From has no exact match either.
        if (!containsToken(to, accountEmail) && !containsToken(cc, accountEmail)
                && !containsToken(from, accountEmail)) {
            return Rfc822Tokenizer.parse(accountEmail);
        }
        // The three lookups repeat the checks above in the same order, so the chosen index is
        // never -1.
        return new Rfc822Token[]{containsToken(to, accountEmail) ? to[indexOfToken(to, accountEmail)]
                : containsToken(cc, accountEmail) ? cc[indexOfToken(cc, accountEmail)]
                : from[indexOfToken(from, accountEmail)]};
    }

    /**
     * Addresses are compared with exact, case-sensitive String.equals.
     */
    private static int indexOfToken(Rfc822Token[] tokens, String accountEmail) {
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].getAddress().equals(accountEmail)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every token of the first array is kept, and a token of the second array is added only if its
     * address is absent from the first. Example: [b@y] and [b@y, c@z, c@z] give [b@y, c@z, c@z],
     * because tokens of the second array are not checked against each other.
     */
    private static Rfc822Token[] mergeTokens(Rfc822Token[] first, Rfc822Token[] second) {
        List<Rfc822Token> list = new ArrayList<>(Arrays.asList(first));
        for (Rfc822Token token : second) {
            if (!containsToken(first, token.getAddress())) {
                list.add(token);
            }
        }
        return list.toArray(new Rfc822Token[list.size()]);
    }

    private static boolean containsToken(Rfc822Token[] tokens, String accountEmail) {
        return indexOfToken(tokens, accountEmail) != -1;
    }

    /**
     * A confirmed cancel of the loading dialog closes the whole activity; the result is still
     * passed to super.
     */
    @Override
    public void onRequestResult(RequestCode request, int resultCode, Intent data) {
        if (request == RequestCode.CANCEL_LOADING && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }

        super.onRequestResult(request, resultCode, data);
    }

    @Nullable
    NewMailParameters getNewMailParameters(Bundle args) {
        return (NewMailParameters) args.getSerializable("extra_new_mail_params");
    }

    /**
     * The header-based alias is tried only when super selected nothing. When super did select,
     * true is returned.
     */
    @Override
    protected boolean restoreSpinnerSelection() {
        if (!super.restoreSpinnerSelection()) {
            return selectAliasFromHeader();
        }
        return true;
    }

    /**
     * Each missing piece (arguments, spinner, parameters, header, To) returns false so the caller
     * keeps its current selection.
     */
    private boolean selectAliasFromHeader() {
        Bundle args = getArguments();
        if (args == null || accountSpinner == null) {
            return false;
        }

        NewMailParameters newMailParameters = getNewMailParameters(args);
        if (newMailParameters == null) {
            return false;
        }

        HeaderInfo headerInfo = newMailParameters.getHeaderInfo();
        if (headerInfo == null) {
            return false;
        }

        final String to = headerInfo.getTo();
        if (TextUtils.isEmpty(to)) {
            return false;
        }

        // Example: To "x@a, b@y", login "me@a", alias x@a of account me@a. The alias is returned,
        // and the spinner moves to it if a label matches; -1 means no label matched.
        String from = findMatchingAlias(to, getSenderLogin(), aliases);
        int position = accountAdapter.findPositionByLabel(from);
        if (position != -1) {
            accountSpinner.setSelection(position);
            return true;
        }

        return false;
    }

    /**
     * The login wins if it appears in To. Otherwise the first alias that appears in To and belongs
     * to this login is used, and the login is the fallback. All tests are substring tests.
     */
    private String findMatchingAlias(@NonNull String to, @NonNull String defaultAddress, @NonNull List<Alias> aliases) {
        if (to.contains(defaultAddress)) {
            return defaultAddress;
        }
        for (Alias alias : aliases) {
            if (to.contains(alias.alias) && alias.account.equals(defaultAddress)) {
                return alias.alias;
            }
        }
        return defaultAddress;
    }

    /**
     * Consulted each time the options menu is prepared to enable or disable sending.
     */
    protected abstract boolean isSendAllowed();

    /**
     * Whether the screen comes with all its content given, to be sent as it opens (a share into a
     * mail to oneself); the screen then sends it at once.
     */
    protected boolean hasPredefinedContent() {
        return false;
    }

    /**
     * An identity hook here; isEmptyDraft compares the subject field against its result, so an
     * override must match what the subclass puts into the field.
     */
    protected String transformSubject(String subject) {
        return subject;
    }

    /**
     * Same role as transformSubject for the body, which isEmptyDraft also passes through
     * formatBody.
     */
    protected String transformBody(String body) {
        return body;
    }

    /**
     * Carries the header and content types needed to request the message, and routes the outcome
     * back to the owning fragment.
     */
    private static class GetMessageEvent extends FragmentAccessEvent<FilledMailFragment, DataManager.GetMailMessageListener> {


        private static final long serialVersionUID = 1090290304854364475L;
        private final HeaderInfo mHeaderInfo;
        private final SelectMailContent.ContentType[] mTypes;

        protected GetMessageEvent(FilledMailFragment fragment, HeaderInfo headerInfo, SelectMailContent.ContentType... types) {
            super(fragment);
            mHeaderInfo = headerInfo;
            mTypes = types;
        }

        /**
         * The load request is issued first and the progress dialog shown after it; both go through
         * the event's owner and data-manager lookups.
         */
        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().loadMessage(holder, mHeaderInfo, this, RequestInitiator.MANUAL, mTypes);
            getOwnerOrThrow().showLoadingDialog();
        }

        /**
         * Every outcome ends in onLoadFinished, so the dialog is dismissed and the menu refreshed
         * whether the load succeeds, fails or is cancelled.
         */
        @NonNull
        @Override
        protected DataManager.GetMailMessageListener getCallHandler(@NonNull final FilledMailFragment fragment) {
            return new DataManager.GetMailMessageListener() {
                @Override
                public void onMessageLoaded(MailMessageContent content) {
                    fragment.setMessageContent(content);
                    fragment.onLoadFinished();
                }

                @Override
                public void onMessageFailed() {
                    fragment.showRetryBlock();
                    fragment.onLoadFinished();
                }

                @Override
                public void onMessageCancelled() {
                    fragment.showLoadError();
                    fragment.onLoadFinished();
                }
            };
        }
    }
}
