package ru.pelraro.auth;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Decides whether the suggest fragment should exist, based on the settings given.
 */
public class LoginSuggestFragmentAccessor implements LoginSuggestFragment.FragmentAccessor {

	@Nullable
	private final Fragment fragment;
	@Nullable
	private final LoginSuggestFragment.LoginSuggestSettings settings;

	public LoginSuggestFragmentAccessor(@Nullable Fragment fragment,
	                                    @Nullable LoginSuggestFragment.LoginSuggestSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	/**
	 * Удаляются имеющийся фрагмент, ели это требуется.
	 *
	 * @return returns true, if no removal needed or if removal was successful
	 */
	public boolean removeFragmentIfNeeded() {
		// Removal happens only when the feature is disabled and a fragment exists. State loss is
		// allowed so this also works after onSaveInstanceState. Pending transactions are executed
		// at once, so the removal takes effect before returning.
		if (isSuggestDisabled() && fragment != null) {
			final FragmentManager fragmentManager = fragment.getFragmentManager();
			fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			return fragmentManager.executePendingTransactions();
		}
		return true;
	}

	/**
	 * Показ smart-suggest'а является необязательной функцией.
	 * Если все варианты подсказок для АВ отключены, будем считать что вся фича выкючена.
	 */
	public boolean isSuggestDisabled() {
		return !isSmartSuggestEnabled();
	}

	/**
	 * False when settings is null or when both sources are off.
	 */
	public boolean isSmartSuggestEnabled() {
		return settings != null && (settings.isSmartLockEnabled() || settings.isAccountManagerEnabled());
	}
}
