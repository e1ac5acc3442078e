/*
 * Supplies navigation-drawer data by passing on the folders fragment's accessor component. It also
 * exposes the promo manager's highlight flag as the string "true" or "false".
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ru.pelraro.accessevent.ExtendedAccessorComponent;
import ru.pelraro.logic.promo.PromoManager;
import ru.pelraro.ui.fragments.mailbox.AbstractDataSourceProvider;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;

public class NavDrawerDataSourceProvider implements AbstractDataSourceProvider {

	private FoldersFragment foldersFragment;
	private PromoManager promoManager;

	public NavDrawerDataSourceProvider(FoldersFragment foldersFragment, PromoManager promoManager) {
		this.foldersFragment = foldersFragment;
		this.promoManager = promoManager;
	}

	@Keep
	private String isSettingsHighlighted() {
		return Boolean.toString(promoManager.isHighlightActive());
	}

	@NonNull
	@Override
	public ExtendedAccessorComponent getAccessorComponent() {
		return foldersFragment.getAccessorComponent();
	}
}
