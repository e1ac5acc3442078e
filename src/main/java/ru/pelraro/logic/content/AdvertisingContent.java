/*
 * Contract for an advertising item: serializable, identified by a Long, carrying BaseColumns
 * column names, mappable to T, and exposing its location, statistics and advertising type.
 */
package ru.pelraro.logic.content;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Collection;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.Identifier;

public interface AdvertisingContent<T extends AdvertisingContent<?>> extends BaseColumns, Serializable, Identifier<Long>, EntityMapper<T> {


	public AdLocation getLocation();

	public Collection<AdsStatistic> getStatistics();

	public Advertising.Type getType();

}
