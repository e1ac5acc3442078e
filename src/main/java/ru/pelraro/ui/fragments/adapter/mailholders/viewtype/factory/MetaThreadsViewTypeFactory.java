/*
 * Supplies meta-thread rows for the same four slots the message factories fill; each getter
 * returns an anonymous MetaThreadItemViewType that names its layout resource and builds a matching
 * holder. The avatar slot uses the no-snippet layout, the plain slot the no-avatar no-snippet one,
 * avatar-plus-snippet the full one, and the snippet slot the no-avatar one. The view type receives
 * only the context and list state provider. The StateManager and MetaThreadActionListener reach
 * each holder through factory fields captured by the anonymous classes, so every meta-thread row
 * from one factory shares the same state and action handling.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.MetaThreadItemViewType;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.StateManager;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.BaseViewHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.FullMetaThreadViewHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.NoAvatarMetaThreadViewHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.NoAvatarNoSnippetMetaThreadViewHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.NoSnippetMetaThreadViewHolder;

public class MetaThreadsViewTypeFactory implements ViewTypeFactory {

	private final Context context;
	/**
	 * Typed to MailListItem<?>, so the provider serves the general list items that the meta-thread
	 * view types are built with.
	 */
	private final MailListStateProvider<MailListItem<?>> listStateProvider;
	/**
	 * One StateManager is shared by every holder created from any of the four view types.
	 */
	private final StateManager stateManager;
	private final MetaThreadActionListener metaThreadActionListener;

	/**
	 * All four dependencies are declared non-null and stored unchanged for the anonymous view
	 * types to capture.
	 */
	public MetaThreadsViewTypeFactory(@NonNull Context context,
			@NonNull MailListStateProvider<MailListItem<?>> listStateProvider,
			@NonNull MetaThreadActionListener metaThreadActionListener,
			@NonNull StateManager stateManager) {

		this.context = context;
		this.listStateProvider = listStateProvider;
		this.stateManager = stateManager;
		this.metaThreadActionListener = metaThreadActionListener;
	}

	@Override
	public ItemViewType getAvatarViewType() {
		// The base view type gets only context and state provider; the holder dependencies come
		// from this factory's fields.
		return new MetaThreadItemViewType(context,
				listStateProvider) {

			// createHolder hands straight over to createMetaThreadHolder, passing both arguments
			// along.
			@Override
			public BaseViewHolder createHolder(ViewGroup parent,
					Object parentHolder) {
				return createMetaThreadHolder(parent,
						parentHolder);
			}

			public BaseViewHolder createMetaThreadHolder(ViewGroup parent,
					Object parentHolder) {
				// getContext() is the view type's accessor; the holder also receives the factory's
				// shared StateManager and action listener.
				return new NoSnippetMetaThreadViewHolder(parent,
						getContext(),
						stateManager,
						metaThreadActionListener);
			}

			@Override
			public int getLayoutRes() {
				// Paired with NoSnippetMetaThreadViewHolder above; both describe the row with an
				// avatar but no snippet, so they should change together.
				return R.layout.no_snippet_meta_thread_layout;
			}
		};
	}

	@Override
	public ItemViewType getSimpleViewType() {
		// Plainest slot: the row has neither avatar nor snippet, with layout and holder chosen to
		// match.
		return new MetaThreadItemViewType(context,
				listStateProvider) {

			@Override
			public BaseViewHolder createHolder(ViewGroup parent,
					Object parentHolder) {
				return createMetaThreadHolder(parent,
						parentHolder);
			}

			public BaseViewHolder createMetaThreadHolder(ViewGroup parent,
					Object parentHolder) {
				return new NoAvatarNoSnippetMetaThreadViewHolder(parent,
						getContext(),
						stateManager,
						metaThreadActionListener);
			}

			@Override
			public int getLayoutRes() {
				return R.layout.no_avatar_no_snippet_meta_thread_layout;
			}
		};
	}

	@Override
	public ItemViewType getAvatarSnippetViewType() {
		// Avatar-and-snippet slot maps to the full meta-thread layout and holder.
		return new MetaThreadItemViewType(context,
				listStateProvider) {

			@Override
			public BaseViewHolder createHolder(ViewGroup parent,
					Object parentHolder) {
				return createMetaThreadHolder(parent,
						parentHolder);
			}

			public BaseViewHolder createMetaThreadHolder(ViewGroup parent,
					Object parentHolder) {
				return new FullMetaThreadViewHolder(parent,
						getContext(),
						stateManager,
						metaThreadActionListener);
			}

			@Override
			public int getLayoutRes() {
				return R.layout.full_meta_thread_layout;
			}
		};
	}

	@Override
	public ItemViewType getSnippetViewType() {
		// Snippet-without-avatar slot maps to the no-avatar layout and holder.
		return new MetaThreadItemViewType(context,
				listStateProvider) {

			@Override
			public BaseViewHolder createHolder(ViewGroup parent,
					Object parentHolder) {
				return createMetaThreadHolder(parent,
						parentHolder);
			}

			public BaseViewHolder createMetaThreadHolder(ViewGroup parent,
					Object parentHolder) {
				return new NoAvatarMetaThreadViewHolder(parent,
						getContext(),
						stateManager,
						metaThreadActionListener);
			}

			@Override
			public int getLayoutRes() {
				return R.layout.no_avatar_meta_thread_layout;
			}
		};
	}

	@Override
	public MailItemViewHolderViews createViewHolder(ViewGroup parent) {
		return null;
	}
}
