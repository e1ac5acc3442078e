/*
 * Service chooser that switches its XML resource on a configuration flag. When closed, it returns
 * to an existing login fragment by popping the back stack instead of finishing the activity.
 */
package ru.pelraro.ui.auth;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.my.mail.R;

import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.auth.LoginFragmentSearcher;
import ru.pelraro.auth.ServiceChooserFragment;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;

@LogConfig(logLevel = Level.D, logTag = "MailRuServiceChooserFragment")
public class MailRuServiceChooserFragment extends ServiceChooserFragment {

	private static final Log log = Log.getLog(MailRuServiceChooserFragment.class);

	@Override
	protected int getXmlResId() {
		Configuration configuration = ConfigurationRepository.getInstance(getContext()).getConfiguration();
		// With recovery enabled, authorization_services_loc_indep replaces the base resource.
		return configuration.isRecoveryEnabled() ? R.xml.authorization_services_loc_indep : super.getXmlResId();
	}

	@Override
	protected void finishActivity() {
		Activity activity = getActivity();
		if (activity == null) {
			log.d("Activity is null Object");
			return;
		}
		LoginFragmentSearcher searcher = CastUtils.cast(activity, LoginFragmentSearcher.class);
		// With no login fragment or no fragment manager there is nothing to go back to, so the
		// whole activity is finished.
		if (searcher.findLoginFragment() == null) {
			activity.finish();
			return;
		}
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null) {
			activity.finish();
			return;
		}
		// The keyboard is hidden before the pop so it does not stay open over the login fragment.
		BaseToolbarActivity.hideKeyboard(activity);
		fragmentManager.popBackStack();
	}
}
