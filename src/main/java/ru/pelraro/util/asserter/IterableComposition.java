/*
 * Chains several descriptions into one. Each call to iterator() asks every part for a fresh
 * iterator up front and walks them in the given order through an IteratorChain.
 */
package ru.pelraro.util.asserter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.collections4.iterators.IteratorChain;

class IterableComposition implements Asserter.Description{

	private final Asserter.Description[] parts;

	public IterableComposition(Asserter.Description... parts) {
		this.parts = parts;
	}

	@Override
	public Iterator<String> iterator() {
		Collection<Iterator<? extends String>> iterators = new ArrayList<>(parts.length);
		for (Asserter.Description part : parts) {
			iterators.add(part.iterator());
		}
		return new IteratorChain<>(iterators);
	}
}
