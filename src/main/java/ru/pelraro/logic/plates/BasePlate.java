/*
 * Base for plates: it keeps an id, a type key, extra show rules and ad statistics, and supplies
 * defaults for the rest of the Plate contract. Show rules come from two sources, the rules set on
 * the plate and those the type's shown checker yields for it. getShowRules merges them on each
 * call, and onEvent forwards every event to that merged list. Identity is the pair of plate id and
 * type id.
 */
package ru.pelraro.logic.plates;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.ui.presentation.ViewModelMapper;
import ru.pelraro.utils.CollectionUtils;

public abstract class BasePlate implements Plate {

	/**
	 * setShowRules appends to this list and never replaces it, so repeated calls accumulate rules.
	 */
	protected final List<ShowRule> rules = new ArrayList<>();
	protected String plateId;
	protected String typeId;
	protected List<AdsStatistic> statistics = new ArrayList<>();

	@NonNull
	@Override
	public List<ShowRule> getShowRules() {
		return CollectionUtils.merge(rules, getType().getShownChecker().getShowRules(this));
	}

	@Override
	public void setShowRules(Collection<? extends ShowRule> rules) {
		this.rules.addAll(rules);
	}

	@Override
	public PlateType getType() {
		// The type is rebuilt from the stored string on every call. setType stores
		// type.toString(), so that string has to round-trip through PlateType.create.
		return PlateType.create(typeId);
	}

	public void setType(@NotNull PlateType type) {
		this.typeId = type.toString();
	}

	protected String getTypeId() {
		return typeId;
	}

	public void setPlateId(String plateId) {
		// Ids are uppercased with a fixed English locale, so "abc" and "ABC" become the same id
		// and equals treats them as one. A null id throws here.
		this.plateId = plateId.toUpperCase(Locale.ENGLISH);
	}

	@Override
	public String getPlateId() {
		return plateId;
	}

	@NonNull
	@Override
	public List<String> getLinks() {
		return Collections.emptyList();
	}

	@NotNull
	@Override
	public List<AdsStatistic> getStatistics() {
		return statistics;
	}

	public void setStatistics(List<AdsStatistic> statistics) {
		// Copies into the existing list instead of keeping the caller's list, so getStatistics
		// returns the same live list throughout.
		this.statistics.clear();
		this.statistics.addAll(statistics);
	}

	@NonNull
	@Override
	public ViewModelMapper getViewModelMapper() {
		return getType().getViewModelMapper();
	}

	@Override
	public final void onEvent(EventsAcceptor.Event event) {
		for (final ShowRule rule : getShowRules()) {
			rule.onEvent(event);
		}
	}

	@Override
	public int getTitleRes() {
		return 0;
	}

	@Override
	public int getDescriptionRes() {
		return 0;
	}

	@Nullable
	@Override
	public String getIconUrl() {
		return null;
	}

	@Nullable
	@Override
	public String getShareType() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final BasePlate that = (BasePlate) o;

		if (!plateId.equals(that.plateId)) return false;
		return typeId.equals(that.typeId);

	}

	@Override
	public int hashCode() {
		int result = plateId.hashCode();
		result = 31 * result + typeId.hashCode();
		return result;
	}
}
