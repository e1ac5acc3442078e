/*
 * A one-line text dialog, plus a serializable listener that maps each progress step to a string
 * resource and posts it to that dialog. Text changes run through a Handler on the constructing
 * thread and apply only while the dialog is showing.
 */
package ru.pelraro.registration.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.request.ProgressStep;
import ru.pelraro.mailbox.cmd.ProgressListener;

public class CustomProgress extends Dialog {
	private final TextView mText;
	private View mView;
	private final Handler mHandler;

	public CustomProgress(Context context) {
		super(context, R.style.a);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.d, null);
		setContentView(mView);

		mText = (TextView) mView.findViewById(R.id.ba);

		// No-argument Handler binds to the current thread's Looper, so construction needs a thread
		// with one, such as the UI thread.
		mHandler = new Handler();
	}

	public TextView getTextView() {
		return mText;
	}

	void postUpdateText(final int resId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Drops updates that arrive after the dialog is dismissed.
				if (isShowing()) {
					getTextView().setText(resId);
				}
			}
		});
	}

	public static class Listener implements Serializable, ProgressListener<ProgressStep> {
		private static final long serialVersionUID = -4256539216522042884L;

		// Not serialized; null after deserialization
		private transient WeakReference<CustomProgress> mDialogRef;

		public Listener(CustomProgress dialog) {
			this.mDialogRef = new WeakReference<CustomProgress>(dialog);
		}

		@Override
		public void updateProgress(ProgressStep value) {
			// A deserialized listener ignores every update.
			if (this.mDialogRef == null) {
				return;
			}
			// Returns null once the dialog has been garbage-collected.
			CustomProgress dialog = this.mDialogRef.get();
			if (dialog != null) {
				dialog.postUpdateText(value.getStrRes());
			}
		}
	}
}
