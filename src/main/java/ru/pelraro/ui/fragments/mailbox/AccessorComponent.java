/*
 * Contract for registering Detachable callbacks, posting access events with or without
 * single-detach behaviour, removing callbacks now or later, and resetting them on resume.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.SingleDetach;

public interface AccessorComponent {
	void attachFromIntent(Intent data, TransitionDetachableFactory factory);
	void attach(Detachable onLogin);
	void detach(Detachable event);
	@Deprecated
	void detachLegacy(Detachable onLogin);
	void attachWithPolicy(Detachable onFeedbackFormCallback, SingleDetach detach);
	void postEvent(BaseAccessEvent event);
	void postEventDetaching(BaseAccessEvent event);
	void resume();
}
