/*
 * Fills the views of a mail list row for the concrete view types that extend it. bindItem calls
 * its helpers in a fixed order, and bindFlag must come before setHolderItem. It then asks the
 * plates delegate to fill the extra container and keeps the resulting plate info by message id for
 * getPlateInfo. bindProtectedItem hides almost everything but still binds the date, the holder
 * item and the selection. The animations, listeners, state provider and plates delegate are
 * created or received once in the constructor and shared by every row bound through this instance.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.my.mail.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailItemTransactionCategory.TransactionInfo;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.metathreads.Colorizer;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.MailsListPlatesDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.MailsListPlatesDelegateImpl;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.StringEscapeUtils;

/**
 * Binds mail list rows: bindProtectedItem resets a row to a placeholder state, and bindItem
 * fills in sender, date, subject, icons, flag, priority, unread state and plate.
 */
@LogConfig(logTag = "MailViewType")
public abstract class MailViewType<T extends MailItemViewHolderViews, V extends MailItem<?>, H extends MailHeaderViewHolder<T, V>>
		extends ItemViewType<H, T, V> {

	private static final Log log = Log.getLog(MailViewFragment.class);
	/**
	 * Plate info from the last bindItem, keyed by mail message id. Entries are added but
	 * never removed here, so an id keeps its last plate info even after its row is rebound.
	 */
	private final Map<String, MailsListPlatesDelegate.PlateInfo> plateInfos = new HashMap<>();
	private final Context context;
	/**
	 * Source of selection state: bindSelection, bindSelected and bindCheckbox read it, and
	 * bindSelection can also select items through it in select-all mode.
	 */
	private final MailListStateProvider<V> stateProvider;
	private final ImageLoaderRepository imageLoaderRepository;
	/**
	 * Attached to each row's selection area in bindSelection, while holder.content gets the holder
	 * itself as listener in initHolder.
	 */
	private final OnClickListener clickListener;
	private final OnLongClickListener longClickListener;
	/**
	 * Loaded once in the constructor and reused for every flag icon; getAnimation picks slide-in
	 * for showing the icon and slide-out for hiding it.
	 */
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private String metaDataSuperKey;
	private String metaDataMessageKey;
	/**
	 * Fills each row's extra container with a plate, tells canShowPlate which mails it handles,
	 * and clears the container in unbindHolder.
	 */
	private final MailsListPlatesDelegate platesDelegate;

	public MailViewType(Context context, MailListStateProvider<V> stateProvider, OnClickListener clickListener, OnLongClickListener longClickListener) {
		this.context = context;
		this.stateProvider = stateProvider;
		this.imageLoaderRepository = Locator.from(getContext()).locate(ImageLoaderRepository.class);
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;

		slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_slide_in_anim);
		slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_slide_out_anim);

		metaDataSuperKey = getContext().getResources().getString(R.string.test_meta_data_json_key_super);
		metaDataMessageKey = getContext().getResources().getString(R.string.test_meta_data_json_key_message);
		platesDelegate = new MailsListPlatesDelegateImpl(this.context);
	}

	protected Context getContext() {
		return context;
	}

	protected MailListStateProvider<V> getStateProvider() {
		return stateProvider;
	}

	protected ImageLoaderRepository getImageLoaderRepository() {
		return imageLoaderRepository;
	}

	@Override
	public void initHolder(H holder, View view) {
		// Taps and long presses on the row content go to the holder, which is built with the item
		// click listeners, not to this view type's listeners.
		holder.content.setOnLongClickListener(holder);
		holder.content.setOnClickListener(holder);
	}

	@Override
	public void bindItem(View view, H holder, V item, int position) {
		// The holder's adapter position, not the position argument, is stored as the row tag.
		setPositionTag(view, holder.getAdapterPosition());
		bindAddress(holder, item);
		bindDate(holder, item);
		bindSelection(view, holder, item);
		bindSubject(holder, item);
		bindSelected(holder, item);
		setVisibleIf(holder.views.attachIcon, item.hasAttach());
		setVisibleIf(holder.views.forwardedIcon, item.isForwarded());
		setVisibleIf(holder.views.repliedIcon, item.isReplied());
		setRemindIcon(holder.views.reminderIcon, item.hasReminder());
		// The returned info is handed to setupPlate; it is null when the category is restricted or
		// has no transaction info.
		MailItemTransactionCategory.TransactionInfo transactionInfo = bindTransactionIcon(holder, item);
		// bindFlag runs before setHolderItem, so isFlagChanged compares the new item with the mail
		// the holder showed before this bind.
		bindFlag(holder, item);
		setHolderItem(holder, item);
        bindPriority(holder, item);
		bindUnread(holder, item);
		// Plate info is stored only when the delegate returns one, so getPlateInfo gives null for
		// a message that never produced a plate.
		MailsListPlatesDelegate.PlateInfo plateInfo = setupPlate(holder, item, transactionInfo);
		if (plateInfo != null)
			plateInfos.put(item.getMailMessageId(), plateInfo);
	}

	/**
	 * Hides the icon when the reminder feature is off or the state is NO_REMIND. Otherwise it
	 * tints its own copy of the reminder drawable and tags the view to match: the secondary icon
	 * color for WAS_REMINDED, the notify color for WILL_REMIND. If the drawable can't be created,
	 * the view is left as it was.
	 */
	private void setRemindIcon(ImageView imageView, MailItem.RemindState state) {
		if (!CommonDataManager.getInstance(getContext()).isFeatureEnabled(MailFeature.reminderFeature, getContext())) {
			imageView.setVisibility(View.GONE);
		} else {
			Drawable drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_reminder_list, null);
			if (drawable != null) {
				// mutate gives this row its own drawable state, so the tint does not spread to
				// other drawables loaded from the same resource.
				drawable = drawable.mutate();
				switch (state) {
					case WAS_REMINDED:
						imageView.setTag("remind_disabled");
						tintIcon(imageView, drawable, R.color.color_icon_secondary);
						break;
					case WILL_REMIND:
						imageView.setTag("remind_enabled");
						tintIcon(imageView, drawable, R.color.color_notify);
						break;
					case NO_REMIND:
						imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Makes the icon visible before tinting, since an earlier bind of this recycled row may have
	 * hidden it.
	 */
	private void tintIcon(ImageView icon, Drawable drawable, @ColorRes int colorRes) {
		icon.setVisibility(View.VISIBLE);
		Colorizer.colorize(drawable, ContextCompat.getColor(getContext(), colorRes));
		icon.setImageDrawable(drawable);
	}

	/**
	 * Hides the transaction icon and returns null for categories in the restricted set. For other
	 * categories with transaction info, it shows the icon tinted with the info's color and returns
	 * the info. A category with no info returns null and leaves the icon's visibility unchanged.
	 */
	@Nullable
	private TransactionInfo bindTransactionIcon(H holder, V item) {
		if (MailItemTransactionCategory.getVisibilityRestrictedCategories().contains(item.getTransactionCategory())) {
			holder.views.transactionIcon.setVisibility(View.GONE);
		} else {
			TransactionInfo info = item.getTransactionCategory().getTransactionInfo();
			if (info != null) {
				holder.views.transactionIcon.setVisibility(View.VISIBLE);
				int id = info.getIconRes();
				Drawable drawable = getContext().getDrawable(id);
				// If getDrawable returns null, tinting is skipped and setImageDrawable(null)
				// clears the icon.
				if (drawable != null)
					drawable.setTint(ContextCompat.getColor(getContext(), info.getColorRes()));
				holder.views.transactionIcon.setImageDrawable(drawable);
				return info;
			}
		}
		return null;
	}

	/**
	 * Binds a row whose content is withheld: the sender shows the access-denied text, and every
	 * icon, the unread mark and the plate container are hidden. Date, holder item and selection
	 * are still bound as for a normal row.
	 */
	@Override
	public void bindProtectedItem(View view, H holder, V item, int position) {
		// Uses holder.itemView rather than the view argument, both for the position tag and for
		// bindSelection.
		setPositionTag(holder.itemView, holder.getAdapterPosition());
		holder.views.sender.setText(getContext().getString(R.string.access_denied));
		holder.views.sender.setUnread(false);
		holder.views.unreadIndicator.setVisibility(View.GONE);
		holder.views.attachIcon.setVisibility(View.GONE);
		holder.views.forwardedIcon.setVisibility(View.GONE);
		holder.views.repliedIcon.setVisibility(View.GONE);
		holder.views.priorityIcon.setVisibility(View.GONE);
		holder.views.flagIcon.setVisibility(View.GONE);
		holder.views.transactionIcon.setVisibility(View.GONE);
		holder.views.reminderIcon.setVisibility(View.GONE);
		// The subject view may be absent from some layouts, so it is null-checked here.
		// bindSubject makes the same check.
		if (holder.views.subject != null)
			holder.views.subject.setVisibility(View.GONE);
		holder.views.extraContainer.setVisibility(View.GONE);
		bindDate(holder, item);
		setHolderItem(holder, item);
		bindSelection(holder.itemView, holder, item);
		bindSelected(holder, item);
	}

	/**
	 * The same R.id.mail_list key holds the position on the row and, in bindSelection, the row
	 * view on the selection area.
	 */
	void setPositionTag(View view, int position) {
		view.setTag(R.id.mail_list, position);
	}

    void bindDate(H holder, V item) {
    	String text = formatDate(getContext(), item);
        // Text is set only when it differs, so rebinding an unchanged row does not reset the date
        // text.
        if (!holder.views.date.getText().toString().equals(text)) {
            holder.views.date.setText(text);
        }
    }

	public void bindAddress(H holder, V item) {
		holder.views.sender.setHorizontallyScrolling(true);
		String address;
		// The unescaping applies to whatever getAddress returns, recipients for outgoing folders
		// as well as senders.
		address = StringEscapeUtils.unescapeSenderName(getAddress(item));
		if (!holder.views.sender.getText().toString().equals(address)) {
			holder.views.sender.setText(address);
		}
	}

    /**
     * Outgoing folders, as decided by isOutgoing, show the recipients' concise addresses; all
     * other folders show the sender's.
     */
    protected String getAddress(V item) {
		if (isOutgoing(item)) {
			return item.getParsedTo().getAddrsConcise(getContext());
		}
		return item.getParsedFrom().getAddrsConcise(getContext());
	}

	boolean canShowPlate(V mail) {
		return platesDelegate.canHandle(mail);
	}

	/**
	 * Returns the plate info last stored by bindItem for this message id, or null if none was
	 * stored.
	 */
	@Nullable
	public MailsListPlatesDelegate.PlateInfo getPlateInfo(String messageId) {
		return plateInfos.get(messageId);
	}

	void bindUnread(H holder, V item) {
		holder.views.sender.setUnread(item.isUnread());
		// One isUnread value drives both the sender's unread style and the indicator's visibility,
		// so the two always agree.
		holder.views.unreadIndicator.setVisibility(item.isUnread() ? View.VISIBLE : View.GONE);
	}

	void bindFlag(H holder, V item) {
		boolean changed = isFlagChanged(item, holder);
		setVisibleAnimated(holder.views.flagIcon, item.isFlagged(), changed);
		// highlighted records the flag state just shown, which isFlagChanged reads on the next
		// bind.
		holder.highlighted = item.isFlagged();
	}

	void setHolderItem(H holder, V item) {
		holder.item = item;
	}

	void setVisibleIf(View v, boolean condition) {
		v.setVisibility(condition ? View.VISIBLE : View.GONE);
	}

	void setVisibleAnimated(View v, boolean condition, boolean animate) {
		applyAnimation(v, condition, animate);
		v.setVisibility(condition ? View.VISIBLE : View.GONE);
	}

	/**
	 * Passing null when not animating removes any animation left on a recycled view.
	 */
	private void applyAnimation(View v, boolean condition, boolean animate) {
		Animation animation = getAnimation(condition);
		v.setAnimation(!animate ? null : animation);
	}

	/**
	 * Example: the holder last showed this same mail unflagged (highlighted false) and the mail is
	 * now flagged, so this returns true and the icon slides in. If the holder last showed a
	 * different mail, it returns false and the icon changes without animation.
	 */
	private boolean isFlagChanged(V item, MailHeaderViewHolder holder) {
		return item.equals(holder.getItem()) && item.isFlagged() ^ holder.highlighted;
	}

	private Animation getAnimation(boolean condition) {
		return condition ? slideInAnimation : slideOutAnimation;
	}

    /**
     * The icon image is set only when the priority makes the icon visible; a hidden icon keeps
     * whatever image it had.
     */
    void bindPriority(H holder, V item) {
    	final boolean iconVisible = item.getPriority().isIconVisible();
        setVisibleIf(holder.views.priorityIcon, iconVisible);
        if (iconVisible) {
            holder.views.priorityIcon.setImageResource(item.getPriority().getIconImageResId());
        }
    }

	/**
	 * Can only turn the content's selected state on: it does so when the item is selected while
	 * the provider reports a selected count of zero. Otherwise it leaves the state that
	 * bindSelection set.
	 */
	public void bindSelected(H holder, V item) {
		if (stateProvider.isItemSelected(item) && stateProvider.getSelectedCount() == 0) {
			holder.content.setSelected(true);
		}
	}

	/**
	 * Wires the selection area: its default tag holds the item, its R.id.mail_list tag holds the
	 * row view, and it gets the shared click listeners. Checkbox and content selection are then
	 * read from the state provider by item id, and holder.selected is cleared at the end.
	 */
	void bindSelection(View view, H holder, V item) {
		boolean isSelected = holder.selected;
		// In select-all mode, an item with no selection entry yet is selected through the state
		// provider, and the local flag is then forced to false.
		if (stateProvider.isMultiSelect() && stateProvider.hasNoSelectionEntry(item.getId().toString())) {
			stateProvider.selectItem(item, true, true, OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN);
			isSelected = false;
		}
		holder.views.selectionArea.setTag(item);
		holder.views.selectionArea.setOnClickListener(clickListener);
		holder.views.selectionArea.setOnLongClickListener(longClickListener);
		holder.views.selectionArea.setTag(R.id.mail_list, view);
		bindCheckbox(view, holder, item, isSelected);
		holder.selected = false;
		holder.content.setSelected(stateProvider.isItemIdSelected(item.getId().toString()));
	}

	void bindCheckbox(View view, H holder, V item, boolean isSelected) {
		// The checkbox follows the selected state by id. The isSelected argument is not used here.
		holder.views.checkbox.setChecked(stateProvider.isItemIdSelected(item.getId().toString()));
	}

	/**
	 * Returns at once when the layout has no subject view; a null or empty subject shows the
	 * empty-subject string instead.
	 */
	public void bindSubject(MailHeaderViewHolder<T, V> holder, V item) {
		if (holder.views.subject == null)
			return;
		holder.views.subject.setHorizontallyScrolling(true);
		holder.views.subject.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(item.getSubject())) {
			holder.views.subject.setText(context.getString(R.string.mailbox_mailmessage_empty_subject));
		} else {
			String subject = item.getSubject();
			holder.views.subject.setText(subject);
		}
		holder.views.subject.setUnread(item.isUnread());
	}

	/**
	 * The anonymous delegate gives the plate the transaction info found by bindTransactionIcon and
	 * hides the transaction icon when the plate calls reset.
	 */
	@Nullable
	private MailsListPlatesDelegate.PlateInfo setupPlate(MailHeaderViewHolder<T, V> holder, V item, TransactionInfo transactionInfo) {
		return platesDelegate.createPlateInfo(holder.views.extraContainer, item, new MailsListPlatesDelegate.TransactionIconDelegate() {
			@Override
			@Nullable
			public TransactionInfo getTransactionInfo() {
				return transactionInfo;
			}

			@Override
			public void reset() {
				holder.views.transactionIcon.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Outbox mails are dated by send date, and a send date of 0 or below gives an empty string, so
	 * an outbox mail with no send date shows no date. Mails in other folders use getDate. Both
	 * cases go through the date cache.
	 */
	String formatDate(Context context, V mail) {
		if (MailBoxFolder.isOutbox(mail.getFolderId())) {
			return mail.getSendDate() > 0 ? getDateCache().formatDate(context, new Date(mail.getSendDate())) : "";
		} else {
			return getDateCache().formatDate(context, mail.getDate());
		}
	}

	/**
	 * Clears the plate container when the holder is unbound, so its plate views do not carry over
	 * to the next mail bound to it.
	 */
	@Override
	public void unbindHolder(H holder) {
		platesDelegate.clear(holder.views.extraContainer);
	}

	/**
	 * Recipients' emails for outgoing folders and sender emails otherwise, the same rule that
	 * getAddress follows.
	 */
	protected List<String> getEmails(V item) {
		if (isOutgoing(item)) {
			return item.getParsedTo().getEmails();
		}
		return item.getParsedFrom().getEmails();
	}

    /**
     * Sent, draft, outbox and template folders count as outgoing; every method here that chooses
     * between recipients and sender uses this test.
     */
    protected boolean isOutgoing(V item) {
    	long folderId = item.getFolderId();
		return MailBoxFolder.isSent(folderId)
				|| MailBoxFolder.isDraft(folderId)
				|| MailBoxFolder.isOutbox(folderId)
				|| MailBoxFolder.isTemplate(folderId);
	 }

	protected String getSenderName(V item) {
		if (isOutgoing(item)) {
			return item.getParsedTo().getName();
		} else {
			return item.getParsedFrom().getName();
		}
	}

	protected String getSenderEmail(V item) {
		if (isOutgoing(item)) {
			return item.getParsedTo().getEmail();
		} else {
			return item.getParsedFrom().getEmail();
		}
	}
}
