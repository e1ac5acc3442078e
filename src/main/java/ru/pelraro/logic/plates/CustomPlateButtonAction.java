/*
 * Actions a custom plate button can trigger, each constant running its own execute against the
 * host activity. They cover marking a folder read behind a confirmation dialog, switching thread
 * or design settings, acting on newsletter karma, and postponing, which does nothing here.
 */
package ru.pelraro.logic.plates;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.design.DesignManager;
import ru.pelraro.logic.karma.KarmaManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.MarkAllAsReadDialog;
import ru.pelraro.ui.fragments.adapter.PlateStatePreference;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.utils.Locator;

public enum CustomPlateButtonAction {

	MARK_ALL_AS_READ {
		private static final String TAG_MARK_ALL_AS_READ = "mark_all_as_read_confirm";

		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			CommonDataManager dataManager = CommonDataManager.getInstance(activity);
			// The current folder is the one counted and shown in the dialog.
			long currFolder = dataManager.getCurrentFolderId();
			int unreadMessagesCount = countUnread(dataManager, currFolder);

			PlateStatePreference preference = new PlateStatePreference(activity.getApplicationContext(), plate.getPlateId());
			// The plate is marked executed in its state preference before the dialog appears,
			// whatever the user then chooses in it.
			preference.markExecuted();

			MarkAllAsReadDialog dialog = MarkAllAsReadDialog.newInstance(currFolder, plate, unreadMessagesCount);
			dialog.setRequestCode(RequestCode.MARK_ALL_AS_READ);
			// commitAllowingStateLoss lets the dialog be added even after the activity's state has
			// been saved, where a plain commit would throw.
			fragmentManager.beginTransaction().add(dialog, TAG_MARK_ALL_AS_READ).commitAllowingStateLoss();
		}

		private int countUnread(CommonDataManager dataManager, long currFolder) {
			MailBoxFolder folder = (MailBoxFolder) dataManager.getMailCache().getFoldersCache().findByOwnId(currFolder);

			// A folder missing from the cache counts as zero unread messages.
			return folder != null ? folder.getUnreadMessagesCount() : 0;
		}
	},
	POSTPONE {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
		}
	},
	ENABLE_META_THREADS {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			ThreadPreferenceActivity.enableMetaThreads(activity.getApplicationContext());
		}
	},
	UNSUBSCRIBE_WORST {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			KarmaManager.from(activity.getApplicationContext())
					.unsubscribe();
		}
	},
	KEEP_NEWS_LETTER_SENDER {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			KarmaManager.from(activity.getApplicationContext())
					.whitelistSender();
		}
	},
	ENABLE_DARK_THEME {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			DarkThemeUtils darkThemeUtils = new DarkThemeUtils(activity);
			CommonDataManager dataManager = CommonDataManager.getInstance(activity);
			// With the feature on, the app restarts through the splash screen and dark theme is
			// enabled at once. Otherwise dark theme is scheduled for after a restart and the
			// design manager reapplies the design.
			if (dataManager.isFeatureEnabled(MailFeature.leelooDesignFeature, activity)) {
				startSplashScreen(activity);
				darkThemeUtils.enableDarkTheme();
			} else {
				darkThemeUtils.scheduleDarkThemeAfterRestart();
				Locator.from(activity).locate(DesignManager.class).applyDesign();
			}
		}

		private void startSplashScreen(FragmentActivity activity) {
			Intent intent = new Intent(activity, SplashScreenActivity.class);
			// The clear-task and clear-top flags ask Android to drop the existing screens rather
			// than stack the splash screen on top of them. The fade animation and finish() then
			// replace the current activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(activity,
					android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
			activity.startActivity(intent, bundle);
			activity.finish();
		}
	},
	ENABLE_LEELOO {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			Locator.from(activity).locate(DesignManager.class).enableByPlate();
		}
	};

	/**
	 * Called with the plate whose button was pressed and the activity hosting it. Only
	 * MARK_ALL_AS_READ reads the plate.
	 */
	public abstract void execute(Plate plate, FragmentActivity activity);

}
