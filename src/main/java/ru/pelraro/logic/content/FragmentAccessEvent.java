/*
 * An access event owned by a fragment. Once access is granted, it hands the fragment to onAccess,
 * whose default removes the event from the fragment's accessor component.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.pelraro.accessevent.AccessorComponentProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FragmentAccessEvent")
public abstract class FragmentAccessEvent<T extends Fragment & AccessibilityErrorDelegateProvider & AccessorComponentProvider, C> extends FragmentAccessEventBase<T, C> {

	private static final long serialVersionUID = -3192229870930283077L;
	private static final transient Log log = Log.getLog(FragmentAccessEvent.class);

	protected FragmentAccessEvent(final T owner, Recoverable accessCheck) {
		super(owner, accessCheck);
	}

	protected FragmentAccessEvent(final T owner) {
		super(owner);
	}

	@Override
	public void onAccessed() {
		super.onAccessed();
		Fragment owner = (Fragment) getOwner();
		log.d("onAccessed this " + this + " owner is " + owner);
		// The owner may be gone by the time access is granted; in that case onAccess is skipped
		// and the event is not detached here.
		if (owner != null) {
			onAccess((T) owner);
		}
	}

	/**
	 * Вызывается при получении доступа.
	 *
	 * @param owner владелец - фрагмент, записанный в этом событии
	 */
	protected void onAccess(@NonNull T owner) {
		// Overrides that do not call this leave the event attached to the component.
		owner.getAccessorComponent().detach(this);
	}
}
