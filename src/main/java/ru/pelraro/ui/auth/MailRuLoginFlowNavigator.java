/*
 * Chooses which login screen to show from remote configuration and the accounts on the device, and
 * drives the screens through the LoginFragmentInitializer it is given. startLoginFlow picks either
 * the second-step screen or restartLoginFlowNavigation, which in turn picks login suggest or
 * registration. Configuration is read again on every check rather than kept.
 */
package ru.pelraro.ui.auth;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.LoginFlowNavigator;
import ru.pelraro.auth.LoginFragmentInitializer;
import ru.pelraro.auth.LoginStateInfo;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailRuLoginFlowNavigator implements LoginFlowNavigator
{
	private final Context context;
	private final LoginFragmentInitializer fragmentInitializer;
	private final LoginStateInfo loginStateInfo;

	public MailRuLoginFlowNavigator(Context context, LoginFragmentInitializer fragmentInitializer, LoginStateInfo loginStateInfo)
	{
		this.context = context;
		this.fragmentInitializer = fragmentInitializer;
		this.loginStateInfo = loginStateInfo;
	}

	@Override
	public void restoreOrStartFlow(Bundle savedInstanceState)
	{
		// A pending move to registration takes priority over saved state. Otherwise a flow is set
		// up only on a fresh start, so a restored screen is not started a second time.
		if (loginStateInfo.shouldMoveToRegistration())
		{
			fragmentInitializer.showServiceChooserIfNeeded();
			fragmentInitializer.onLoginFlowReady();

		} else if (savedInstanceState == null)
		{
			fragmentInitializer.initLoginFlow();
		}
	}

	@Override
	public void startLoginFlow()
	{
		if (isMyMailAppLoginAvailable())
		{
			fragmentInitializer.openSecondStep();
		} else
		{
			restartLoginFlowNavigation();
		}
	}

	@Override
	public void restartLoginFlowNavigation()
	{
		if (isTwoStepAuthRequired())
		{
			fragmentInitializer.openLoginSuggest();
		} else
		{
			fragmentInitializer.openRegistration();
		}
	}

	/**
	 * True only when the two-step config both allows skipping and remembers the device. If either
	 * flag is false, restartLoginFlowNavigation opens registration.
	 */
	private boolean isTwoStepAuthRequired()
	{
		final Configuration.TwoStepAuth authConfig = ConfigurationRepository.getInstance(context).getConfiguration().getTwoStepAuth();
		return authConfig.getAllowSkip() && authConfig.getRememberDevice();
	}

	private boolean isMyMailAppLoginAvailable()
	{
		Configuration configuration = ConfigurationRepository.getInstance(context).getConfiguration();
		boolean hasMyMailApp = AuthUtil.hasAccounts(context, "com.my.mail");
		// Example: with no such account and the feature enabled this is true. If
		// shouldCheckAccounts is set, any active account in CommonDataManager turns it back to
		// false.
		boolean available = !hasMyMailApp && configuration.getMyMailAppLoginConfig().isEnabled();
		// Existing accounts are only checked when the config asks for it
		if (configuration.getMyMailAppLoginConfig().shouldCheckAccounts())
		{
			available = available && !CommonDataManager.getInstance(context).hasActiveAccounts();
		}
		return available;
	}
}
