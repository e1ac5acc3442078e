/*
 * Orders typed configuration pairs by the priority of their type in ascending order, so a sort
 * puts lower priority values first.
 */
package ru.pelraro.config;

import android.util.Pair;

import java.io.Serializable;
import java.util.Comparator;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;

public class ConfigurationMerger {
	public static class ConfigurationComparator implements Serializable, Comparator<Pair<ConfigurationType, DTORawConfiguration>> {

		private static final long serialVersionUID = 523355964174429889L;

		@Override
		public int compare(Pair<ConfigurationType, DTORawConfiguration> lhs, Pair<ConfigurationType, DTORawConfiguration> rhs) {
			// Equal priorities compare as 0, and Collections.sort is stable, so pairs of equal
			// priority keep their input order.
			if (lhs.first.getPriority() == rhs.first.getPriority()) {
				return 0;
			}
			return lhs.first.getPriority() < rhs.first.getPriority() ? -1 : 1;
		}
	}
}
