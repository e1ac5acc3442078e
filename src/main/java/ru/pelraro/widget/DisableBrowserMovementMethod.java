package ru.pelraro.widget;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import ru.pelraro.Authenticator.R;

public class DisableBrowserMovementMethod extends LinkMovementMethod{
	private static DisableBrowserMovementMethod sharedInstance;

	private DisableBrowserMovementMethod() {
	}

	/**
	 * Lazily created. Synchronisation keeps it to one shared instance.
	 */
	public static synchronized DisableBrowserMovementMethod sharedInstance() {
		if(sharedInstance == null) {
			sharedInstance = new DisableBrowserMovementMethod();
		}

		return sharedInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		try {
			return super.onTouchEvent(widget, buffer, event);
		}
		catch(ActivityNotFoundException e) {
			Toast.makeText(widget.getContext(), R.string.aJ, Toast.LENGTH_SHORT).show();
		}

		return true;
	}
}
