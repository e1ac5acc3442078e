/*
 * Lists the e-mail addresses passed in the fragment arguments. When one is tapped, it asks the
 * auth callback to authenticate that address with an AUTHENTICATE message. The message combines
 * the tapped address with the password and extras already held in the arguments, so the arguments
 * must carry both "emails" and "BUNDLE_PARAM_PASSWORD". showGenericError reports a rejected code
 * both on screen and as an analytics event.
 */
package ru.pelraro.ui.auth;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseAuthFragment;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.Message;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MycomAccountPicker", logLevel = Level.V)
public class MycomAccountPicker extends BaseAuthFragment {

	private AdapterView.OnItemClickListener accountClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
			// The adapter is an ArrayAdapter of strings, so the item at the tapped position is the
			// address text itself.
			String selectedAccount = (String) adapterView.getItemAtPosition(j);
			Bundle params = new Bundle();
			params.putString(AccountManager.KEY_ACCOUNT_NAME, selectedAccount);
			params.putString(AccountManager.KEY_PASSWORD, getArguments().getString("BUNDLE_PARAM_PASSWORD"));
			params.putString("mailru_accountType", Authenticator.Type.SMS.toString());
			params.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.MYCOM.getService());
			// The whole argument bundle is nested under extra_bundle, so whatever extras the
			// caller supplied travel with the authentication request.
			params.putBundle("extra_bundle", getArguments());
			getAuthCallback().onMessageHandle(new Message(Message.Id.AUTHENTICATE, params));
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.google_account_picker_activity, container, false);
		((ImageView) layout.findViewById(R.id.button_login_google)).setImageResource(2131231500);
		populateAccountList(layout);
		return layout;
	}

	private void populateAccountList(View layout) {
		final ArrayList<String> emails = getArguments().getStringArrayList("emails");
		// Each address fills the google_account_name text view of one row, and the rows come
		// straight from the "emails" argument list.
		ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getActivity(), R.layout.google_accounts_list_item,
				R.id.google_account_name, emails);
		ListView accountList = (ListView) layout.findViewById(R.id.google_accounts_list);
		accountList.setAdapter(listAdapter);
		accountList.setOnItemClickListener(accountClickListener);
	}

	@Override
	@Analytics
	public void showGenericError() {
		showErrorText(getString(R.string.sms_auth_invalid_code));
		FragmentActivity activity = getActivity();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Error", "invalid_code");
		// The error event is logged only when the activity is not a DummyContext, so a placeholder
		// context gets the on-screen error without an analytics call.
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getInstance(activity).logEvent("LoginMycom_Error", map);
		}
	}
}
