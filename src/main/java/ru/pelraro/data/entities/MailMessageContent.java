/*
 * Holds one mail message's content and maps it to three forms: an ORMLite table row, a
 * Java-serializable object and an Android Parcel. The content covers addresses, subject, bodies,
 * status flags, metadata strings and five kinds of attachment. A row is unique per pair of message
 * id and account, and a separate generated integer column serves as the row id. Parceling writes
 * the scalar fields in a fixed order that the Parcel constructor reads back in the same order,
 * then writes each attachment kind as a count followed by its items. Before a parcel write, a
 * caller can mark one attachment to leave out through setSkipAttachParcel, and that choice is
 * packed into mParcelAttaches.
 */
package ru.pelraro.data.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import ru.pelraro.data.cmd.server.parser.MetaCategoryParser;
import ru.pelraro.data.cmd.server.parser.MetaTaxiParser;
import ru.pelraro.logic.content.MetaCategories;
import ru.pelraro.logic.content.MetaTaxi;
import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

/**
 * Equality and hashing rest on the message id and account, with equals also checking the row id;
 * compareTo orders by message id, descending.
 */
@DatabaseTable(tableName = MailMessageContent.TABLE_NAME)
@LogConfig(logLevel = Level.I, logTag = "MailMessageContent")
public class MailMessageContent implements Parcelable, BaseColumns,
		Serializable, Comparable<MailMessageContent>, Identifier<String>, RawId<Integer>, MessageContentEntity {

	/**
	 * Name of the database index declared on the message id column.
	 */
	public static final String ID_INDEX = "mail_message_content_id_index";

	public static final String TABLE_NAME = "mail_message_content";

	/**
	 * MIME type for a cursor over many rows of this table; CONTENT_ITEM_TYPE below is the
	 * single-row form.
	 */
	public static final String CONTENT_TYPE =
		"vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message_content";

	public static final String CONTENT_ITEM_TYPE =
		"vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message_content";

	/**
	 * Column names referenced by the field annotations below; changing one changes the column that
	 * field maps to.
	 */
	public static final String COL_NAME_ACCOUNT = "account";
	public static final String COL_NAME_DATE_FULL = "date_full";
	public static final String COL_NAME_REPLY_TO = "reply_to";

	public static final String COL_NAME_IS_UNREADED = "is_unreaded";
	public static final String COL_NAME_IS_FLAGGED = "is_flagged";
	public static final String COL_NAME_IS_REPLIED = "is_replied";
	public static final String COL_NAME_IS_FORWARDED = "is_forwarded";
	public static final String COL_NAME_IS_NEWSLETTER = "is_newsletter";
	public static final String COL_NAME_HAS_INLINE = "has_inline";
	public static final String COL_NAME_HAS_IMAGES = "has_images";
	public static final String COL_NAME_LET_BODY_HTML = "let_body_html";
	public static final String COL_NAME_FORMATTED_HTML_BODY = "formatted_html_body";
	public static final String COL_NAME_LET_BODY_PLAIN = "let_body_plain";
	public static final String COL_NAME_AMP_BODY = "amp_body";
	public static final String COL_NAME_TO = "to";
	public static final String COL_NAME_FROM = "from";
	public static final String COL_NAME_COPY = "copy";
	public static final String COL_NAME_BCC = "blind_copy";
	public static final String COL_NAME_FROM_FULL = "from_full";
	public static final String COL_NAME_NEXT_ID = "next_id";
	public static final String COL_NAME_PREV_ID = "prev_id";
	public static final String COL_NAME_SUBJECT = "subject";
	public static final String COL_NAME_ATTACHMENTS_LIST = "attachments";
	public static final String COL_NAME_ATTACH_CLOUD_STOCK_LIST = "attach_cloud_stock";
	public static final String COL_NAME_ATTACH_MONEY_LIST = "attach_money";
	public static final String COL_NAME_ATTACHLINKS_LIST = "attachlinks";
	public static final String COL_NAME_ATTACH_CLOUD_LIST = "attach_cloud";
	public static final String COL_NAME_ATTACHLINKS_GROUP_ID = "attachlinks_group_id";
	public static final String COL_NAME_ATTACHLINKS_DUE_DATE = "attachlinks_duedate";
	public static final String COL_NAME_REPLAY_ALL_TO = "reply_all_to";
	public static final String COL_NAME_REPLAY_ALL_CC = "reply_all_cc";
	public static final String COL_NAME_CAN_UNSUBSCRIBE = "can_unsubscribe";
	public static final String COL_NAME_META_CONTACT = "meta";
	public static final String COL_NAME_META_CATEGORIES = "meta_categories";
	public static final String COL_NAME_META_TAXI = "meta_taxi";
	public static final String COL_NAME_SEND_DATE = "send_date";
	public static final String COL_NAME_DKIM = "dkim";
	public static final String COL_NAME_SMART_REPLY = "smart_reply";
	public static final String COL_NAME_SMART_REPLY_STAGE = "smart_reply_stage";
	public static final String COL_NAME_TRUSTED_URL_NAME = "trusted_url_name";
	/**
	 * Bits of the low half of mParcelAttaches, one per attachment kind: a set bit parcels that
	 * kind whole, and a clear bit drops the item at the stored skip index from that kind's list.
	 */
	public static final int PARCEL_ATTACH_BIT = 1 << 0;
	public static final int PARCEL_ATTACH_LINK_BIT = 1 << 1;
	public static final int PARCEL_ATTACH_CLOUD_BIT = 1 << 2;
	public static final int PARCEL_ATTACH_CLOUD_STOCK_BIT = 1 << 3;
	public static final int PARCEL_ATTACH_MONEY_BIT = 1 << 4;
	/**
	 * All five kind bits together, 0x1F (31), which is the default meaning that nothing is
	 * skipped.
	 */
	private static final int PARCEL_ALL_ATTACHES = PARCEL_ATTACH_BIT |
			PARCEL_ATTACH_LINK_BIT |
			PARCEL_ATTACH_CLOUD_BIT |
			PARCEL_ATTACH_CLOUD_STOCK_BIT |
			PARCEL_ATTACH_MONEY_BIT;

	/**
	 * Written to the parcel in place of a Dkim ordinal when mDkim is null; the reader maps it back
	 * to null.
	 */
	public static final int DKIM_NULL = -1;

	private static final Log LOG = Log.getLog(MailMessageContent.class);

	private static final long serialVersionUID = -8505855175442354847L;

	/**
	 * The parcel carries the ordinal, so the order of these constants is part of the parcel format
	 * that writer and reader must share.
	 */
	public enum Dkim {
		PASS, FAIL, OTHER
	}

	/**
	 * Generated integer primary key in column "id", separate from the "_id" column that holds the
	 * message id string.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int _id;

	/**
	 * Stored under BaseColumns._ID ("_id") and paired with the account in a unique combo, so one
	 * message id may appear once per account.
	 */
	@DatabaseField(columnName = BaseColumns._ID, dataType = DataType.STRING, indexName = ID_INDEX, uniqueCombo = true)
	private String mMailMessageId;

	@DatabaseField(columnName = COL_NAME_ACCOUNT, dataType = DataType.STRING, uniqueCombo = true)
	private String mAccount;
	
	/**
	 * Returned by both getFullDate and getMillis, and set by setFullDate.
	 */
	@DatabaseField(columnName = COL_NAME_DATE_FULL)
	private long mMillis;

	@DatabaseField(columnName = COL_NAME_NEXT_ID)
	public String mNextMessageId;

	@DatabaseField(columnName = COL_NAME_PREV_ID)
	public String mPrevMessageId;

	/**
	 * Holds the unread state; setIsRead stores the inverse of its argument here.
	 */
	@DatabaseField(columnName = COL_NAME_IS_UNREADED)
	public boolean mIsUnreaded;

	@DatabaseField(columnName = COL_NAME_IS_FLAGGED)
	private boolean mIsFlagged;

	@DatabaseField(columnName = COL_NAME_IS_REPLIED)
	private boolean mIsReplied;

	@DatabaseField(columnName = COL_NAME_IS_FORWARDED)
	private boolean mIsForwarded;

	@DatabaseField(columnName = COL_NAME_HAS_INLINE)
	private boolean mHasInlineAttaches;
	
	@DatabaseField(columnName = COL_NAME_IS_NEWSLETTER)
	private boolean mIsNewsletter;

	@DatabaseField(columnName = COL_NAME_TO)
	private String mTo;

	@DatabaseField(columnName = COL_NAME_FROM)
	private String mFrom;

	@DatabaseField(columnName = COL_NAME_COPY)
	private String mCC;

	@DatabaseField(columnName = COL_NAME_BCC)
	private String mBcc;

	@DatabaseField(columnName = COL_NAME_FROM_FULL)
	private String mFromFull;

	@DatabaseField(columnName = COL_NAME_SUBJECT)
	private String mSubject;

	@DatabaseField(columnName = COL_NAME_REPLY_TO)
	private String mReplyTo;

	@DatabaseField(columnName = COL_NAME_LET_BODY_HTML)
	private String mLetBodyHtml;

	/**
	 * Starts as an empty string, not null, until it is set or loaded.
	 */
	@DatabaseField(columnName = COL_NAME_FORMATTED_HTML_BODY)
	private String mFormattedBodyHtml = "";

	@DatabaseField(columnName = COL_NAME_LET_BODY_PLAIN)
	private String mLetBodyPlain;

	@DatabaseField(columnName = COL_NAME_AMP_BODY)
	@Nullable
	private String mAmpBody;

	@DatabaseField(columnName = COL_NAME_ATTACHLINKS_GROUP_ID)
	private String mAttachLinkGroupId;

	@DatabaseField(columnName = COL_NAME_ATTACHLINKS_DUE_DATE)
	private String mAttachLinkDueDate;

	/**
	 * ORMLite loads eager foreign collections together with the row. The default LinkedHashSet
	 * keeps insertion order, and the skip index used in parceling is a position in that order.
	 */
	@ForeignCollectionField(eager = true, columnName = COL_NAME_ATTACHMENTS_LIST)
	private Collection<Attach> mAttachments = new LinkedHashSet<Attach>();

	@ForeignCollectionField(eager = true, columnName = COL_NAME_ATTACHLINKS_LIST)
	private Collection<AttachLink> mAttachLinks = new LinkedHashSet<AttachLink>();

	@ForeignCollectionField(eager = true, columnName = COL_NAME_ATTACH_MONEY_LIST)
	private Collection<AttachMoney> mAttachMoney = new LinkedHashSet<AttachMoney>();

	@ForeignCollectionField(eager = true, columnName = COL_NAME_ATTACH_CLOUD_LIST)
	private Collection<AttachCloud> mAttachmentsCloud = new LinkedHashSet<AttachCloud>();

	@ForeignCollectionField(eager = true, columnName = COL_NAME_ATTACH_CLOUD_STOCK_LIST)
	private Collection<AttachCloudStock> mAttachmentsCloudStock = new LinkedHashSet<AttachCloudStock>();

	/**
	 * Read by canReplyAll together with mReplyAllCC to decide whether reply-all is offered.
	 */
	@DatabaseField(columnName = COL_NAME_REPLAY_ALL_TO)
	public String mReplyAllTo = "";

	@DatabaseField(columnName = COL_NAME_REPLAY_ALL_CC)
	private String mReplyAllCC = "";

	@DatabaseField(columnName = COL_NAME_CAN_UNSUBSCRIBE)
	private boolean mCanUnsubscribe = false;

	/**
	 * Raw metadata strings default to empty; getCategoriesMeta and getTaxiMeta parse the last two
	 * on each call.
	 */
	@DatabaseField(columnName = COL_NAME_META_CONTACT)
	private String mContactMeta = "";

	@DatabaseField(columnName = COL_NAME_META_CATEGORIES)
	private String mCategoriesMeta = "";

	@DatabaseField(columnName = COL_NAME_META_TAXI)
	private String mTaxiMeta = "";

	@DatabaseField(columnName = COL_NAME_SEND_DATE)
	private long mSendDate;

	@DatabaseField(columnName = COL_NAME_DKIM, dataType = DataType.ENUM_STRING)
	private Dkim mDkim;

	@DatabaseField(columnName = COL_NAME_SMART_REPLY)
	private boolean mSmartReply;

	@DatabaseField(columnName = COL_NAME_SMART_REPLY_STAGE)
	private boolean mSmartReplyStage;

	@DatabaseField(columnName = COL_NAME_TRUSTED_URL_NAME)
	private String mTrustedUrlName;


	@DatabaseField(columnName = COL_NAME_HAS_IMAGES)
	private boolean mHasImages;

	/**
	 * Not a column and not parceled, so an object rebuilt from a parcel has folder id 0; only
	 * setFolderId and the copy constructor set it.
	 */
	private long mFolderId;

	/**
	 * Not a column. The low bits are the PARCEL_*_BIT flags and the upper 32 bits hold the index
	 * to skip; the default means every attachment is parceled.
	 */
	private long mParcelAttaches = PARCEL_ALL_ATTACHES;

	public String getTrustedUrlName() {
		return mTrustedUrlName;
	}

	public void setTrustedUrlName(String trustedUrlName) {
		mTrustedUrlName = trustedUrlName;
	}

	public MailMessageContent() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
	 * needs the same change in both places.
	 */
	MailMessageContent(Parcel in) {
		_id = in.readInt();
		mMailMessageId = in.readString();
		mAccount = in.readString();
		mMillis = in.readLong();
		mNextMessageId = in.readString();
		mPrevMessageId = in.readString();
		mIsUnreaded = in.readByte() != 0;
		mIsFlagged = in.readByte() != 0;
		mIsReplied = in.readByte() != 0;
		mIsForwarded = in.readByte() != 0;
		mHasInlineAttaches = in.readByte() != 0;
		mIsNewsletter = in.readByte() != 0;
		mCanUnsubscribe = in.readByte() != 0;
		mTo = in.readString();
		mFrom = in.readString();
		mCC = in.readString();
		mBcc = in.readString();
		mFromFull = in.readString();
		mSubject = in.readString();
		mReplyTo = in.readString();
		mLetBodyHtml = in.readString();
		mFormattedBodyHtml = in.readString();
		mLetBodyPlain = in.readString();
		mAmpBody = in.readString();
		mAttachLinkGroupId = in.readString();
		mAttachLinkDueDate = in.readString();
		mReplyAllTo = in.readString();
		mReplyAllCC = in.readString();
		mContactMeta = in.readString();
		mCategoriesMeta = in.readString();
		mTaxiMeta = in.readString();
		mSendDate = in.readLong();
		// DKIM_NULL (-1) becomes null; any other value indexes Dkim.values(), so 1 decodes to
		// FAIL.
		int readInt = in.readInt();
		mDkim = readInt != DKIM_NULL ? Dkim.values()[readInt] : null;
		mSmartReply = in.readByte() != 0;
		mSmartReplyStage = in.readByte() != 0;
		// The writer always writes PARCEL_ALL_ATTACHES here, so a rebuilt object parcels all its
		// attachments until a new skip is set.
		mParcelAttaches = in.readLong();

		// Each list arrives as a count followed by that many items, so the set is presized to the
		// count.
		int size = in.readInt();
		mAttachments = new LinkedHashSet<Attach>(size);
		readCollection(in, size, mAttachments, Attach.class);
		// Points each received attachment back at this new object.
		for (Attach attach : mAttachments) {
			attach.setMessageContent(this);
		}

		size = in.readInt();
		mAttachLinks = new LinkedHashSet<AttachLink>(size);
		readCollection(in, size, mAttachLinks, AttachLink.class);
		for (AttachLink attach : mAttachLinks) {
			attach.setMessageContent(this);
		}

		size = in.readInt();
		mAttachmentsCloud =  new LinkedHashSet<AttachCloud>(size);
		readCollection(in, size, mAttachmentsCloud, AttachCloud.class);
		for (AttachCloud attach : mAttachmentsCloud) {
			attach.setMessageContent(this);
		}

		size = in.readInt();
		mAttachmentsCloudStock = new LinkedHashSet<AttachCloudStock>(size);
		readCollection(in, size, mAttachmentsCloudStock, AttachCloudStock.class);
		for (AttachCloudStock attach : mAttachmentsCloudStock) {
			attach.setMessageContent(this);
		}

		size = in.readInt();
		mAttachMoney = new LinkedHashSet<AttachMoney>(size);
		readCollection(in, size, mAttachMoney, AttachMoney.class);

		// These two trailing fields come after the attachment lists, matching the end of
		// writeToParcel.
		mTrustedUrlName = in.readString();
		mHasImages = in.readByte() != 0;
	}

	/**
	 * Copies field by field, but the five attachment collections are assigned, not duplicated.
	 * Adding to or removing from a set through either object therefore shows in both.
	 */
	public MailMessageContent(MailMessageContent content) {
		_id = content._id;
		mMailMessageId = content.mMailMessageId;
		mAccount = content.mAccount;
		mMillis = content.mMillis;
		mNextMessageId = content.mNextMessageId;
		mPrevMessageId = content.mPrevMessageId;
		mIsUnreaded = content.mIsUnreaded;
		mIsFlagged = content.mIsFlagged;
		mIsReplied = content.mIsReplied;
		mIsForwarded = content.mIsForwarded;
		mTo = content.mTo;
		mFrom = content.mFrom;
		mCC = content.mCC;
		mFromFull = content.mFromFull;
		mSubject = content.mSubject;
		mReplyTo = content.mReplyTo;
		mLetBodyHtml = content.mLetBodyHtml;
		mFormattedBodyHtml = content.mFormattedBodyHtml;
		mLetBodyPlain = content.mLetBodyPlain;
		mAmpBody = content.mAmpBody;
		mCanUnsubscribe = content.mCanUnsubscribe;
		mAttachments = content.mAttachments;
		mAttachLinks = content.mAttachLinks;
		mAttachMoney = content.mAttachMoney;
		mAttachmentsCloud = content.mAttachmentsCloud;
		mAttachmentsCloudStock = content.mAttachmentsCloudStock;
		mAttachLinkGroupId = content.mAttachLinkGroupId;
		mAttachLinkDueDate = content.mAttachLinkDueDate;
		mReplyAllTo = content.mReplyAllTo;
		mReplyAllCC = content.mReplyAllCC;
		mHasInlineAttaches = content.mHasInlineAttaches;
		mHasImages = content.mHasImages;
		mIsNewsletter = content.mIsNewsletter;
		mContactMeta = content.mContactMeta;
		mCategoriesMeta = content.mCategoriesMeta;
		mTaxiMeta = content.mTaxiMeta;
		mBcc = content.mBcc;
		mSendDate = content.mSendDate;
		mTrustedUrlName = content.mTrustedUrlName;
		mDkim = content.mDkim;
		mSmartReply = content.mSmartReply;
		mSmartReplyStage = content.mSmartReplyStage;
		mParcelAttaches = content.mParcelAttaches;
		mFolderId = content.mFolderId;
	}

	public void setMailMessageId(String mailMessageId) {
		mMailMessageId = mailMessageId;
	}

	public long getFolderId() { return mFolderId; }

	public String getAttachLinkGroupId() {
		return mAttachLinkGroupId;
	}

	public String getNextMessageId() {
		return mNextMessageId;	
	}
	
	public String getPrevMessageId() {
		return mPrevMessageId;	
	}
	
	public String getReplyTo() {
		return mReplyTo;
	}
	
	public String getAttachLinkDueDate() {
		return mAttachLinkDueDate;
	}

	public String getContactMeta() {
		return mContactMeta;
	}

	@Override
	public String getSubject() {
		// Reading the subject may shorten the stored value, so a getter call has a side effect.
		checkSubjectMaxLength(this);
		return mSubject;
	}

	@Override
	public String getFromFull() {
		return mFromFull;
	}

	@Override
	public String getFrom() {
		return mFrom;
	}

	public String getReplyAllTo() {
		return mReplyAllTo;
	}

	public void setReplyAllTo(String mReplyAllTo) {
		this.mReplyAllTo = mReplyAllTo;
	}

	public String getReplyAllCC() {
		return mReplyAllCC;
	}

	public void setReplyAllCC(String mReplyAllCC) {
		this.mReplyAllCC = mReplyAllCC;
	}

	@Override
	public String getTo() {
		return mTo;
	}

	public void setCc(String cc) {
		mCC = cc;
	}

	/**
	 * Sums the tokens Rfc822Tokenizer finds in To and in CC; Bcc is not counted.
	 */
	public int getRecipientsCount() {
		return Rfc822Tokenizer.parse(getTo()).length + Rfc822Tokenizer.parse(getCC()).length;
	}

	@Override
	public String getCC() {
		return mCC;
	}

	public boolean isFlagged() {
		return mIsFlagged;
	}

	@Override
	public String getBodyHTML() {
		return mLetBodyHtml;
	}

	public String getFormattedBodyHtml() {
		return mFormattedBodyHtml;
	}

	public void setBodyHTML(String bodyHtml) {
		mLetBodyHtml = bodyHtml;
	}

	public void setFormattedBody(String formattedBodyHtml) {
		mFormattedBodyHtml = formattedBodyHtml;
	}

	public void setBodyPlain(String bodyPlain) {
		mLetBodyPlain = bodyPlain;
	}

	@Override
	public String getBodyPlain() {
		return mLetBodyPlain;
	}

	@Nullable
	public String getAmpBody() {
		return mAmpBody;
	}

	public void setAmpBody(@Nullable String ampBody) {
		mAmpBody = ampBody;
	}

	/**
	 * Counts only attaches with ATTACHMENT disposition, plus links, cloud and cloud-stock items;
	 * money attachments are left out. For example, 3 attachments of which 1 is ATTACHMENT, plus 2
	 * links, gives 3.
	 */
	public int getAttachCount() {
		return getAttachList(Attach.Disposition.ATTACHMENT).size() +
			   mAttachLinks.size() + mAttachmentsCloud.size() + mAttachmentsCloudStock.size();
	}

	public Collection<Attach> getAttachList() {
		return mAttachments;
	}
	
	/**
	 * Builds a new list on each call, in the set's iteration order, holding the attaches whose
	 * disposition matches by identity.
	 */
	public Collection<Attach> getAttachList(Attach.Disposition disposition) {
		ArrayList<Attach> result = new ArrayList<Attach>(mAttachments.size());

		for (Attach attach : mAttachments) {
			if (attach.getDisposition() == disposition) {
				result.add(attach);
			}
		}

		return result;
	}

	public Collection<AttachLink> getAttachLinksList() {
		return mAttachLinks;
	}

	public Collection<AttachCloud> getAttachmentsCloud() {
		return mAttachmentsCloud;
	}

	/**
	 * Copies into a new LinkedHashSet, so the caller's collection is not kept, its order is
	 * preserved, and elements equal under equals collapse to one.
	 */
	public void setAttachments(Collection<Attach> attaches) {
		mAttachments = new LinkedHashSet<Attach>(attaches);
	}

	public void setAttachLinks(Collection<AttachLink> attaches) {
		mAttachLinks = new LinkedHashSet<AttachLink>(attaches);
	}

	public void setAttachmentsCloud(Collection<AttachCloud> attaches) {
		mAttachmentsCloud = new LinkedHashSet<AttachCloud>(attaches);
	}

	public void setAttachLinkGroupId(String mAttachLinkGroupId) {
		this.mAttachLinkGroupId = mAttachLinkGroupId;
	}

	public void setAttachLinkDueDate(String mAttachLinkDueDate) {
		this.mAttachLinkDueDate = mAttachLinkDueDate;
	}

	public Collection<AttachCloudStock> getAttachmentsCloudStock() {
		return mAttachmentsCloudStock;
	}

	public void setAttachmentsCloudStock(Collection<AttachCloudStock> attaches) {
		mAttachmentsCloudStock = new LinkedHashSet<AttachCloudStock>(attaches);
	}

	public Collection<AttachMoney> getAttachMoney() {
		return mAttachMoney;
	}

	/**
	 * Unlike the other attachment setters, this one keeps the given collection itself rather than
	 * a copy.
	 */
	public void setAttachMoney(Collection<AttachMoney> attaches) {
		mAttachMoney = attaches;
	}

	/**
	 * A non-empty CC list is enough on its own. Otherwise the To list must contain a comma with an
	 * '@' somewhere before it, and empty or null lists give false.
	 */
	public boolean canReplyAll() {
		if (mReplyAllCC != null && mReplyAllCC.length() > 0)
            return true;
        else if (mReplyAllTo != null && mReplyAllTo.length() != 0) {
            // If replyAllTo field consists only of one email address
            // then we should not show "Reply all" button
            int commaIndex = mReplyAllTo.indexOf(',');
            return commaIndex > -1 && (mReplyAllTo.indexOf('@') < commaIndex);
        } else {
			return false;
        }
	}

	public String getRawCategoriesMeta() {
		return mCategoriesMeta;
	}

	/**
	 * Parses on every call rather than caching, so repeated reads repeat the parse.
	 */
	public MetaCategories getCategoriesMeta() {
		return MetaCategoryParser.parse(this);
	}
	
	/**
	 * Returns this so setters can be chained.
	 */
	public MailMessageContent setCategoriesMeta(String categoriesMeta) {
    	mCategoriesMeta = categoriesMeta;
    	return this;
	}

	public String getRawTaxiMeta() {
		return mTaxiMeta;
	}

	/**
	 * Parses the stored raw string on every call.
	 */
	public MetaTaxi getTaxiMeta() {
		return MetaTaxiParser.fromJson(mTaxiMeta);
	}

	public MailMessageContent setTaxiMeta(String taxiMeta) {
		mTaxiMeta = taxiMeta;
		return this;
	}

	public boolean getCanUnsubscribe() {
    	return mCanUnsubscribe;
    }
	
	@Override
	public String getId() {
		return mMailMessageId;
	}

	@Override
	public void setId(String id) {
		mMailMessageId = id;
	}
	
	public void setTo(String to) {
		mTo = to;
	}
	
	public void setFrom(String from) {
		mFrom = from;
	}
	
	public void setCanUnsubscribe(boolean canUnsubscribe) {
		mCanUnsubscribe = canUnsubscribe;
	}
	
	public void setContactMeta(String contactMeta) {
        mContactMeta = contactMeta;
    }

    /**
     * Caps the subject at 1000 characters and appends "..." in place. A 1500-character subject
     * becomes the first 1000 characters plus "...", 1003 characters in all; 1000 or fewer are left
     * as they are.
     */
    public static void checkSubjectMaxLength(MailMessageContent content) {
		String subject = content.mSubject;
		if (subject != null && subject.length() > 1000) {
			content.setSubject(subject.substring(0, 1000) + "...");
		}
	}

	/**
	 * The generated id is the integer row id _id, boxed.
	 */
	@Override
	public Integer getGeneratedId() {
		return getRowId();
	}

	@Override
	public void setGeneratedId(Integer id) {
		setRowId(id);
	}

	/**
	 * Joins the thumbnail HTML of each attach whose content type ends in "/calendar", such as
	 * "text/calendar", in list order. Null thumbnails are skipped, and with no calendar attach the
	 * result is "".
	 */
	public String getCalendarHtmlThumbnail() {
		StringBuilder sb = new StringBuilder();
		for (Attach attach : getAttachList()) {
			String contentType = attach.getContentType();
			// Every attach needs a non-null content type here, or the endsWith call fails.
			if (!contentType.endsWith("/calendar")) {
				continue;
			}

			String html = attach.getThumbnailHtml();
			if (html != null) {
				sb.append(html);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "[ id = " + mMailMessageId + ", profile = " + mAccount
				+ ", folder= " + mFolderId + " ]";
	}

	/**
	 * Two contents are equal when row id, message id and account all match, with nulls matching
	 * only nulls.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
            return true;
        }
		if (!(o instanceof MailMessageContent)) {
            return false;
        }

		MailMessageContent that = (MailMessageContent) o;

		if (_id != that._id) {
            return false;
        }
		if (mMailMessageId != null ? !mMailMessageId.equals(that.mMailMessageId) : that.mMailMessageId != null) {
            return false;
        }
		return mAccount != null ? mAccount.equals(that.mAccount) : that.mAccount == null;
	}

	/**
	 * Leaves out _id, which still fits equals: equal objects share message id and account, so they
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		int result = mMailMessageId != null ? mMailMessageId.hashCode() : 0;
		result = 31 * result + (mAccount != null ? mAccount.hashCode() : 0);
		return result;
	}

	public void setFolderId(long folderId) {
		mFolderId = folderId;
	}
	
	@Override
	public long getFullDate() {
		return mMillis;
	}

	public void setFullDate(long fullDate) {
		mMillis = fullDate;
	}

	public String getAccount() {
		return mAccount;
	}

	public int getRowId() {
		return _id;
	}

	public void setRowId(Integer id) {
		_id = id;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public boolean isUnread() {
		return mIsUnreaded;
	}
	
	void setUnread(boolean unreaded) {
		mIsUnreaded = unreaded;
	}

	public void setFlagged(boolean flagged) {
		mIsFlagged = flagged;
	}

	public boolean isReplied() {
		return mIsReplied;
	}
	
	public void setReplied(boolean replied) {
		mIsReplied = replied;
	}
	
	public boolean isForwarded() {
		return mIsForwarded;
	}
	
	public void setForwarded(boolean forwarded) {
		mIsForwarded = forwarded;
	}
	
	public void setSubject(String messageSubject) {
		mSubject = messageSubject;
	}
	
	public void setFromFull(String fromFull) {
		mFromFull = fromFull;
	}
	
	public void setReplyTo(String replyTo) {
		mReplyTo = replyTo;
	}
	
	public String getLetBodyPlain() {
		return mLetBodyPlain;
	}
	
	public void setLetBodyPlain(String letBodyPlain) {
		mLetBodyPlain = letBodyPlain;
	}
	
	public void setmFrom(String from) {
		mFrom = from;
	}

	public void setHasInlineAttaches(boolean has) {
		mHasInlineAttaches = has;
	}

	public void setNextMessageId(String nextId) {
		mNextMessageId = nextId;
	}
	
	public void setPrevMessageId(String prevId) {
		mPrevMessageId = prevId;
	}
	
	@Override
	public boolean hasInlineAttaches() {
		return mHasInlineAttaches;
	}

	public boolean hasImages() {
		return mHasImages;
	}

	public void setHasImages(boolean mHasImages) {
		this.mHasImages = mHasImages;
	}
	
	public boolean isNewsletter() {
		return mIsNewsletter;
	}

	public void setNewsletter(boolean isNewsletter) {
		mIsNewsletter = isNewsletter;
	}

	@Override
	public String getBcc() {
		return mBcc;
	}

	public void setBcc(String bcc) {
		mBcc = bcc;
	}

	public boolean isSmartReply() {
		return mSmartReply;
	}

	public void setSmartReply(boolean smartReply) {
		mSmartReply = smartReply;
	}

	public boolean isSmartReplyStage() {
		return mSmartReplyStage;
	}

	public void setSmartReplyStage(boolean smartReplyStage) {
		mSmartReplyStage = smartReplyStage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them, then each attachment kind
	 * as a count and its items, then the trailing fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(mMailMessageId);
		dest.writeString(mAccount);
		dest.writeLong(mMillis);
		dest.writeString(mNextMessageId);
		dest.writeString(mPrevMessageId);
		dest.writeByte((byte) (mIsUnreaded ? 1 : 0));
		dest.writeByte((byte) (mIsFlagged ? 1 : 0));
		dest.writeByte((byte) (mIsReplied ? 1 : 0));
		dest.writeByte((byte) (mIsForwarded ? 1 : 0));
		dest.writeByte((byte) (mHasInlineAttaches ? 1 : 0));
		dest.writeByte((byte) (mIsNewsletter ? 1 : 0));
		dest.writeByte((byte) (mCanUnsubscribe ? 1 : 0));
		dest.writeString(mTo);
		dest.writeString(mFrom);
		dest.writeString(mCC);
		dest.writeString(mBcc);
		dest.writeString(mFromFull);
		dest.writeString(mSubject);
		dest.writeString(mReplyTo);
		dest.writeString(mLetBodyHtml);
		dest.writeString(mFormattedBodyHtml);
		dest.writeString(mLetBodyPlain);
		dest.writeString(mAmpBody);
		dest.writeString(mAttachLinkGroupId);
		dest.writeString(mAttachLinkDueDate);
		dest.writeString(mReplyAllTo);
		dest.writeString(mReplyAllCC);
		dest.writeString(mContactMeta);
		dest.writeString(mCategoriesMeta);
		dest.writeString(mTaxiMeta);
		dest.writeLong(mSendDate);
		// A null Dkim is written as DKIM_NULL; otherwise its ordinal, so FAIL writes 1.
		if (mDkim != null) {
			dest.writeInt(mDkim.ordinal());
		} else {
			dest.writeInt(DKIM_NULL);
		}
		dest.writeByte((byte) (mSmartReply ? 1 : 0));
		dest.writeByte((byte) (mSmartReplyStage ? 1 : 0));
		// This is written before the lists. The lists are written already shortened, so the
		// receiver gets the default constant, which marks every kind as parceled in full.
		dest.writeLong(PARCEL_ALL_ATTACHES);

		// Works on a list copy, so removing by position leaves the stored set untouched;
		// remove(int) drops the item at the skip index in iteration order.
		List<Attach> attachments = new ArrayList<Attach>(mAttachments);
		if (!isParcelAttach()) {
			attachments.remove(getSkippedIndex());
		}
		// Clears each attach's parent-parcel flag before writing it; the reading constructor links
		// the attaches to the rebuilt content itself.
		for (Attach attach : attachments) {
			attach.setParcelParent(false);
		}
		writeParcelableList(dest, attachments);

		List<AttachLink> attachLinks = new ArrayList<AttachLink>(mAttachLinks);
		if (!isParcelAttachLinks()) {
			attachLinks.remove(getSkippedIndex());
		}
		for (AttachLink attach : attachLinks) {
			attach.setParcelParent(false);
		}
		writeParcelableList(dest, attachLinks);

		List<AttachCloud> attachClouds = new ArrayList<AttachCloud>(mAttachmentsCloud);
		if (!isParcelAttachClouds()) {
			attachClouds.remove(getSkippedIndex());
		}
		for (AttachCloud attach : attachClouds) {
			attach.setParcelParent(false);
		}
		writeParcelableList(dest, attachClouds);

		List<AttachCloudStock> attachCloudStocks = new ArrayList<AttachCloudStock>(mAttachmentsCloudStock);
		if (!isParcelAttachCloudStock()) {
			attachCloudStocks.remove(getSkippedIndex());
		}
		for (AttachCloudStock attach : attachCloudStocks) {
			attach.setParcelParent(false);
		}
		writeParcelableList(dest, attachCloudStocks);

		// Money attachments use setParcelMessageContent rather than setParcelParent for the same
		// step.
		List<AttachMoney> attachMoneyList = new ArrayList<AttachMoney>(mAttachMoney);
		if (!isParcelAttachMoney()) {
			attachMoneyList.remove(getSkippedIndex());
		}
		for (AttachMoney attach : attachMoneyList) {
			attach.setParcelMessageContent(false);
		}
		writeParcelableList(dest, attachMoneyList);

		dest.writeString(mTrustedUrlName);
		dest.writeByte((byte) (mHasImages ? 1 : 0));
    }

	/**
	 * Each test checks whether one kind's bit is still set in mParcelAttaches; a clear bit means
	 * that kind loses one item when written.
	 */
	private boolean isParcelAttachClouds() {
		return (mParcelAttaches & PARCEL_ATTACH_CLOUD_BIT) == PARCEL_ATTACH_CLOUD_BIT;
	}

	private boolean isParcelAttachLinks() {
		return (mParcelAttaches & PARCEL_ATTACH_LINK_BIT) == PARCEL_ATTACH_LINK_BIT;
	}

	private boolean isParcelAttach() {
		return (mParcelAttaches & PARCEL_ATTACH_BIT) == PARCEL_ATTACH_BIT;
	}

	private boolean isParcelAttachCloudStock() {
		return (mParcelAttaches & PARCEL_ATTACH_CLOUD_STOCK_BIT) == PARCEL_ATTACH_CLOUD_STOCK_BIT;
	}

	private boolean isParcelAttachMoney() {
		return (mParcelAttaches & PARCEL_ATTACH_MONEY_BIT) == PARCEL_ATTACH_MONEY_BIT;
	}

	/**
	 * Finds the attach by identity in its set and records its position as the one to skip. Only
	 * one skip exists at a time: each call resets all other kinds to full, so the last call wins.
	 */
	public void setSkipAttachParcel(Attach attach) {
		setDontParcelAttachWithIndex( indexOf(mAttachments, attach), PARCEL_ATTACH_BIT);
	}

	public void setSkipAttachParcel(AttachLink attach) {
		setDontParcelAttachWithIndex( indexOf(mAttachLinks, attach), PARCEL_ATTACH_LINK_BIT);
	}

	public void setSkipAttachParcel(AttachCloud attach) {
		setDontParcelAttachWithIndex( indexOf(mAttachmentsCloud, attach), PARCEL_ATTACH_CLOUD_BIT);
	}

	public void setSkipAttachParcel(AttachCloudStock attach) {
		setDontParcelAttachWithIndex( indexOf(mAttachmentsCloudStock, attach), PARCEL_ATTACH_CLOUD_STOCK_BIT);
	}

	public void setSkipAttachParcel(AttachMoney attach) {
		setDontParcelAttachWithIndex( indexOf(mAttachMoney, attach), PARCEL_ATTACH_MONEY_BIT);
	}

	// Low bits flag which attach kinds are parceled whole; the upper 32 bits hold the index to skip
	private void setDontParcelAttachWithIndex(int index, int tag) {
		// XOR clears only the tag bit, because the OR just set all kind bits. For index 2 with
		// PARCEL_ATTACH_LINK_BIT (2): 2<<32 | 0x1F is 0x20000001F, and XOR 2 gives 0x20000001D, so
		// only links skip item 2.
		long l = tag ^ (getPositionWithOffset(index) | PARCEL_ALL_ATTACHES);
		setParcelAttaches(l);
	}

	/**
	 * Shifts the upper half down to recover the index stored by setDontParcelAttachWithIndex; the
	 * value stays until another skip call changes it.
	 */
	private int getSkippedIndex() {
		return (int) ((mParcelAttaches & ~0) >> 32);
	}

	private void setParcelAttaches(long attaches) {
		mParcelAttaches = attaches;
	}

	/**
	 * Moves the index into the upper 32 bits so it cannot overlap the kind bits below.
	 */
	private long getPositionWithOffset(int value) {
		return ((long) value) << 32;
	}

	/**
	 * Writes the count first, then each item with flags 0; readCollection reads this same layout
	 * back.
	 */
	private static void writeParcelableList(Parcel dest, Collection<? extends Parcelable> list) {
		int size = list.size();
		dest.writeInt(size);
		for (Parcelable parcelable : list) {
			dest.writeParcelable(parcelable, 0);
		}
	}

	/**
	 * Reads exactly size items, loading each with the class loader of the given element class.
	 */
	private static <T extends Parcelable> void readCollection(Parcel in, int size, Collection<T> to, Class<T> clazz) {
		for(int i = 0; i < size; i++) {
			T attach = in.readParcelable(clazz.getClassLoader());
			to.add(attach);
		}
	}

	/**
	 * Compares by identity, not equals, and counts positions in iteration order; it returns -1
	 * when the value is absent.
	 */
	private static <T> int indexOf(Collection<T> list, T value) {
		int i = 0;
		for (T t : list) {
			if (t == value) {
				return i;
			}
			i ++;
		}
		return -1;
	}

	/**
	 * Required by Parcelable; rebuilds a content through the Parcel constructor.
	 */
	@SuppressWarnings("all")
	public static final Parcelable.Creator<MailMessageContent> CREATOR = new Parcelable.Creator<MailMessageContent>() {
		@Override
		public MailMessageContent createFromParcel(Parcel in) {
			return new MailMessageContent(in);
		}

		@Override
		public MailMessageContent[] newArray(int size) {
			return new MailMessageContent[size];
		}
	};

	public long getMillis() {
		return mMillis;
	}

	/**
	 * Stores the inverse, so setIsRead(true) marks the message as not unread.
	 */
	public void setIsRead(boolean isRead) {
		mIsUnreaded = !isRead;
	}

	public void setIsFlagged(boolean isFlag) {
		mIsFlagged = isFlag;
	}

	public void setIsReplied(boolean isReplied) {
		mIsReplied = isReplied;
	}

	public void setIsForwarded(boolean isForwarded) {
		mIsForwarded = isForwarded;
	}

	public void setCC(String cc) {
		mCC = cc;
	}

	/**
	 * Compares the other id against this one, so sorting puts larger ids first; both ids must be
	 * non-null.
	 */
	@Override
	public int compareTo(@NonNull MailMessageContent another) {
		return another.getId().compareTo(getId());
	}

	public long getSendDate() {
		return mSendDate;
	}

	public void setSendDate(long sendDate) {
		mSendDate = sendDate;
	}

	public void setDkim(Dkim dkim) {
		mDkim = dkim;
	}

	@Nullable
	public Dkim getDkim() {
		return mDkim;
	}
}
