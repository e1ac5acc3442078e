// Stand-in for com.android.internal.util.Predicate (a hidden framework interface that the android-all
// jar does not hold): a test on one value.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
