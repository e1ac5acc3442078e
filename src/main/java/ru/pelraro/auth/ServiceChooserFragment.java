/*
 * Shows the screen where the user picks an email service or starts creating an account, and
 * forwards the choice to the hosting activity. onCreateView fills an EmailServicesView from an XML
 * resource parsed by MailServiceParser; the adapter calls back into onServiceChosen with this
 * fragment as the listener. A chosen service becomes a START_LOGIN_SCREEN message for the
 * activity's AuthMessageCallback. The create-account button launches the registration activity for
 * a result, or shows an error without a network. Both paths log analytics unless the activity is a
 * DummyContext, and both back actions finish the activity.
 */
package ru.pelraro.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.widget.EmailServicesAdapter;
import ru.pelraro.widget.EmailServicesView;

@LogConfig(logLevel = Level.D, logTag = "ServiceChooserFragment")
public class ServiceChooserFragment extends BaseAuthFragment implements
		BaseToolbarActivity.OnBackPressedCallback, EmailServiceChooserCallback {
	private static final Log LOG = Log.getLog(ServiceChooserFragment.class);
	/**
	 * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
	 * attached.
	 */
	private AuthMessageCallback authCallback;

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		@Analytics
		public void onClick(View v) {
			// Registration starts only with a network; otherwise an error is shown, and the
			// analytics event below is logged either way.
			if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
				startRegistration(getActivity());
			} else {
				showError(getString(R.string.no_network_connection));
			}
			final FragmentActivity activity = getActivity();
			final Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("Action", String.valueOf("click"));
			params.put("step", String.valueOf("serviceScreen"));
			// Events go to the logger only when the host activity is not a DummyContext.
			if (!((Object) activity instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(activity).logEvent("CreateMailAcc_Action", params);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity does not implement
		// AuthMessageCallback.
		authCallback = (AuthMessageCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		authCallback = null;
	}

	public static void startRegistration(Activity activity) {
		startRegistrationFrom(activity, "Service_Chooser");
	}

	/**
	 * The result comes back to the given activity's onActivityResult with request code 3466, and
	 * "from" is stored under extra_registration_from.
	 */
	public static void startRegistrationFrom(Activity activity, String from) {
		Intent registrationIntent = new Intent();
		registrationIntent.setAction("ru.pelraro.auth.REGISTRATION");
		final Intent activityIntent = activity.getIntent();
		// Only the proxy_auth_restore_params extra of the current activity's intent is carried
		// over to registration.
		AuthUtil.copyExtra(registrationIntent, activityIntent.getExtras(), "proxy_auth_restore_params");
		// Limiting the intent to this app's package keeps the custom REGISTRATION action from
		// resolving to components in other apps.
		registrationIntent.setPackage(activity.getApplicationContext().getPackageName());
		registrationIntent.putExtra("extra_registration_from", from);
		activity.startActivityForResult(registrationIntent, 3466);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.service_chooser_fragment, container, false);
		final EmailServicesView list = (EmailServicesView) view.findViewById(R.id.email_services);
		list.setHeight(computeItemSize());
		final ru.pelraro.auth.MailServiceParser parser = new ru.pelraro.auth.MailServiceParser(getContext());
		list.setAdapter(new EmailServicesAdapter(parser.parse(getXmlResId()), this));
		view.findViewById(R.id.create_account).setOnClickListener(clickListener);
		return view;
	}

	/**
	 * Converts the screen height from dp to pixels and subtracts the top and bottom offset
	 * dimensions; e.g. 640dp at density 2.0 gives 1280px, and offsets of 100px and 60px leave
	 * 1120px.
	 */
	private int computeItemSize() {
		Resources resources = getActivity().getResources();
		int screenHeightDpi = resources.getConfiguration().screenHeightDp;
		int maxDpi = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenHeightDpi,
				resources.getDisplayMetrics()));
		return maxDpi - resources.getDimensionPixelSize(R.dimen.service_chooser_top_offset)
				- resources.getDimensionPixelSize(R.dimen.service_chooser_bottom_offset);
	}

	@XmlRes
	protected int getXmlResId() {
		return R.xml.email_services;
	}

	@Override
	public boolean handleToolbarBack() {
		finishActivity();
		// Returning true marks the back event as consumed after the activity is finished.
		return true;
	}

	@Override
	public boolean handleHardwareBack() {
		finishActivity();
		return true;
	}

	protected void finishActivity() {
		getActivity().finish();
	}

	@Override
	public void onServiceChosen(EmailServiceResources.MailServiceResources mailService, int position) {
		handleServiceSelected(mailService);
	}

	@Analytics
	private void handleServiceSelected(@Analytics.Param EmailServiceResources.MailServiceResources mailService) {
		// Marks the hosting activity's intent with the Service_Chooser entry point before the
		// login screen is requested.
		getActivity().getIntent().putExtra("from", "Service_Chooser");

		// Needs authCallback, so this must run while the fragment is attached.
		authCallback.onMessageHandle(new Message(Message.Id.START_LOGIN_SCREEN, null, mailService));

		final FragmentActivity activity = getActivity();
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Action", String.valueOf("SelectService"));
		// The Name parameter is the service's toString value.
		params.put("Name", String.valueOf(mailService));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("Login_Action", params);
		}
	}

}
