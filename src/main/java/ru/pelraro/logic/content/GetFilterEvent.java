/*
 * Requests a filter by id and account from the data manager on behalf of a fragment, and delivers
 * the loaded filter to that fragment's onComplete.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

/**
 * Получение фильтра у DataManager.
 */
public class GetFilterEvent<T extends AbstractAccessFragment & GetFilterEvent.OnCompleteListener>
		extends FragmentAccessEvent<T, DataManager.GetFilterListener> {
	private static final long serialVersionUID = 2705462689401343970L;
	private final String mId;
	private final String mAccount;

	public GetFilterEvent(final T owner, String id, String account) {
		super(owner);
		mId = id;
		mAccount = account;
	}

	@Override
	public void access(AccessCallBackHolder context) throws AccessibilityException {
		// Passes this event as the call; throws if the owner's context is no longer available.
		getDataManagerOrThrow().getFilter(mId, mAccount, this);
	}

	@NonNull
	@Override
	protected DataManager.GetFilterListener getCallHandler(@NonNull T owner) {
		return new DataManager.GetFilterListener() {
			@Override
			public void onFilterLoaded(Filter filter) {
				Context context = getAppContext();
				// A null filter with a live context shows a long toast and skips onComplete; a
				// null filter without a context still reaches onComplete as null.
				if (filter == null && context != null) {
					String message = context.getString(R.string.unable_to_load_filter);
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				} else {
					owner.onComplete(filter);
				}
			}

			@Override
			public void onFilterFailed() {
			}
		};
	}

	public interface OnCompleteListener {
		void onComplete(Filter filter);
	}
}
