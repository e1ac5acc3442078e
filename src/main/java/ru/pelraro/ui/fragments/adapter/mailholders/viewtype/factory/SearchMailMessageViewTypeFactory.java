/*
 * Builds search-result row view types for the same four shapes as the plain message factory,
 * subclassing each anonymously with MailMessage items and SearchMailItemViewHolderViews holders.
 * Every shape writes the sender text through the private bindSender. The avatar shapes also load
 * the avatar by the sender's email. After the base protected binding, every shape shows or hides a
 * folder label for the message's folder. Folder names are looked up through CommonDataManager with
 * the AccessCallBackHolder given at construction.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.AvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.SnippetAvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.SnippetHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.SearchMailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.AvatarNotSnippetViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.AvatarSnippetViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.SimpleViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.SnippetNotAvatarViewType;

public class SearchMailMessageViewTypeFactory implements ViewTypeFactory {

	private final Context context;
	private final View.OnClickListener clickListener;
	private final View.OnLongClickListener longClickListener;
	private final ItemClickListener<MailHeaderViewHolder> primaryItemClickListener;
	private final ItemClickListener<MailHeaderViewHolder> secondaryItemClickListener;

	/**
	 * Obtained once in the constructor and reused for every folder lookup during binding.
	 */
	private final CommonDataManager commonDataManager;
	/**
	 * Passed with each folder id to the data manager's getFolderById.
	 */
	private final AccessCallBackHolder accessCallBackHolder;

	private final MailListStateProvider listStateProvider;

	public SearchMailMessageViewTypeFactory(
			Context context,
			MailListStateProvider listStateProvider,
			AccessCallBackHolder accessCallBackHolder,
			View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener,
			ItemClickListener<MailHeaderViewHolder> primaryItemClickListener,
			ItemClickListener<MailHeaderViewHolder> secondaryItemClickListener) {

		this.context = context;

		this.listStateProvider = listStateProvider;

		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.primaryItemClickListener = primaryItemClickListener;
		this.secondaryItemClickListener = secondaryItemClickListener;

		this.accessCallBackHolder = accessCallBackHolder;

        // Taken from the context once here, so binding does not fetch the instance again for each
        // row.
        this.commonDataManager = CommonDataManager.getInstance(context);
	}

	@Override
	public ItemViewType getAvatarViewType() {
		// Explicit type arguments fix the holder views to SearchMailItemViewHolderViews and items
		// to MailMessage, so the overrides below receive typed holders.
		return new AvatarNotSnippetViewType<SearchMailItemViewHolderViews, MailMessage>(
				context,
				listStateProvider,
				clickListener,
				longClickListener,
				primaryItemClickListener,
				secondaryItemClickListener) {

			// In this view type bindSender fills the avatar, not the sender text; the text is
			// written by bindAddress below.
			@Override
			public void bindSender(AvatarHolder<SearchMailItemViewHolderViews, MailMessage> holder,
				   MailMessage item) {
				// getImageLoaderRepository() is supplied by the view type; the factory only
				// chooses which avatar to load.
				loadAvatar(getImageLoaderRepository(),
						holder,
						item);
			}

			@Override
			public void bindProtectedItem(View view, AvatarHolder<SearchMailItemViewHolderViews, MailMessage> parentHolder,
										MailMessage item, int position) {
				// Base binding runs first, then the folder label is set, so the folder row's
				// visibility is settled last on every bind.
				super.bindProtectedItem(view, parentHolder, item, position);
				bindFolder(parentHolder, item);
			}

			@Override
			public void bindAddress(
					AvatarHolder<SearchMailItemViewHolderViews, MailMessage> holder,
					MailMessage item) {
				// The qualified call reaches the factory's private bindSender; an unqualified name
				// would resolve to this view type's own bindSender, which loads the avatar
				// instead.
				SearchMailMessageViewTypeFactory.this.bindSender(holder,
						item);
			}
		};
	}

	@Override
	public ItemViewType getSimpleViewType() {
		return new SimpleViewType<SearchMailItemViewHolderViews, MailMessage>(
				context,
				listStateProvider,
				clickListener,
				longClickListener,
				primaryItemClickListener,
				secondaryItemClickListener) {

			@Override
			public void bindAddress(
					MailHeaderViewHolder<SearchMailItemViewHolderViews, MailMessage> holder,
					MailMessage item) {
				// Plain rows have no avatar, so only the sender text is set, through the factory's
				// method.
				SearchMailMessageViewTypeFactory.this.bindSender(holder,
						item);
			}

			@Override
			public void bindProtectedItem(View view, MailHeaderViewHolder<SearchMailItemViewHolderViews, MailMessage> parentHolder,
										MailMessage item, int position) {
				super.bindProtectedItem(view, parentHolder, item, position);
				// Same order as the avatar rows: base protected binding, then the folder label.
				bindFolder(parentHolder, item);
			}
		};
	}

	@Override
	public ItemViewType getAvatarSnippetViewType() {
		return new AvatarSnippetViewType<SearchMailItemViewHolderViews, MailMessage>(
				context,
				listStateProvider,
				clickListener,
				longClickListener,
				primaryItemClickListener,
				secondaryItemClickListener) {

			@Override
			public void bindSender(SnippetAvatarHolder<SearchMailItemViewHolderViews, MailMessage> holder,
				   MailMessage item) {
				// Same avatar loading as the avatar-only row, keyed by the parsed sender email.
				loadAvatar(getImageLoaderRepository(),
						holder,
						item);
			}

			@Override
			public void bindProtectedItem(View view, SnippetAvatarHolder<SearchMailItemViewHolderViews, MailMessage> parentHolder,
										MailMessage item, int position) {
				super.bindProtectedItem(view, parentHolder, item, position);
				bindFolder(parentHolder, item);
			}

			@Override
			public void bindAddress(
					SnippetAvatarHolder<SearchMailItemViewHolderViews, MailMessage> holder,
					MailMessage item) {
				SearchMailMessageViewTypeFactory.this.bindSender(holder,
						item);
			}
		};
	}

	@Override
	public ItemViewType getSnippetViewType() {
		return new SnippetNotAvatarViewType<SearchMailItemViewHolderViews, MailMessage>(
				context,
				listStateProvider,
				clickListener,
				longClickListener,
				primaryItemClickListener,
				secondaryItemClickListener) {

			// Parameters here are raw, so the item is cast to MailMessage before the sender text
			// is built.
			@Override
			public void bindAddress(MailHeaderViewHolder holder,
					MailItem item) {
				SearchMailMessageViewTypeFactory.this.bindSender(holder,
						(MailMessage) item);
			}

			// Snippet-only rows add the folder label after the protected snippet binding rather
			// than in bindProtectedItem.
			@Override
			public void bindProtectedSnippet(View view, SnippetHolder<SearchMailItemViewHolderViews, MailMessage> parentHolder,
					MailMessage item, int position) {
				super.bindProtectedSnippet(view, parentHolder, item, position);
				bindFolder(parentHolder, item);
			}
		};
	}

	@Override
	public MailItemViewHolderViews createViewHolder(ViewGroup parent) {
		// Search rows get their own holder views, which include the folderView and sender views
		// bound by this factory.
		return new SearchMailItemViewHolderViews(parent);
	}

	/**
	 * Author wins when it is non-empty (TextUtils.isEmpty treats null and "" as empty). Otherwise,
	 * a parsed name N with email E gives "N <E>", and with no name the email alone. The parsed
	 * From is used only when the author is empty.
	 */
	private String getSenderName(MailMessage item) {
        if(!TextUtils.isEmpty((item).getAuthor())) {
            return item.getAuthor();
        } else if (!TextUtils.isEmpty(item.getParsedFrom().getName())) {
            return item.getParsedFrom().getName() + " <" + item.getParsedFrom().getEmail() + ">";
        } else {
            return item.getParsedFrom().getEmail();
        }
    }

	/**
	 * Both branches set visibility because holders are reused across messages; the label shows
	 * when a folder is found with a non-empty getName(), and then displays getName(context).
	 */
	private void bindFolder(
			MailHeaderViewHolder<SearchMailItemViewHolderViews, MailMessage> holder,
			MailMessage item) {
        MailBoxFolder folder = commonDataManager.getFolderById(accessCallBackHolder, item.getFolderId());
        if (folder != null && !TextUtils.isEmpty(folder.getName())) {
			holder.views.folderView.setVisibility(View.VISIBLE);
            holder.views.folderView.setText(folder.getName(context));
        } else {
			holder.views.folderView.setVisibility(View.GONE);
        }
    }

	/**
	 * Raw holder type lets all four view types call this one method; it writes only the sender
	 * TextView.
	 */
	private void bindSender(MailHeaderViewHolder holder, MailMessage item) {
		String senderName = getSenderName(item);
		holder.views.sender.setText(senderName);
	}

	/**
	 * The loader is chosen by the sender email and draws into the holder's avatarView, given the
	 * parsed From name, the factory context and a null last argument.
	 */
	private void loadAvatar(ImageLoaderRepository imageLoaderRepository,
			AvatarHolder holder, MailMessage item) {
		imageLoaderRepository.getSafeAvatarLoader(item.getParsedFrom().getEmail()).loadAvatar(holder.avatarView,
                item.getParsedFrom().getName(),
                context,
                (String) null);
	}
}
