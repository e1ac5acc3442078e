/*
 * Shows one list row per active mailbox profile, each with a fixed checked box, a
 * personal-data-processing toggle and a newsletters toggle, between an explanatory header and a
 * footer with a button. Flipping a toggle shows a non-cancelable progress dialog and posts an
 * access event through the accessor component. The event calls the data manager and returns a
 * listener that, on success or failure, calls refreshProfiles; that method dismisses the dialog
 * and rebinds the adapter with freshly read profiles. Failures also show an error message, and a
 * successful newsletters change is stored locally and reported to analytics.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.config.translations.TextSetterCompat;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.UsedDomainsEvaluator;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.dialogs.SimpleProgressDialog;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.LicenseAgreementManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

@LogConfig(logTag = "PersonalDataProcessingFragment", logLevel = Level.D)
public class PersonalDataProcessingFragment extends AbstractAccessFragment {

	/**
	 * Shared by the adapter, which logs for each row whether its two toggles are enabled.
	 */
	private static final Log logger = Log.getLog(PersonalDataProcessingFragment.class);

	/**
	 * Created in onCreateView and rebound by refreshProfiles, so refreshProfiles must not run
	 * before the view exists.
	 */
	private SettingsAdapter adapter;

	/**
	 * Builds the list and seeds the adapter with the profiles that are active at this moment; the
	 * adapter gets the application context for its manager lookups and the two fragment listeners
	 * for its toggles.
	 */
	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.personal_data_processing, null);
		ListView listView = (ListView) fragmentView.findViewById(R.id.list);

		View messageContainer = inflater.inflate(R.layout.pref_explain_message, null);
		View privacySettingsBtnContainer = inflater.inflate(R.layout.pref_privacy_settings_btn_container, null);

		// Header and footer are added before setAdapter, which older platform versions require for
		// ListView.
		listView.addHeaderView(messageContainer);
		listView.addFooterView(privacySettingsBtnContainer);

		List<MailboxProfile> profiles = CommonDataManager.getInstance(getContext()).getActiveProfiles();
		adapter = new SettingsAdapter(getContext().getApplicationContext(), profiles, optOutListener, newslettersListener);
		listView.setAdapter(adapter);
		return fragmentView;
	}

	/**
	 * Shows a non-cancelable progress dialog under the tag that refreshProfiles later looks up;
	 * executePendingTransactions commits it at once, so the lookup finds it even if the result
	 * callback arrives right away.
	 */
	private void showProgressDialog() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		ProgressDialogFragment mProgress = new SimpleProgressDialog();
		mProgress.setCancelable(false);
		mProgress.show(fragmentManager, "tag_loading_progress_dialog");
		getFragmentManager().executePendingTransactions();
	}

	/**
	 * Starts the personal-data request, then reports it. The event gets the inverse of newValue: a
	 * box just checked (true) is posted as false, while Action is logged as "on". The domain param
	 * comes from UsedDomainsEvaluator for this profile, and logging is skipped when that domain is
	 * unknown, when the settings evaluator suppresses (it never does), or when the activity is a
	 * DummyContext.
	 */
	@Analytics
	private void setPersonalDataProcessing(@Analytics.Param MailboxProfile login, @Analytics.Param Boolean newValue) {
		showProgressDialog();
		getAccessorComponent().postEvent(new PersonalDataAccessEvent(this, login.getLogin(), !newValue));

		final FragmentActivity activity = getActivity();
		Map<String, String> p = new LinkedHashMap<>();

		UsedDomainsEvaluator domainEvaluator = new UsedDomainsEvaluator(getUsedDomains());
		p.put("domain", String.valueOf(domainEvaluator.evaluate(login)));
		boolean suppress = domainEvaluator.isDomainUnknown();

		SettingsEvaluator settingsEvaluator = new SettingsEvaluator();
		p.put("Action", String.valueOf(settingsEvaluator.evaluate(newValue)));
		suppress |= settingsEvaluator.isSuppressed();

		// The cast to Object lets this instanceof test compile whatever type DummyContext has.
		if ((Object) activity instanceof DummyContext || suppress)
			return;

		AnalyticsLogger.getInstance(activity).logEvent("UserOptOut_Action", p);
	}

	/**
	 * Unlike the personal-data path, the event gets newValue unchanged; the local setting and the
	 * analytics event wait for the success callback in ReceiveNewslettersAccessEvent.
	 */
	private void requestReceiveNewsletters(boolean newValue, MailboxProfile login) {
		showProgressDialog();
		getAccessorComponent().postEvent(new ReceiveNewslettersAccessEvent(this, login.getLogin(), newValue));

	}

	/**
	 * Runs only after the request succeeded: stores the notification flag for the login, then logs
	 * LicenseAgreementSettings_Action with action on or off, unless the activity is a
	 * DummyContext.
	 */
	@Analytics
	private void applyReceiveNewsletters(@Analytics.Param Boolean newValue, String login) {
		CommonDataManager.getInstance(getContext()).setNotificationsEnabled(login, newValue);
		final FragmentActivity activity = getActivity();
		Map<String, String> p = new LinkedHashMap<>();
		boolean suppress = false;

		SettingsReceiveNewslettersEvaluator newslettersEvaluator = new SettingsReceiveNewslettersEvaluator();
		p.put("action", String.valueOf(newslettersEvaluator.evaluate(newValue)));
		suppress |= newslettersEvaluator.isSuppressed();

		if ((Object) activity instanceof DummyContext || suppress)
			return;

		AnalyticsLogger.getInstance(activity).logEvent("LicenseAgreementSettings_Action", p);
	}

	private Set<String> getUsedDomains() {
		return CommonDataManager.getInstance(getContext()).getUsedDomains();
	}

	/**
	 * Maps true to "on" and false to "off" for analytics params; a null Boolean throws
	 * NullPointerException on unboxing. isSuppressed is always false, so it never stops logging.
	 */
	public static class SettingsEvaluator implements LogEvaluator<Boolean> {

		@Override
		public String evaluate(Boolean message) {
			return message ? "on" : "off";
		}

		public boolean isSuppressed() {
			return false;
		}
	}

	/**
	 * Same on/off mapping as SettingsEvaluator, used for the newsletters event; it never
	 * suppresses either.
	 */
	static class SettingsReceiveNewslettersEvaluator implements LogEvaluator<Boolean> {

		@Override
		public String evaluate(Boolean message) {
			return message ? "on" : "off";
		}

		public boolean isSuppressed() {
			return false;
		}
	}

	/**
	 * Called from both success and failure callbacks: dismisses the progress dialog and rebinds
	 * the adapter, so each toggle shows the state read from the freshly loaded profiles. It
	 * expects the dialog from showProgressDialog to be registered under its tag, because the
	 * lookup result is used without a null check; dismissAllowingStateLoss lets it run after state
	 * has been saved.
	 */
	private void refreshProfiles() {
		DialogFragment loadingDialog =
				(DialogFragment) getFragmentManager().findFragmentByTag("tag_loading_progress_dialog");
		loadingDialog.dismissAllowingStateLoss();
		List<MailboxProfile> profiles = CommonDataManager.getInstance(getContext()).getActiveProfiles();
		adapter.setProfiles(profiles);
	}

	/**
	 * Reads the row's profile from the checkbox tag set in getView and starts the request, then
	 * logs UserOptOut_Action again with an empty parameter map unless the activity is a
	 * DummyContext.
	 */
	private final CompoundButton.OnCheckedChangeListener optOutListener = new CompoundButton.OnCheckedChangeListener() {
		@Analytics
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			MailboxProfile tag = (MailboxProfile) buttonView.getTag();
			setPersonalDataProcessing(tag, isChecked);

			FragmentActivity activity = getActivity();
			Map<String, String> p = new LinkedHashMap<>();
			if (!((Object) activity instanceof DummyContext)) {
				AnalyticsLogger.getInstance(activity).logEvent("UserOptOut_Action", p);
			}
		}
	};

	/**
	 * Reads the profile from the tag and posts the newsletters request with the new checked state.
	 */
	private final CompoundButton.OnCheckedChangeListener newslettersListener = new CompoundButton.OnCheckedChangeListener() {
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			MailboxProfile tag = (MailboxProfile) buttonView.getTag();
			requestReceiveNewsletters(isChecked, tag);
		}
	};

	/**
	 * Shows the generic operation-failed message; both failure callbacks call it after refreshing
	 * the list.
	 */
	private void showErrorMessage() {
		ErrorReporter.getInstance(getContext())
				.createBuilder()
				.withMessage(R.string.operation_unsuccess)
				.show();
	}

	/**
	 * Event for the personal-data toggle: holds the login and the value computed in
	 * setPersonalDataProcessing and makes the data-manager call in access. In getCallHandler it
	 * builds the listener that refreshes the fragment on either outcome and also shows an error on
	 * failure.
	 */
	private static final class PersonalDataAccessEvent
			extends FragmentAccessEvent<PersonalDataProcessingFragment, DataManager.SetPersonalDataProcessingListener> {

		private static final long serialVersionUID = 4584893709799426680L;
		private final boolean mNewValue;
		private final String mAccount;

		protected PersonalDataAccessEvent(PersonalDataProcessingFragment fragment, String account, boolean newValue) {
			super(fragment);
			mAccount = account;
			mNewValue = newValue;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().setNewslettersAgreement(accessCallBackHolder, mAccount, mNewValue, this);
		}

		@NonNull
		@Override
		protected DataManager.SetPersonalDataProcessingListener getCallHandler(@NonNull final PersonalDataProcessingFragment fragment) {
			return new DataManager.SetPersonalDataProcessingListener() {
				@Override
				public void onPersonalDataSet() {
					fragment.refreshProfiles();
				}

				@Override
				public void onPersonalDataFailed() {
					fragment.refreshProfiles();
					fragment.showErrorMessage();
				}
			};
		}
	}

	/**
	 * Event for the newsletters toggle: like PersonalDataAccessEvent, but the value is the
	 * checkbox state as is, and on success it also calls applyReceiveNewsletters after refreshing.
	 */
	private static final class ReceiveNewslettersAccessEvent
			extends FragmentAccessEvent<PersonalDataProcessingFragment, DataManager.AgreeReceiveNewslettersListener> {

		private static final long serialVersionUID = 4214820207139937309L;
		private final boolean mNewValue;
		private final String mAccount;

		protected ReceiveNewslettersAccessEvent(PersonalDataProcessingFragment fragment, String account, boolean newValue) {
			super(fragment);
			mAccount = account;
			mNewValue = newValue;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().agreeReceiveNewsletters(accessCallBackHolder, mAccount, mNewValue, this);
		}

		@NonNull
		@Override
		protected DataManager.AgreeReceiveNewslettersListener getCallHandler(@NonNull final PersonalDataProcessingFragment fragment) {
			return new DataManager.AgreeReceiveNewslettersListener() {
				@Override
				public void onNewslettersAgreed() {
					fragment.refreshProfiles();
					// The local flag and analytics are written only here, after success, using the
					// login and value captured when the event was built.
					fragment.applyReceiveNewsletters(mNewValue, mAccount);
				}

				@Override
				public void onNewslettersAgreeFailed() {
					fragment.refreshProfiles();
					fragment.showErrorMessage();
				}
			};
		}
	}

	/**
	 * Binds each active profile to one row with three checkbox sections; the toggles carry the
	 * profile in their tags, so the two shared listeners know which account changed.
	 */
	private static final class SettingsAdapter extends BaseAdapter {

		private final CommonDataManager dataManager;
		private final LicenseAgreementManager licenseManager;

		/**
		 * Replaced by the constructor and by setProfiles; getCount, getItem and getItemId all read
		 * it.
		 */
		private List<MailboxProfile> profiles = new ArrayList<>();
		private final CompoundButton.OnCheckedChangeListener personalDataListener;
		private final CompoundButton.OnCheckedChangeListener newslettersListener;

		public SettingsAdapter(Context context,
							   List<MailboxProfile> profiles,
							   CompoundButton.OnCheckedChangeListener personalDataListener,
							   CompoundButton.OnCheckedChangeListener newslettersListener) {
			this.profiles = profiles;
			this.personalDataListener = personalDataListener;
			this.newslettersListener = newslettersListener;
			dataManager = CommonDataManager.getInstance(context);
			licenseManager = LicenseAgreementManager.getInstance(context);
		}

		@Override
		public int getCount() {
			return getProfiles().size();
		}

		@Override
		public Object getItem(int position) {
			return getProfiles().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the profile's hashCode, so ids follow MailboxProfile.hashCode.
			return getProfiles().get(position).hashCode();
		}

		/**
		 * Inflates a row and fills a Holder only when no view is recycled; otherwise it reuses the
		 * Holder from the view tag. On every bind, both toggle listeners are detached before
		 * setChecked, so restoring a recycled row's state fires no listener and posts no request,
		 * and they are reattached last.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			View containerView;

			if (convertView == null) {
				containerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pref_item_expaned_container, null);

				holder = new Holder();
				containerView.setTag(holder);

				holder.immutableCheckBox = (CheckBox) containerView.findViewById(android.R.id.checkbox);

				//Make category holder
				ViewGroup categoryContainer = (ViewGroup) containerView.findViewById(R.id.category);
				holder.categoryTitle = (TextView) categoryContainer.findViewById(android.R.id.title);

				//Make immutable container subparts holders
				holder.immutableContainer = containerView.findViewById(R.id.immutable_checkbox);

				holder.immutableTitle = (TextView) holder.immutableContainer.findViewById(android.R.id.title);
				holder.immutableCheckBox = (CheckBox) holder.immutableContainer.findViewById(android.R.id.checkbox);

				//Make mutable container subparts holders
				holder.mutableContainer = containerView.findViewById(R.id.mutable_checkbox);

				holder.mutableTitle = (TextView) holder.mutableContainer.findViewById(android.R.id.title);
				holder.mutableCheckBox = (CheckBox) holder.mutableContainer.findViewById(android.R.id.checkbox);

				//Make receiveNewsletters container subparts holders
				holder.receiveContainer = containerView.findViewById(R.id.receive_newsletters_checkbox);

				holder.receiveTitle = (TextView) holder.receiveContainer.findViewById(android.R.id.title);
				holder.receiveCheckBox = (CheckBox) holder.receiveContainer.findViewById(android.R.id.checkbox);

			} else {
				//Reuse holder that created with view
				containerView = convertView;
				holder = (Holder) containerView.getTag();
			}

			holder.mutableCheckBox.setOnCheckedChangeListener(null);//reset attached previously listener

			//Bind data
			MailboxProfile profile = profiles.get(position);
			String profileLogin = profile.getLogin();

			//listeners read the profile from the checkbox tag
			holder.mutableCheckBox.setTag(profile);
			holder.receiveCheckBox.setTag(profile);

			holder.categoryTitle.setText(profileLogin);

			//Fill immutable container subparts
			holder.immutableContainer.setEnabled(false);
			holder.immutableCheckBox.setEnabled(false);
			holder.immutableCheckBox.setChecked(true);

			TextSetterCompat.setText(holder.immutableTitle, R.string.prefs_personal_data_immutable_checkbox);

			//Fill mutable container subparts
			Date agreeDate = licenseManager.getAgreementDate();

			// Example: the agreement is accepted but the login lacks
			// personalDataProcessingFeature, so this is false; the section and checkbox are
			// disabled but still show the profile's state.
			boolean isActivePersonalData = licenseManager.isAgreementAccepted() &&
					dataManager.checkFeatureForLogin(profileLogin, MailFeature.personalDataProcessingFeature);

			holder.mutableCheckBox.setOnCheckedChangeListener(null);
			// Checked means processing is allowed, so the profile's deny flag is inverted.
			holder.mutableCheckBox.setChecked(!profile.isDenyPersonalDataProcessing());

			holder.mutableContainer.setEnabled(isActivePersonalData);
			TextSetterCompat.setText(holder.mutableTitle, R.string.prefs_personal_data_mutable_checkbox);
			// The title listener is set only when the section is active; an inactive bind adds
			// none here.
			if (isActivePersonalData) {
				holder.mutableTitle.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						holder.mutableCheckBox.toggle(); //click on title is processed by the checkbox listener
					}
				});
			}
			holder.mutableCheckBox.setEnabled(isActivePersonalData);
			holder.mutableCheckBox.setOnCheckedChangeListener(personalDataListener);

			//Fill receiveNewsletters container subparts
			boolean isActiveReceiveNewsletters = agreeDate != null &&
					dataManager.checkFeatureForLogin(profileLogin, MailFeature.RECEIVE_NEWSLETTERS);

			logger.d("Agreement date : " + agreeDate + ". Can send personal data : " + isActivePersonalData
							+ ". Can send receive newsletters : " + isActiveReceiveNewsletters
			);

			holder.receiveCheckBox.setOnCheckedChangeListener(null);
			// The newsletters box shows whether the login is registered with the data manager, not
			// a flag on the profile.
			holder.receiveCheckBox.setChecked(dataManager.isLoginRegistered(profileLogin));
			holder.receiveContainer.setEnabled(isActiveReceiveNewsletters);

			// The title text is two resource strings joined by a newline.
			StringBuilder newslettersNoteBuilder = new StringBuilder();
			newslettersNoteBuilder.append(parent.getContext().getString(R.string.license_tick_below));
			newslettersNoteBuilder.append("\n");
			newslettersNoteBuilder.append(parent.getContext().getString(R.string.license_contact_you));

			String newslettersNote = newslettersNoteBuilder.toString();
			holder.receiveTitle.setText(newslettersNote);
			holder.receiveCheckBox.setEnabled(isActiveReceiveNewsletters);
			holder.receiveCheckBox.setOnCheckedChangeListener(newslettersListener);

			return containerView;
		}

		public List<MailboxProfile> getProfiles() {
			return profiles;
		}

		/**
		 * Swaps the list and calls notifyDataSetChanged so the ListView rebinds every visible row;
		 * returns this for chaining.
		 */
		public SettingsAdapter setProfiles(List<MailboxProfile> profiles) {
			this.profiles = profiles;
			notifyDataSetChanged();
			return this;
		}

		/**
		 * Per-row view references kept in the row's tag, so recycled rows skip findViewById.
		 */
		private final static class Holder {

			private TextView categoryTitle;

			private View immutableContainer;
			private TextView immutableTitle;
			private CheckBox immutableCheckBox;

			private View mutableContainer;
			private TextView mutableTitle;
			private CheckBox mutableCheckBox;

			private View receiveContainer;
			private TextView receiveTitle;
			private CheckBox receiveCheckBox;
		}
	}

}
