/*
 * Abstraction for looking up string and integer resources by id.
 */
package ru.pelraro.utils;

import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;

public interface ResourceProvider {
	String getString(@StringRes int resId);
	int getInteger(@IntegerRes int resId);
}
