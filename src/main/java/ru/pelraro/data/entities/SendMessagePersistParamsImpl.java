/*
 * Persists one outgoing message together with the full state of its attachments editor. The scalar
 * fields map to columns of send_message_persist_parameters, and the attachments become child rows
 * that point back here and load eagerly with the parent. createInstance starts a new message.
 * saveAttachmentsEditorState turns an editor state into child rows, and createAttachmentsEditor
 * turns them back into an editor, so the two must agree on categories. copy gives an independent
 * object whose child rows are copies pointed at it.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * A message queued for sending, stored until the send succeeds: the addresses, both bodies, the
 * message it answers or forwards (the linked fields) and the state of its attachments, kept as
 * rows of attach_persist_info, removed_attached_file_indexes and mails_money_attachments.
 */
@DatabaseTable(tableName = SendMessagePersistParamsImpl.TABLE_NAME)
public class SendMessagePersistParamsImpl implements SendMessageParams, BaseColumns, Serializable,
        Copyable<SendMessagePersistParamsImpl>, Identifier<Long> {

    private static final long serialVersionUID = -5373591906290226342L;

    public static final String TABLE_NAME = "send_message_persist_parameters";
    /**
     * Index on the account column, so one account's queued messages can be found without a full
     * scan.
     */
    public static final String ACCOUNT_INDEX = "send_message_persist_account_index";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_GENERATED_PARAM_ID = "generated_param_id";
    public static final String COL_NAME_BCC = "bcc";
    public static final String COL_NAME_BUNDLE_MESSAGE_ID = "bundle_message_id";
    public static final String COL_NAME_CC = "cc";
    public static final String COL_NAME_STATE = "state";
    public static final String COL_NAME_FROM = "from";
    public static final String COL_NAME_HAS_INLINE_ATTACHES = "has_inline_attaches";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_MESSAGE_BODY_HTML = "message_body_html";
    public static final String COL_NAME_MESSAGE_BODY_PLAIN = "message_body_plain";
    public static final String COL_NAME_SEND_MESSAGE_REASON = "send_message_reason";
    public static final String COL_NAME_SEND_MESSAGE_TYPE = "send_message_type";
    public static final String COL_NAME_SENDING_MODE_MESSAGE_ID = "sending_mode_message_id";
    public static final String COL_NAME_SUBJECT = "subject";
    public static final String COL_NAME_TO = "to";
    public static final String COL_NAME_SENDING_ERROR_MESSAGE = "sending_error_message";
    public static final String COL_NAME_SEND_DATE = "send_date";
    public static final String COL_NAME_ERROR_STATUS_ID = "_id_error_status";
    public static final String COL_NAME_LINKED_HTML_BODY = "linked_html_body";
    public static final String COL_NAME_LINKED_CC = "linked_cc";
    public static final String COL_NAME_LINKED_BCC = "linked_bcc";
    public static final String COL_NAME_LINKED_ATTACH_META = "linked_attach_meta";
    public static final String COL_NAME_LINKED_DATE = "linked_date";
    public static final String COL_NAME_LINKED_FROM = "linked_from";
    public static final String COL_NAME_HTML_BODY_FACTORY = "html_body_factory";
    public static final String COL_NAME_LINKED_TO = "linked_to";
    public static final String COL_NAME_LINKED_SUBJECT = "linked_subj";
    public static final String COL_NAME_LINKED_HTML_BODY_PLAIN = "linked_html_body_plain";
    public static final String COL_NAME_LINKED_FROM_SHORT = "linked_from_short";
    public static final String COL_NAME_TRANSACTION_CATEGORY = "transaction_category";
    public static final String COL_NAME_CREATE_DATE = "create_date";
    public static final String COL_NAME_ATTACHMENTS = "attachments";
    public static final String COL_NAME_REMOVED_ATTACH_INDEXES = "removed_attache_indexes";
    public static final String COL_NAME_MONEY_ATTACHES = "money_attaches";

    /**
     * Row key assigned on insert, null until then; copy carries it over, so a copy still refers to
     * the same row.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Long mId;

    /**
     * Random id given on creation; it keeps naming the message, e.g. in its notifications, while
     * the row id is not known yet.
     */
    @DatabaseField(columnName = COL_NAME_GENERATED_PARAM_ID)
    private String mGeneratedParamId;

    @DatabaseField(columnName = COL_NAME_BCC)
    private String mBcc;

    @DatabaseField(columnName = COL_NAME_BUNDLE_MESSAGE_ID)
    private String mBundleMessageId;

    @DatabaseField(columnName = COL_NAME_CC)
    private String mCc;

    /**
     * Stored by constant name (ENUM_STRING), so renaming a SendMessageState constant leaves
     * existing rows holding a name that no longer matches. The same holds for the reason, type and
     * transaction category columns.
     */
    @DatabaseField(columnName = COL_NAME_STATE, dataType = DataType.ENUM_STRING)
    private SendMessageState mState;

    @DatabaseField(columnName = COL_NAME_FROM)
    private String mFrom;

    /**
     * saveAttachmentsEditorState keeps this in step with the inline attachments, but
     * setHasInlineAttaches can set it on its own.
     */
    @DatabaseField(columnName = COL_NAME_HAS_INLINE_ATTACHES)
    private boolean mHasInlineAttaches;

    /**
     * The account login, stored in the account column and indexed by ACCOUNT_INDEX.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, indexName = ACCOUNT_INDEX)
    private String mLogin;

    /**
     * Both bodies are stored side by side; nothing in this class derives one from the other.
     */
    @DatabaseField(columnName = COL_NAME_MESSAGE_BODY_HTML)
    private String mMessageBodyHtml;

    @DatabaseField(columnName = COL_NAME_MESSAGE_BODY_PLAIN)
    private String mMessageBodyPlain;

    @DatabaseField(columnName = COL_NAME_SEND_MESSAGE_REASON, dataType = DataType.ENUM_STRING)
    private SendMessageReason mSendMessageReason;

    @DatabaseField(columnName = COL_NAME_SEND_MESSAGE_TYPE, dataType = DataType.ENUM_STRING)
    private SendMessageType mSendMessageType;

    @DatabaseField(columnName = COL_NAME_SENDING_MODE_MESSAGE_ID)
    private String mSendingModeMessageId;

    @DatabaseField(columnName = COL_NAME_SUBJECT)
    private String mSubject;

    /**
     * Recipients are kept as one string per field; this class neither splits nor checks them.
     */
    @DatabaseField(columnName = COL_NAME_TO)
    private String mTo;

    @DatabaseField(columnName = COL_NAME_SENDING_ERROR_MESSAGE)
    private String mSendingErrorMessage;

    /**
     * Scheduled send time in seconds; 0 sends at once.
     */
    @DatabaseField(columnName = COL_NAME_SEND_DATE, defaultValue = "0")
    private long mSendDate;

    @DatabaseField(columnName = COL_NAME_ERROR_STATUS_ID)
    private String mErrorStatusId;

    @DatabaseField(columnName = COL_NAME_LINKED_HTML_BODY)
    private String mLinkedHtmlBody;

    @DatabaseField(columnName = COL_NAME_LINKED_CC)
    private String mLinkedCc;

    @DatabaseField(columnName = COL_NAME_LINKED_BCC)
    private String mLinkedBcc;

    @DatabaseField(columnName = COL_NAME_LINKED_ATTACH_META)
    private String mLinkedAttachMetadata;

    /**
     * A plain long with no column default, so it is 0 when never set.
     */
    @DatabaseField(columnName = COL_NAME_LINKED_DATE)
    private long mLinkedDate;

    /**
     * Maps to the linked_from column, while mLinkedFrom maps to linked_from_short; the field names
     * and the column names differ, so check the constants when querying.
     */
    @DatabaseField(columnName = COL_NAME_LINKED_FROM)
    private String mLinkedFromFull;

    @DatabaseField(columnName = COL_NAME_HTML_BODY_FACTORY)
    private String mHtmlBodyFactory;

    @DatabaseField(columnName = COL_NAME_LINKED_TO)
    private String mLinkedTo;

    @DatabaseField(columnName = COL_NAME_LINKED_SUBJECT)
    private String mLinkedSubject;

    @DatabaseField(columnName = COL_NAME_LINKED_HTML_BODY_PLAIN)
    private String mLinkedHtmlBodyPlain;

    @DatabaseField(columnName = COL_NAME_LINKED_FROM_SHORT)
    private String mLinkedFrom;

    /**
     * The column default and the field initializer both give NO_CATEGORIES, so rows inserted
     * without this value and objects built in code agree.
     */
    @DatabaseField(columnName = COL_NAME_TRANSACTION_CATEGORY, dataType = DataType.ENUM_STRING,
            defaultValue = "NO_CATEGORIES")
    private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;

    /**
     * Creation time, 0 unless a caller sets it; nothing in this class fills it in.
     */
    @DatabaseField(columnName = COL_NAME_CREATE_DATE, defaultValue = "0")
    private long mCreateDate;

    /**
     * Starts as an empty list, so a new object never has null children; rows read from the
     * database get the collection ORMLite loads eagerly with the parent.
     */
    @ForeignCollectionField(columnName = COL_NAME_ATTACHMENTS, eager = true)
    private Collection<AttachPersistInfo> mAttachInfos = new ArrayList<>();

    /**
     * Indexes of the initial attachments the user removed, one child row each.
     */
    @ForeignCollectionField(columnName = COL_NAME_REMOVED_ATTACH_INDEXES, eager = true)
    private Collection<RemovedAttachedFileIndex> mRemovedAttachedFileIndexes = new ArrayList<>();

    /**
     * Money transfers attached to the message, stored as AttachMoney rows that point back at these
     * params.
     */
    @ForeignCollectionField(columnName = COL_NAME_MONEY_ATTACHES, eager = true)
    private Collection<AttachMoney> mMoneyAttaches = new ArrayList<>();

    /**
     * Public no-argument constructor, used by ORMLite for the rows it reads and by createInstance
     * and copy. It leaves the generated param id and the state null, so new messages should come
     * from createInstance.
     */
    public SendMessagePersistParamsImpl() {
    }

    /**
     * A new message to send: it gets a random generated id and starts pending.
     */
    public static SendMessagePersistParamsImpl createInstance() {
        SendMessagePersistParamsImpl params = new SendMessagePersistParamsImpl();
        // The UUID is drawn only here; copy carries it over unchanged.
        params.mGeneratedParamId = UUID.randomUUID().toString();
        // PENDING is the starting state; setState is the only other place in this class that
        // changes it.
        params.mState = SendMessageState.PENDING;
        return params;
    }

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    public String getGeneratedParamId() {
        return mGeneratedParamId;
    }

    public void setGeneratedParamId(String generatedParamId) {
        mGeneratedParamId = generatedParamId;
    }

    @Override
    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    @Override
    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
    }

    @Override
    public String getCc() {
        return mCc;
    }

    public void setCc(String cc) {
        mCc = cc;
    }

    @Override
    public String getBcc() {
        return mBcc;
    }

    public void setBcc(String bcc) {
        mBcc = bcc;
    }

    public String getBundleMessageId() {
        return mBundleMessageId;
    }

    public void setBundleMessageId(String bundleMessageId) {
        mBundleMessageId = bundleMessageId;
    }

    public SendMessageState getState() {
        return mState;
    }

    public void setState(SendMessageState state) {
        mState = state;
    }

    @Override
    public String getHtmlBodyFactory() {
        return mHtmlBodyFactory;
    }

    public void setHtmlBodyFactory(String htmlBodyFactory) {
        mHtmlBodyFactory = htmlBodyFactory;
    }

    @Override
    public String getMessageBodyHtml() {
        return mMessageBodyHtml;
    }

    public void setMessageBodyHtml(String messageBodyHtml) {
        mMessageBodyHtml = messageBodyHtml;
    }

    @Override
    public String getMessageBodyPlain() {
        return mMessageBodyPlain;
    }

    public void setMessageBodyPlain(String messageBodyPlain) {
        mMessageBodyPlain = messageBodyPlain;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public long getSendDate() {
        return mSendDate;
    }

    public void setSendDate(long sendDate) {
        mSendDate = sendDate;
    }

    @Override
    public SendMessageType getSendMessageType() {
        return mSendMessageType;
    }

    public void setSendMessageType(SendMessageType sendMessageType) {
        mSendMessageType = sendMessageType;
    }

    @Override
    public SendMessageReason getSendMessageReason() {
        return mSendMessageReason;
    }

    public void setSendMessageReason(SendMessageReason sendMessageReason) {
        mSendMessageReason = sendMessageReason;
    }

    @Override
    public boolean isHasInlineAttaches() {
        return mHasInlineAttaches;
    }

    public void setHasInlineAttaches(boolean hasInlineAttaches) {
        mHasInlineAttaches = hasInlineAttaches;
    }

    @Override
    public String getSendingModeMessageId() {
        return mSendingModeMessageId;
    }

    public void setSendingModeMessageId(String sendingModeMessageId) {
        mSendingModeMessageId = sendingModeMessageId;
    }

    public String getSendingErrorMessage() {
        return mSendingErrorMessage;
    }

    public void setSendingErrorMessage(String sendingErrorMessage) {
        mSendingErrorMessage = sendingErrorMessage;
    }

    public String getErrorStatusId() {
        return mErrorStatusId;
    }

    public void setErrorStatusId(String errorStatusId) {
        mErrorStatusId = errorStatusId;
    }

    @Override
    public String getLinkedFromFull() {
        return mLinkedFromFull;
    }

    public void setLinkedFromFull(String linkedFromFull) {
        mLinkedFromFull = linkedFromFull;
    }

    @Override
    public String getLinkedFrom() {
        return mLinkedFrom;
    }

    public void setLinkedFrom(String linkedFrom) {
        mLinkedFrom = linkedFrom;
    }

    @Override
    public String getLinkedTo() {
        return mLinkedTo;
    }

    public void setLinkedTo(String linkedTo) {
        mLinkedTo = linkedTo;
    }

    @Override
    public String getLinkedCc() {
        return mLinkedCc;
    }

    public void setLinkedCc(String linkedCc) {
        mLinkedCc = linkedCc;
    }

    @Override
    public String getLinkedBcc() {
        return mLinkedBcc;
    }

    public void setLinkedBcc(String linkedBcc) {
        mLinkedBcc = linkedBcc;
    }

    @Override
    public long getLinkedDate() {
        return mLinkedDate;
    }

    public void setLinkedDate(long linkedDate) {
        mLinkedDate = linkedDate;
    }

    @Override
    public String getLinkedHtmlBody() {
        return mLinkedHtmlBody;
    }

    public void setLinkedHtmlBody(String linkedHtmlBody) {
        mLinkedHtmlBody = linkedHtmlBody;
    }

    @Override
    public String getLinkedAttachMetadata() {
        return mLinkedAttachMetadata;
    }

    public void setLinkedAttachMetadata(String linkedAttachMetadata) {
        mLinkedAttachMetadata = linkedAttachMetadata;
    }

    @Override
    public String getLinkedHtmlBodyPlain() {
        return mLinkedHtmlBodyPlain;
    }

    public void setLinkedHtmlBodyPlain(String linkedHtmlBodyPlain) {
        mLinkedHtmlBodyPlain = linkedHtmlBodyPlain;
    }

    @Override
    public String getLinkedSubject() {
        return mLinkedSubject;
    }

    public void setLinkedSubject(String linkedSubject) {
        mLinkedSubject = linkedSubject;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        mTransactionCategory = transactionCategory;
    }

    public long getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(long createDate) {
        mCreateDate = createDate;
    }

    /**
     * Returns the live collection, not a copy, so changes made through it change this object; the
     * same holds for the two getters below.
     */
    public Collection<AttachPersistInfo> getAttachInfos() {
        return mAttachInfos;
    }

    public Collection<RemovedAttachedFileIndex> getRemovedAttachedFileIndexes() {
        return mRemovedAttachedFileIndexes;
    }

    public Collection<AttachMoney> getMoneyAttaches() {
        return mMoneyAttaches;
    }

    /**
     * Stores the attachments editor state as rows tied to these params: every entry with its
     * category, the indexes of removed initial entries and the money transfers. Removed initial
     * entries are kept only as indexes, since the editor rebuilds them from the initial list.
     */
    public void saveAttachmentsEditorState(AttachmentsEditor.State state) {
        // Builds fresh lists and swaps them in at the end, so any child rows held in memory are
        // replaced rather than merged.
        List<AttachPersistInfo> infos = new ArrayList<>();
        // Categories are written in a fixed order: initial, inline, added or cloud, existing on
        // server, removed. createAttachmentsEditor sorts them back by category, so only the order
        // within each category carries over.
        addInfos(infos, state.getInitialAttacheEntries(), AttachPersistInfo.Category.INITIAL);
        addInfos(infos, state.getInlineAttachments(), AttachPersistInfo.Category.INLINE);
        if (state.getAddedAttachments() != null) {
            for (MailAttacheEntry entry : state.getAddedAttachments()) {
                // Added entries are split by upload type: CLOUD becomes UPLOAD_TO_CLOUD, and every
                // other type becomes ADDED.
                addInfo(infos, entry, entry.getUploadType() == UploadType.CLOUD
                        ? AttachPersistInfo.Category.UPLOAD_TO_CLOUD
                        : AttachPersistInfo.Category.ADDED);
            }
        }
        addInfos(infos, state.getAttachmentDescriptionsExistingOnServer(), AttachPersistInfo.Category.EXISTING_ON_SERVER);
        if (state.getRemovedAttachments() != null) {
            for (MailAttacheEntry entry : state.getRemovedAttachments()) {
                // Removed entries that were in the initial list get no REMOVED row, and the test
                // relies on contains and so on MailAttacheEntry.equals. With initial [A, B] and
                // removed [B, C], only C is stored as REMOVED.
                if (state.getInitialAttacheEntries() == null || !state.getInitialAttacheEntries().contains(entry)) {
                    addInfo(infos, entry, AttachPersistInfo.Category.REMOVED);
                }
            }
        }
        mAttachInfos = infos;
        // True only when the inline list is non-null and non-empty, so the flag always matches the
        // rows just built.
        mHasInlineAttaches = state.getInlineAttachments() != null && !state.getInlineAttachments().isEmpty();

        List<RemovedAttachedFileIndex> indexes = new ArrayList<>();
        if (state.getRemovedAttachedFileIndexes() != null) {
            for (Integer index : state.getRemovedAttachedFileIndexes()) {
                // Each index becomes its own child row linked to these params.
                RemovedAttachedFileIndex removedIndex = new RemovedAttachedFileIndex(index);
                // The back reference gives the child row its foreign key to these params when it
                // is saved.
                removedIndex.setSendMessagePersistParams(this);
                indexes.add(removedIndex);
            }
        }
        mRemovedAttachedFileIndexes = indexes;

        List<AttachMoney> moneyAttaches = new ArrayList<>();
        if (state.getAttachMoneys() != null) {
            for (AttachMoney money : state.getAttachMoneys()) {
                // Copies each transfer before pointing it here, so the editor's own AttachMoney
                // objects keep their owner.
                AttachMoney copy = money.copy();
                copy.setPersistParams(this);
                moneyAttaches.add(copy);
            }
        }
        mMoneyAttaches = moneyAttaches;
    }

    private void addInfos(List<AttachPersistInfo> infos, Collection<MailAttacheEntry> entries, AttachPersistInfo.Category category) {
        // A null list adds nothing.
        if (entries != null) {
            for (MailAttacheEntry entry : entries) {
                addInfo(infos, entry, category);
            }
        }
    }

    /**
     * Wraps the entry in a new AttachPersistInfo, tags it with the category and links it to these
     * params; every attachment row goes through here.
     */
    private void addInfo(List<AttachPersistInfo> infos, MailAttacheEntry entry, AttachPersistInfo.Category category) {
        AttachPersistInfo info = new AttachPersistInfo(entry);
        info.setCategory(category);
        info.setSendMessagePersistParams(this);
        infos.add(info);
    }

    /**
     * Builds an editor in the state saveAttachmentsEditorState stored.
     */
    @Override
    public AttachmentsEditor createAttachmentsEditor() {
        // Five buckets, one per kind of category; cloud uploads share the added bucket.
        ArrayList<MailAttacheEntry> initial = new ArrayList<>();
        ArrayList<MailAttacheEntry> inline = new ArrayList<>();
        ArrayList<MailAttacheEntry> added = new ArrayList<>();
        List<MailAttacheEntry> removed = new ArrayList<>();
        List<MailAttacheEntry> existingOnServer = new ArrayList<>();
        // A null collection yields empty lists in the editor.
        if (mAttachInfos != null) {
            for (AttachPersistInfo info : mAttachInfos) {
                // Each stored row rebuilds its entry through its source type, so entries come back
                // as new objects, not the ones that were saved.
                MailAttacheEntry entry = info.getSourceType().createEntry(info);
                // The switch mirrors the categories written on save; a category added there needs
                // a case here, or its entries fall into default and are dropped from the rebuilt
                // editor.
                switch (info.getCategory()) {
                    case INITIAL:
                        initial.add(entry);
                        break;
                    case INLINE:
                        inline.add(entry);
                        break;
                    case ADDED:
                        added.add(entry);
                        break;
                    case UPLOAD_TO_CLOUD:
                        // This reverses the split made on save: a cloud upload goes back to the
                        // added list with its upload type set to CLOUD again.
                        entry.setUploadType(UploadType.CLOUD);
                        added.add(entry);
                        break;
                    case EXISTING_ON_SERVER:
                        existingOnServer.add(entry);
                        break;
                    case REMOVED:
                        removed.add(entry);
                        break;
                    default:
                        break;
                }
            }
        }
        // Only the index numbers go to the editor; the RemovedAttachedFileIndex rows themselves
        // stay here.
        List<Integer> removedIndexes = new ArrayList<>();
        if (mRemovedAttachedFileIndexes != null) {
            for (RemovedAttachedFileIndex index : mRemovedAttachedFileIndexes) {
                removedIndexes.add(index.getIndex());
            }
        }
        // Builds a new list over the same AttachMoney objects, whereas saving copies them, so
        // edits to a transfer in the editor also change this object's children.
        List<AttachMoney> money = mMoneyAttaches == null ? new ArrayList<AttachMoney>() : new ArrayList<>(mMoneyAttaches);
        // State takes its lists by position: initial, removed indexes, added, removed, existing on
        // server, inline, money. This differs from the save order, so keep the arguments aligned
        // when changing either side.
        return new AttachmentsEditor(new AttachmentsEditor.State(initial, removedIndexes, added, removed,
                existingOnServer, inline, money));
    }

    /**
     * Copies every field; the attachment rows are copied too and point at the copy.
     */
    @Override
    public SendMessagePersistParamsImpl copy() {
        SendMessagePersistParamsImpl copy = new SendMessagePersistParamsImpl();
        // Copies the row id and the generated param id too, so the copy names the same stored
        // message. Every scalar field must be listed here, or a newly added field stays at its
        // default in copies.
        copy.mId = mId;
        copy.mGeneratedParamId = mGeneratedParamId;
        copy.mBcc = mBcc;
        copy.mBundleMessageId = mBundleMessageId;
        copy.mCc = mCc;
        copy.mState = mState;
        copy.mFrom = mFrom;
        copy.mHasInlineAttaches = mHasInlineAttaches;
        copy.mLogin = mLogin;
        copy.mMessageBodyHtml = mMessageBodyHtml;
        copy.mMessageBodyPlain = mMessageBodyPlain;
        copy.mSendMessageReason = mSendMessageReason;
        copy.mSendMessageType = mSendMessageType;
        copy.mSendingModeMessageId = mSendingModeMessageId;
        copy.mSubject = mSubject;
        copy.mTo = mTo;
        copy.mSendingErrorMessage = mSendingErrorMessage;
        copy.mSendDate = mSendDate;
        copy.mErrorStatusId = mErrorStatusId;
        copy.mLinkedHtmlBody = mLinkedHtmlBody;
        copy.mLinkedCc = mLinkedCc;
        copy.mLinkedBcc = mLinkedBcc;
        copy.mLinkedAttachMetadata = mLinkedAttachMetadata;
        copy.mLinkedDate = mLinkedDate;
        copy.mLinkedFromFull = mLinkedFromFull;
        copy.mHtmlBodyFactory = mHtmlBodyFactory;
        copy.mLinkedTo = mLinkedTo;
        copy.mLinkedSubject = mLinkedSubject;
        copy.mLinkedHtmlBodyPlain = mLinkedHtmlBodyPlain;
        copy.mLinkedFrom = mLinkedFrom;
        copy.mTransactionCategory = mTransactionCategory;
        copy.mCreateDate = mCreateDate;

        // Child rows are copied one by one and pointed at the copy, so changing the copy's
        // attachments leaves the original's rows untouched; null collections come out as empty
        // lists.
        List<AttachPersistInfo> infos = new ArrayList<>();
        if (mAttachInfos != null) {
            for (AttachPersistInfo info : mAttachInfos) {
                AttachPersistInfo infoCopy = info.copy();
                infoCopy.setSendMessagePersistParams(copy);
                infos.add(infoCopy);
            }
        }
        copy.mAttachInfos = infos;

        List<RemovedAttachedFileIndex> indexes = new ArrayList<>();
        if (mRemovedAttachedFileIndexes != null) {
            for (RemovedAttachedFileIndex index : mRemovedAttachedFileIndexes) {
                // RemovedAttachedFileIndex and AttachMoney rows follow the same copy-and-point
                // pattern.
                RemovedAttachedFileIndex indexCopy = index.copy();
                indexCopy.setSendMessagePersistParams(copy);
                indexes.add(indexCopy);
            }
        }
        copy.mRemovedAttachedFileIndexes = indexes;

        List<AttachMoney> moneyAttaches = new ArrayList<>();
        if (mMoneyAttaches != null) {
            for (AttachMoney money : mMoneyAttaches) {
                AttachMoney moneyCopy = money.copy();
                moneyCopy.setPersistParams(copy);
                moneyAttaches.add(moneyCopy);
            }
        }
        copy.mMoneyAttaches = moneyAttaches;
        return copy;
    }

    @Override
    public String toString() {
        // Shows only the ids, account, state, type, reason and send date; addresses, subject and
        // bodies never appear.
        return "SendMessagePersistParamsImpl{" +
                "mId=" + mId +
                ", mGeneratedParamId='" + mGeneratedParamId + '\'' +
                ", mLogin='" + mLogin + '\'' +
                ", mState=" + mState +
                ", mSendMessageType=" + mSendMessageType +
                ", mSendMessageReason=" + mSendMessageReason +
                ", mSendDate=" + mSendDate +
                '}';
    }
}
