/*
 * A BaseSdkAuthActivity whose presenter factory always throws and whose account picker is a
 * TextAccountSelectionDialog.
 */
package ru.pelraro.auth;

import android.accounts.Account;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.sdk.OAuthParams;

public class SimpleSdkAuthActivity extends BaseSdkAuthActivity {

	@Override
	protected SdkAuthPresenter createPresenter(OAuthParams oAuthParams) {
		// Any call path that reaches createPresenter fails with IllegalStateException.
		throw new IllegalStateException();
	}

	@NonNull
	@Override
	protected DialogFragment createAccountDialog(List<Account> mailAccounts) {
		return TextAccountSelectionDialog.newInstance(new ArrayList<>(mailAccounts));
	}
}
