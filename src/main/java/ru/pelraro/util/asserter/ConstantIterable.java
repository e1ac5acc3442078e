/*
 * Wraps one value as a description that yields exactly one line, with toString called afresh on
 * each iteration.
 */
package ru.pelraro.util.asserter;

import java.util.Collections;
import java.util.Iterator;

class ConstantIterable implements Asserter.Description{

	private final Object value;

	public ConstantIterable(Object value) {
		this.value = value;
	}

	@Override
	public Iterator<String> iterator() {
		return Collections.singleton(value.toString()).iterator();
	}

}
