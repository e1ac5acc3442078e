/*
 * Base for access events owned by a fragment, adapting BaseAccessEvent to the fragment's
 * lifecycle. It derives the application context and a CommonDataManager from the owner, and offers
 * throwing variants for code that cannot go on without them. It detaches itself from the owner's
 * accessor component once handling is logically complete. When access is cancelled, it finishes
 * the owner's activity.
 */
package ru.pelraro.logic.content;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import javax.annotation.CheckForNull;

import ru.pelraro.accessevent.AccessorComponentProvider;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FragmentAccessEventBase")
public abstract class FragmentAccessEventBase<T extends Fragment & AccessibilityErrorDelegateProvider & AccessorComponentProvider,
		C> extends BaseAccessEvent<T, C> {

	private static final long serialVersionUID = -5221566041644562116L;

	private static final transient Log log = Log.getLog(FragmentAccessEventBase.class);

	FragmentAccessEventBase(final T owner, Recoverable accessCheck) {
		super(owner, accessCheck);
	}

	FragmentAccessEventBase(final T owner) {
		// Without an explicit check, Recoverable.True is used.
		super(owner, new Recoverable.True());
	}

	@Override
	protected String getDebugInfo(T owner) {
		// Adds the fragment's state flags and activity to debug output.
		return owner.toString()
				+ " isAdded=" + owner.isAdded()
				+ " isDetached=" + owner.isDetached()
				+ " isResumed=" + owner.isResumed()
				+ " activity=" + owner.getActivity();
	}

	@Override
	public boolean onCancelled() {
		Fragment owner = (Fragment) getOwner();
		// Finishes the hosting activity only while the fragment is still added; returns true in
		// every case, including when there is no owner.
		if (owner != null && owner.isAdded()) {
			Activity activity = owner.getActivity();
			activity.finish();
		}
		return true;
	}

	@Override
	public void onEventComplete() {
		Fragment owner = (Fragment) getOwner();
		if (owner != null) {
			((AccessorComponentProvider) owner).getAccessorComponent().detach((Detachable) this);
		}
	}

	/**
	 * @return контекст приложения владельца события или <code>null</code>, если владелец или его контекст недоступен
	 */
	@CheckForNull
	@Nullable
	protected Context getAppContext() {
		Fragment owner = (Fragment) getOwner();
		// Returns null when the owner is gone or the fragment has no context, so callers must
		// check the result or use the OrThrow variant.
		if (owner != null && owner.getContext() != null) {
			return owner.getContext().getApplicationContext();
		}
		return null;
	}

	@NonNull
	protected Context getAppContextOrThrow() {
		Context context = getAppContext();
		if (context == null) {
			// Throws the exception built by createAccessNullPointerException, labelled with this
			// method's name.
			throw createAccessNullPointerException("getAppContextOrThrow()");
		}
		return context;
	}

	/**
	 * Возвращает менеджер данных, созданный в контексте из владельца события.
	 *
	 * @return созданный в контексте владельца события CommonDataManager или <code>null</code>, если контекст недоступен
	 */
	@CheckForNull
	@Nullable
	protected CommonDataManager getDataManager() {
		Context context = getAppContext();
		if (context != null) {
			// The manager is looked up from the application context on each call and is not stored
			// in the event.
			return CommonDataManager.getInstance(context);
		}
		return null;
	}

	@NonNull
	protected CommonDataManager getDataManagerOrThrow() {
		CommonDataManager dataManager = getDataManager();
		if (dataManager == null) {
			throw createAccessNullPointerException("getDataManagerOrThrow()");
		}
		return dataManager;
	}

	@Override
	public void handle(final DataManager.Call<C> manager) {
		super.handle(manager);
		// After the base class handles the call, the event detaches itself once it is logically
		// complete, but only while the owner is still present.
		if (getOwner() != null && isLogicallyComplete()) {
			log.d("remove access event " + this);
			onEventComplete();
		}
	}
}
