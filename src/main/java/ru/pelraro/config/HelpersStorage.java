/*
 * Looks up a helper by id and applies helper update transactions.
 */
package ru.pelraro.config;

import ru.pelraro.logic.helpers.Helper;
import ru.pelraro.logic.helpers.HelperUpdateTransaction;

public interface HelpersStorage {
	Helper getHelper(int helperId);

	void applyTransaction(HelperUpdateTransaction transaction);
}
