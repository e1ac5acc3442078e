/*
 * Contract for a screen that closes with an optional result intent and tells a listener when
 * closing has finished.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface FinishableView {

	void finish(@Nullable Intent intent, @Nullable OnFinishCompleteListener listener);

	interface OnFinishCompleteListener {
		void onFinishComplete();
	}
}
