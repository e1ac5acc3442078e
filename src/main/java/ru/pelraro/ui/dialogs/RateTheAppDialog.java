/*
 * Decides each time it is created whether to show a rate-the-app prompt. It keeps a launch counter
 * and a first-launch timestamp in the default shared preferences, and dismisses itself without
 * showing anything when the checks fail. onCreate updates the counter and the timestamp and asks
 * shouldShowDialog for the decision. When the prompt is shown, onCreate records that it was seen
 * and restarts the timestamp. onCreateDialog builds the Yes/No/Later alert: Yes opens the store
 * page and No starts a feedback action, and each logs an analytics result. resetRateState rewinds
 * the counter and re-arms the after-update path.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class RateTheAppDialog extends DialogFragment {

	public static RateTheAppDialog newInstance(boolean manualLaunch) {
        RateTheAppDialog f = new RateTheAppDialog();
        f.setArguments(createArguments(manualLaunch));
 
        return f;
    }
	
	/**
	 * The title and message are stored as string resource ids and read back as ints in
	 * onCreateDialog. The manual flag makes shouldShowDialog skip every automatic check.
	 */
	protected static Bundle createArguments(boolean manualLaunch) {
		 Bundle b = new Bundle();
	     b.putInt("extra_message", R.string.rate_dialog_message);
	     b.putInt("extra_title", R.string.rate_dialog_title);
	     b.putBoolean("extra_manual_launch", manualLaunch);
	     return b;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		// Counts every creation of this fragment, including those that end without showing
		// anything; shouldShowDialog needs at least 30.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		long date_firstLaunch = prefs.getLong("platform_independent_date_firstlaunch", 0);
		// elapsedRealtime is the time since boot, so a stored value larger than it is shifted down
		// by the current uptime. For example, a stored 10,000,000 ms with an uptime of 4,000,000
		// ms becomes 6,000,000 ms.
		if (date_firstLaunch > SystemClock.elapsedRealtime()) {
			date_firstLaunch -= SystemClock.elapsedRealtime();
			editor.putLong("platform_independent_date_firstlaunch", date_firstLaunch);
		}
		// Zero means no timestamp was stored yet, so the current uptime becomes the start of the
		// waiting period.
		if (date_firstLaunch == 0) {
			date_firstLaunch = SystemClock.elapsedRealtime();
			editor.putLong("platform_independent_date_firstlaunch", date_firstLaunch);
		}

		if (shouldShowDialog(prefs, date_firstLaunch, launch_count)) {
			setShowsDialog(true);
			// Restarting the timestamp when the prompt is shown makes the six-month and delay
			// checks count from this prompt instead of from the first launch.
			editor.putLong("platform_independent_date_firstlaunch", SystemClock.elapsedRealtime());
			editor.putBoolean("saw_rate_dialog", true);
			editor.putBoolean("show_dialog_after_update", false);
			// Stores whether this showing was requested by the user. While it is true,
			// isManualLaunch blocks every later automatic prompt, and only resetRateState clears
			// it.
			editor.putBoolean("manual_launch " , getArguments().getBoolean("extra_manual_launch"));
		} else {
			setShowsDialog(false);
			// The fragment removes itself, so a failed automatic check leaves nothing on screen.
			dismissAllowingStateLoss();
		}
		// All edits above, including the incremented counter, are written together by this single
		// apply.
		editor.apply();
	}

	/**
	 * Checks run in this order: an explicit manual request always shows; a stored manual flag or
	 * fewer than 30 launches blocks; a never-seen prompt shows; six months since the timestamp
	 * shows. Otherwise the prompt shows only when the after-update flag is set and the settings
	 * delay has passed since the timestamp.
	 */
	private boolean shouldShowDialog(final SharedPreferences prefs, long date_firstLaunch, long launch_count) {
		boolean manualActionLaunch = getArguments().getBoolean("extra_manual_launch");
		if (manualActionLaunch)
			return true;
		if (isManualLaunch(prefs) || (launch_count < 30)) 
			return false;
		
		boolean showDialogAfterUpdate = isShowDialogAfterUpdate(prefs);
		boolean sawRateDialog = isSawRateDialog(prefs);
		// The first factor is cast to long so that the product, 15,552,000,000 ms (180 days), is
		// computed in long arithmetic and does not overflow int.
		long _6months = (long) 6 * 30 * 24 * 60 * 60 * 1000;

		if (!sawRateDialog) {
			return true;
		} else if (SystemClock.elapsedRealtime() >= date_firstLaunch + _6months) {
			return true;
		} else if (!showDialogAfterUpdate || SystemClock.elapsedRealtime() < 
                (date_firstLaunch + BaseSettingsActivity.getRateDialogDelay(getActivity().getApplicationContext()))) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isSawRateDialog(final SharedPreferences prefs) {
		return prefs.getBoolean("saw_rate_dialog", false);
	}
	
	private boolean isShowDialogAfterUpdate(final SharedPreferences prefs) {
		return prefs.getBoolean("show_dialog_after_update", false);
	}

	private boolean isManualLaunch(final SharedPreferences prefs) {
		return prefs.getBoolean("manual_launch ", false);
	}

	@Analytics
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the alert from the resource ids in the arguments. The Later button has an empty
        // handler and changes no preferences.
        Dialog yesNoDialog = new AlertDialog.Builder(getActivity())
        	.setMessage(getArguments().getInt("extra_message"))
            .setTitle(getArguments().getInt("extra_title"))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Analytics
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                	openStorePage();
                	ContextWrapper contextWrapper;
            		// When the fragment is no longer added, a DummyContext is used instead and the
            		// instanceof check below skips logging, so no event is sent without an
            		// activity.
            		if (isAdded()) {
            		    contextWrapper = getActivity();
            		} else {
            		    contextWrapper = new DummyContext();
            		}
            	    final Map<String, String> params = new LinkedHashMap<>();
                    params.put("Result", String.valueOf("yes"));
                    
                    if (!(contextWrapper instanceof DummyContext)) {
                        AnalyticsLogger.getEventLogger(contextWrapper).logEvent("RateApp_Result", params);
                    }
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Analytics
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                	// No sends the user to the feedback screen and then logs a RateApp_Result
                	// event with Result set to "No".
                	sendFeedback();
                	ContextWrapper contextWrapper;
            		if (isAdded()) {
            		    contextWrapper = getActivity();
            		} else {
            		    contextWrapper = new DummyContext();
            		}
            	    final Map<String, String> params = new LinkedHashMap<>();
                    params.put("Result", String.valueOf("No"));
                    
                    if (!(contextWrapper instanceof DummyContext)) {
                        AnalyticsLogger.getEventLogger(contextWrapper).logEvent("RateApp_Result", params);
                    }
                }
            })
            .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
            	
            	@Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            }).create().getDialog();
        ContextWrapper contextWrapper;
		if (isAdded()) {
		    contextWrapper = getActivity();
		} else {
		    contextWrapper = new DummyContext();
		}
	    final Map<String, String> params = new LinkedHashMap<String, String>();
	    
        if (!(contextWrapper instanceof DummyContext)) {
            // Logs RateApp_View with an empty parameter map each time onCreateDialog runs.
            AnalyticsLogger.getEventLogger(contextWrapper).logEvent("RateApp_View", params);
        }
        return yesNoDialog;

    }

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	private void sendFeedback(){
    	// The action string comes from a resource, so the receiving activity is resolved by that
    	// action together with the default category.
    	final Intent feedbackAction = new Intent(getString(R.string.action_feedback));
    	feedbackAction.addCategory(Intent.CATEGORY_DEFAULT);
	    startActivity(feedbackAction);
	}

	private void openStorePage() {
		final String packageName = getString(R.string.package_name);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// Starts the market: URI directly when at least one activity handles it. When the query
		// yields an empty list, it opens a chooser over the https store page restricted to
		// browsable handlers.
		if (PackageManagerUtil.createRequestInitiator(getActivity()).queryIntentActivities(intent, 0).withDefault(Collections.emptyList()).execute().size() > 0) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} else {
		    startActivity(Intent.createChooser(
		            new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
		                    .addCategory(Intent.CATEGORY_BROWSABLE),
		            "Choose")
		            );
		}
	}

	/**
	 * Sets the counter to zero and the after-update flag to true, and clears the manual flag. An
	 * automatic prompt can then appear again after 30 more creations, subject to the seen,
	 * six-month and delay checks. The seen flag and the timestamp are left unchanged.
	 */
	public static void resetRateState(Context context) {
	    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("launch_count", 0);
        editor.putBoolean("show_dialog_after_update", true);
        editor.putBoolean("manual_launch ", false);
        editor.apply();
    }
	
}
