/*
 * Routes DataManager calls to an owner object that can come and go. handle delivers a call to the
 * handler built from the current owner, or drops the call when no owner is attached. The owner
 * field is transient, so after Java serialization the callback starts empty until onAttach gives
 * it an owner again.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import javax.annotation.CheckForNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DetachableCallback")
public abstract class DetachableCallback<T, C> implements Serializable, DataManager.Callback<C>, Detachable<T>{
	private static final long serialVersionUID = 5053442108203105419L;
	private static final transient Log log = Log.getLog(DetachableCallback.class);
	private transient T owner;

	public DetachableCallback(T owner) {
		this.owner = owner;
	}

	@NonNull
	protected abstract C getCallHandler(@NonNull T owner);

	@Override
	public void handle(DataManager.Call<C> call) {
		// Calls that arrive while no owner is attached are discarded, not queued.
		if (owner != null) {
			call.deliver(getCallHandler(owner));
		}
	}

	@Override
	public void onAttach(T object) {
		// Re-attaching the same owner is allowed. A different owner while one is still set means
		// onDetach was skipped, so this fails fast rather than silently switching owners.
		if (owner != null && owner != object) {
			throw new IllegalArgumentException(String.format("Previous owner (%s) hasn't been detached from %s! Research why it happens (new owner is %s)", getDebugInfo(owner), this, getDebugInfo(object)));
		}
		log.d("Set reference to owner " + object + " for " + this);
		owner = object;
	}

	@Override
	public void onDetach() {
		log.d("Clear refs owner = " + owner + " in " + this);
		owner = null;
	}

	@Override
	public final boolean isEmpty() {
		return owner == null;
	}
	/**
	 * This is used only in the onAttach error message; subclasses can override it to describe the
	 * owner more readably.
	 */
	protected String getDebugInfo(T owner) {
		return String.valueOf(owner);
	}

	/**
	 * Provides entity reference. Will return null if there is no reference.
	 */
	@CheckForNull
	@Nullable
	public T getOwner() {
		return owner;
	}
	/**
	 * Provides entity reference. WILL THROW NPE if there is no reference.
	 */
	@NonNull
	public T getOwnerOrThrow() {
		if (owner == null) {
			throw createAccessNullPointerException("getOwnerOrThrow()");
		}
		return owner;
	}

	@NonNull
	protected NullPointerException createAccessNullPointerException(String methodName) {
		return new NullPointerException(String.format("Calling %s when listener is not attached. Such call is valid ONLY in access() method. Otherwise, presence of requested data is not guaranteed.", methodName));
	}

}
