/*
 * Caches string and drawable resource variants and picks the variant that fits an Android
 * Configuration. putString and getDrawable file each variant in an EntryWrapper under a
 * UniqueCombo built from its qualifiers, and record that combo's hash with the entry's weight.
 * Lookups first run computeMatch to learn which qualifiers any variant of the key matches at all.
 * They then probe the values map once per recorded hash with a query combo carrying that hash, so
 * the map lands on the stored variant's bucket and the combo's strategy decides whether it fits.
 * The first hash in list order whose probe hits gives the result.
 */
package ru.pelraro.data.cache;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.datastructures.SortedList;

@LogConfig(logLevel = Level.D, logTag = "ResourceMemcacheImpl")
public class ResourceMemcacheImpl implements ResourceMemcache {

	private static final Log log = Log.getLog(ResourceMemcacheImpl.class);
	/**
	 * Writers prepend these prefixes through getStringKey and getDrawableKey, but getString and
	 * getDrawableUrl look the key up exactly as passed, so callers must hand the getters an
	 * already prefixed key.
	 */
	private static final  String stringKeyPrefix = String.format("%s:string/", "com.my.mail");
	private static final String drawableKeyPrefix = String.format("%s:drawable/", "com.my.mail");

	/**
	 * One EntryWrapper per prefixed string key, holding every qualifier variant stored for it.
	 */
	private final Map<String, EntryWrapper> stringEntries = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<Locale, ConcurrentHashMap<String, String>> localeValues = new ConcurrentHashMap<>();
	/**
	 * Same layout as stringEntries, but each variant is qualified only by screen size.
	 */
	private final Map<String, EntryWrapper> drawableEntries = new ConcurrentHashMap<>();

	/**
	 * Returns null when the key is unknown or when no stored variant passes NativeRes for this
	 * configuration.
	 */
	@Nullable
	@Override
	public String getString(String key, Configuration configuration) {
		EntryWrapper entry = stringEntries.get(key);
		if (entry == null) {
			return null;
		}
		List<Hash> hashes = Collections.unmodifiableList(entry.hashes);
		// Первая часть - определить, есть ли среди ресурсов совпадения по языку, стране и ориентации текущей конфигурации
		PrimitiveEqualsOperationsResult result = computeMatch(hashes, entry.values, configuration);

		// Вторая часть - по списку хеш кодов получить нативное cначение
		for (int i = 0; i < hashes.size(); i++) {
			Hash hash = hashes.get(i);
			// The probe hashes to the stored variant's bucket, and NativeRes, fed the flags from
			// computeMatch, decides whether that variant fits; later hashes are tried only on a
			// miss.
			String value = getNativeValue(hash.hashCodeKey, entry.values, configuration, result);
			if (value != null) {
				return value;
			}
		}

		return null;
	}
	/**
	 * Returns null for any orientation other than portrait or landscape, such as
	 * ORIENTATION_UNDEFINED; a null query orientation then lets NativeRes accept any stored
	 * orientation.
	 */
	@Nullable
	private static String getOrientationName(Configuration configuration) {
		if (configuration.orientation == Orientation.PORT.mOrientationInt) {
			return Orientation.PORT.mOrientation;
		} else if (configuration.orientation == Orientation.LAND.mOrientationInt) {
			return Orientation.LAND.mOrientation;
		}
		return null;
	}


	/**
	 * Example: for a ru_RU portrait configuration with variants for no qualifiers, "ru" and
	 * "ru"+"RU", the result is hasLang true, hasCountry true, hasOrient false, so NativeRes will
	 * later reject the neutral variant and expect a country.
	 */
	private PrimitiveEqualsOperationsResult computeMatch(List<Hash> hashes, Map<UniqueCombo, String> map,
	                                                     Configuration configuration) {
		boolean hasLang = false;
		boolean hasCountry = false;
		boolean hasOrient = false;

		final String lang = configuration.locale.getLanguage();
		final String country = configuration.locale.getCountry();
		final String orientation = getOrientationName(configuration);

		for (Hash hash : hashes) {
			// LOCALE_EQUALS routes equals to the Lang strategy, which hits only when the stored
			// language is non-empty and equals the configuration's.
			boolean isLangMatch = map.containsKey(new UniqueCombo(hash.hashCodeKey, UniqueCombo.ComparableStrategyType.LOCALE_EQUALS, lang, country, orientation, null, null, null, null));
			hasLang = hasLang || isLangMatch;

			boolean isCountryMatch = map.containsKey(new UniqueCombo(hash.hashCodeKey, UniqueCombo.ComparableStrategyType.COUNTRY_EQUALS, lang, country, orientation, null, null, null, null));
			// A country counts only when the same variant also matched the language.
			hasCountry = hasCountry || (isLangMatch && isCountryMatch);

			boolean isOrientMatch = map.containsKey(new UniqueCombo(hash.hashCodeKey, UniqueCombo.ComparableStrategyType.ORIENT_EQUALS, lang, country, orientation, null, null, null, null));
			hasOrient = hasOrient || (isLangMatch && isCountryMatch && isOrientMatch);
		}
		// Width and height stay null; nothing in this class reads them.
		return new PrimitiveEqualsOperationsResult(hasLang, hasCountry, hasOrient, null, null);
	}

	/**
	 * The NATIVE query makes UniqueCombo.equals run NativeRes with the stored combo as the first
	 * argument and this configuration as the second.
	 */
	@Nullable
	private String getNativeValue(int hashCode, Map<UniqueCombo, String> map,
	                              Configuration configuration, PrimitiveEqualsOperationsResult result) {

		final String lang = configuration.locale.getLanguage();
		final String country = configuration.locale.getCountry();
		final String orientation = getOrientationName(configuration);

		String value = map.get(new UniqueCombo(hashCode, UniqueCombo.ComparableStrategyType.NATIVE, lang, country, orientation, null, null, null, result));

		return value;
	}

	/**
	 * The query carries only a screen size, and the Default strategy also requires every other
	 * qualifier of the stored variant to be empty; the result flags are passed but Default ignores
	 * them.
	 */
	@Nullable
	private String getDefaultValue(int hashCode, Map<UniqueCombo, String> map,
	                               Configuration configuration, PrimitiveEqualsOperationsResult result) {

		final String screenSize = getScreenSizeName(configuration);
		String value = map.get(new UniqueCombo(hashCode, UniqueCombo.ComparableStrategyType.DEFAULT_EQUALS, null, null, null, null, null, screenSize, result));

		return value;
	}

	/**
	 * Masks out the size bits of screenLayout; SCREENLAYOUT_SIZE_UNDEFINED gives null, which then
	 * matches only variants stored with no screen size.
	 */
	public static String getScreenSizeName(Configuration configuration) {
		final int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return ScreenSizeType.getNameForScreenSizeType(screenSize);
	}

	/**
	 * Works like getString, but each probe uses Default equality on screen size, so the first
	 * recorded hash whose variant has the same size name wins.
	 */
	@Nullable
	@Override
	public String getDrawableUrl(@DrawableRes String key, Configuration configuration) {
		EntryWrapper entry = drawableEntries.get(key);
		if (entry == null) {
			return null;
		}
		List<Hash> hashes = Collections.unmodifiableList(entry.hashes);
		PrimitiveEqualsOperationsResult result = computeMatch(hashes, entry.values, configuration);
		for (int i = 0; i < hashes.size(); i++) {
			Hash hash = hashes.get(i);
			String value = getDefaultValue(hash.hashCodeKey, entry.values, configuration, result);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * hashKey -1 makes the combo hash its own qualifiers. Storing "ru" twice for the same key
	 * gives equal combos under Default, so the map replaces the value and returns the first one; a
	 * new qualifier set returns null.
	 */
	@Override
	public String putString(StringResEntry stringResEntry) {
		String key = stringResEntry.getKey();
		final String value = stringResEntry.getValue();

		final String lang = stringResEntry.getLang();
		final String country = stringResEntry.getCountry();
		final String orientation = stringResEntry.getOrientation();

		key = getStringKey(key);
		EntryWrapper entry = stringEntries.get(key);
		if (entry == null) {
			entry = new EntryWrapper();
			stringEntries.put(key, entry);
		}

		int hashCode = -1;
		UniqueCombo combo = new UniqueCombo(hashCode, UniqueCombo.ComparableStrategyType.DEFAULT_EQUALS, lang, country, orientation, null, null, null, null);
		String oldValue = entry.putValue(combo, value);
		// The hash is taken from the same combo just used as the map key, so later probes carrying
		// it reach that key's bucket.
		entry.addHash(stringResEntry, combo.hashCode());
		return oldValue;
	}

	/**
	 * Despite its name this stores a drawable URL variant for the key, qualified only by its
	 * screen size type, and returns any URL it replaced.
	 */
	@Override
	public String getDrawable(DrawableResEntry drawableResEntry) {
		final String key = drawableResEntry.getKey();
		final String drawable = drawableResEntry.getDrawableUrl();
		final String screenType = drawableResEntry.getScreenSizeType();

		String drawableKeyValue = getDrawableKey(key);
		EntryWrapper entry = drawableEntries.get(drawableKeyValue);
		if (entry == null) {
			entry = new EntryWrapper();
			drawableEntries.put(drawableKeyValue, entry);
		}

		int hashCode = -1;
		UniqueCombo combo = new UniqueCombo(hashCode, UniqueCombo.ComparableStrategyType.DEFAULT_EQUALS, null, null, null, null, null, screenType, null);
		String oldValue = entry.putValue(combo, drawable);
		entry.addHash(drawableResEntry, combo.hashCode());
		return oldValue;
	}

	@Override
	public void clear() {
		drawableEntries.clear();
		localeValues.clear();
	}

	public static String getStringKey(String key) {
		return stringKeyPrefix + key;
	}

	public static String getDrawableKey(String key) {
		return drawableKeyPrefix + key;
	}

	/**
	 * Maps Configuration's screen size constants to the names compared as the screenSizeType
	 * qualifier.
	 */
	enum ScreenSizeType {
		SMALL(Configuration.SCREENLAYOUT_SIZE_SMALL, "small"),
		NORMAL(Configuration.SCREENLAYOUT_SIZE_NORMAL, "normal"),
		LARGE(Configuration.SCREENLAYOUT_SIZE_LARGE, "large"),
		XLARGE(Configuration.SCREENLAYOUT_SIZE_XLARGE, "xlarge");

		final int mScreenSizeInt;
		final String mName;

		ScreenSizeType(int screenSizeInt, String name) {
			mScreenSizeInt = screenSizeInt;
			mName = name;
		}

		public String getName() {
			return mName;
		}

		public static String getNameForScreenSizeType(int screenSizeInt) {
			if (screenSizeInt == SMALL.mScreenSizeInt) {
				return SMALL.getName();
			} else if (screenSizeInt == NORMAL.mScreenSizeInt) {
				return NORMAL.getName();
			} else if (screenSizeInt == LARGE.mScreenSizeInt) {
				return LARGE.getName();
			} else if (screenSizeInt == XLARGE.mScreenSizeInt) {
				return XLARGE.getName();
			}
			return null;
		}
	}

	/**
	 * create matches names case-insensitively, so "Portrait" and "portrait" both give PORT.
	 */
	enum Orientation {
		LAND(Configuration.ORIENTATION_LANDSCAPE, "landscape"),
		PORT(Configuration.ORIENTATION_PORTRAIT, "portrait");

		final int mOrientationInt;
		final String mOrientation;

		Orientation(int orientation, String value) {
			mOrientationInt = orientation;
			mOrientation = value;
		}

		public static Orientation create(String orientationString) {
			for (Orientation value : values()) {
				if (value.mOrientation.equalsIgnoreCase(orientationString)) {
					return value;
				}
			}

			throw new IllegalArgumentException("value : " + orientationString + " doesn't define");
		}
	}

	/**
	 * Flags computed once per lookup by computeMatch; only NativeRes reads them, and the two size
	 * fields are always null here.
	 */
	private static class PrimitiveEqualsOperationsResult {
		final boolean hasLang;
		final boolean hasCountry;
		final boolean hasOrient;
		final Integer approximatedWidth;
		final Integer approximatedHeight;

		public PrimitiveEqualsOperationsResult(boolean hasLang, boolean hasCountry, boolean hasOrient, Integer approximatedWidth, Integer approximatedHeight) {
			this.hasLang = hasLang;
			this.hasCountry = hasCountry;
			this.hasOrient = hasOrient;
			this.approximatedWidth = approximatedWidth;
			this.approximatedHeight = approximatedHeight;
		}

		@Override
		public String toString() {
			return "PrimitiveEqualsOperationsResult{" +
					"hasLang=" + hasLang +
					", hasCountry=" + hasCountry +
					", hasOrient=" + hasOrient +
					", approximaedWidth=" + approximatedWidth +
					", approximedHeight=" + approximatedHeight +
					'}';
		}
	}

	/**
	 * UniqueCombo.equals passes the other combo first and itself second, so in a map lookup the
	 * stored variant is first and the query second.
	 */
	private interface ComparableStrategy {
		boolean matches(UniqueCombo base, UniqueCombo target);

		class NativeRes implements ComparableStrategy {
			private PrimitiveEqualsOperationsResult result;

			public NativeRes(PrimitiveEqualsOperationsResult result) {
				this.result = result;
			}

			@Override
			public boolean matches(UniqueCombo first, UniqueCombo second) {
				// Ресурс без языка подходит, если ни один ресурс не совпал по языку;
				// иначе по порядку сверяются язык, страна и ориентация

				if (isLangMissing(first)) {
					// The neutral variant is accepted only when no variant matched the language;
					// e.g. config de_DE with variants for "ru" and none gives the neutral one.
					return true;
				}

				if (isLangEqual(first, second)) {
					log.d("lang is valid");

					// A variant without country fits only if no variant matched both language and
					// country.
					if (isCountryMissing(first) || isCountryEqual(first, second)) {
						log.d("country is valid");
						if (isOrientMissing(first) || isOrientMatch(first, second)) {
							log.d("orient is valid");
							return true;
						}
					}
				}
				log.d("non equals params");
				return false;
			}

			private boolean isCountryEqual(UniqueCombo first, UniqueCombo second) {
				return first.country.equals(second.country);
			}

			private boolean isLangEqual(UniqueCombo first, UniqueCombo second) {
				return !TextUtils.isEmpty(first.lang) && first.lang.equals(second.lang);
			}

			private boolean isLangMissing(UniqueCombo first) {
				return TextUtils.isEmpty(first.lang) && !result.hasLang;
			}

			private boolean isOrientMissing(UniqueCombo first) {
				return TextUtils.isEmpty(first.orientation) && !result.hasOrient;
			}

			private boolean isCountryMissing(UniqueCombo first) {
				return TextUtils.isEmpty(first.country) && !result.hasCountry;
			}

			/**
			 * A query without orientation accepts any stored orientation, while a stored variant
			 * without one fails against a query that has one.
			 */
			private boolean isOrientMatch(UniqueCombo first, UniqueCombo second) {
				if (TextUtils.isEmpty(second.orientation)) {
					return true;
				}
				if (TextUtils.isEmpty(first.orientation)) {
					return false;
				}
				// Orientation.create throws IllegalArgumentException on any value other than
				// landscape or portrait.
				return Orientation.create(second.orientation).mOrientationInt == Orientation.create(first.orientation).mOrientationInt;
			}
		}

		/**
		 * Compares every qualifier, treating null and "" alike: "ru" with null country equals "ru"
		 * with "" country, but "ru" never equals a neutral variant.
		 */
		class Default implements ComparableStrategy {

			@Override
			public boolean matches(UniqueCombo first, UniqueCombo second) {
				if (TextUtils.isEmpty(first.lang)) {
					if (!TextUtils.isEmpty(second.lang)) {
						return false;
					}
				} else if (!first.lang.equals(second.lang)) {
					return false;
				}

				if (TextUtils.isEmpty(first.orientation)) {
					if (!TextUtils.isEmpty(second.orientation)) {
						return false;
					}
				} else if (!first.orientation.equals(second.orientation)) {
					return false;
				}

				if (TextUtils.isEmpty(first.country)) {
					if (!TextUtils.isEmpty(second.country)) {
						return false;
					}
				} else if (!first.country.equals(second.country)) {
					return false;
				}

				if (TextUtils.isEmpty(first.width)) {
					if (!TextUtils.isEmpty(second.width)) {
						return false;
					}
				} else if (!first.width.equals(second.width)) {
					return false;
				}

				if (TextUtils.isEmpty(first.height)) {
					if (!TextUtils.isEmpty(second.height)) {
						return false;
					}
				} else if (!first.height.equals(second.height)) {
					return false;
				}

				if (TextUtils.isEmpty(first.screenSizeType)) {
					if (!TextUtils.isEmpty(second.screenSizeType)) {
						return false;
					}
				} else if (!first.screenSizeType.equals(second.screenSizeType)) {
					return false;
				}

				return true;
			}
		}

		/**
		 * Like the other single-field strategies below, an empty value on either side never
		 * matches, so computeMatch probes never count neutral variants.
		 */
		class ScreenSize implements ComparableStrategy {

			@Override
			public boolean matches(UniqueCombo base, UniqueCombo second) {
				if (TextUtils.isEmpty(base.screenSizeType) || TextUtils.isEmpty(second.screenSizeType)) {
					return false;
				}
				return base.screenSizeType.equals(second.screenSizeType);
			}
		}

		class Width implements ComparableStrategy {

			@Override
			public boolean matches(UniqueCombo base, UniqueCombo second) {
				if (TextUtils.isEmpty(base.width) || TextUtils.isEmpty(second.width)) {
					return false;
				}
				return base.width.equals(second.width);
			}
		}

		class Height implements ComparableStrategy {

			@Override
			public boolean matches(UniqueCombo base, UniqueCombo second) {
				if (TextUtils.isEmpty(base.height) || TextUtils.isEmpty(second.height)) {
					return false;
				}
				return base.height.equals(second.height);
			}
		}

		class Orient implements ComparableStrategy {

			@Override
			public boolean matches(UniqueCombo base, UniqueCombo second) {
				if (TextUtils.isEmpty(base.orientation) || TextUtils.isEmpty(second.orientation)) {
					return false;
				}
				return base.orientation.equals(second.orientation);
			}
		}

		class Lang implements ComparableStrategy {

			@Override
			public boolean matches(UniqueCombo base, UniqueCombo second) {
				if (TextUtils.isEmpty(base.lang) || TextUtils.isEmpty(second.lang)) {
					return false;
				}
				return base.lang.equals(second.lang);
			}
		}

		class Country implements ComparableStrategy {

			@Override
			public boolean matches(UniqueCombo base, UniqueCombo second) {
				if (TextUtils.isEmpty(base.country) || TextUtils.isEmpty(second.country)) {
					return false;
				}
				return base.country.equals(second.country);
			}
		}
	}

	/**
	 * Serves as both the stored map key and the lookup query; which comparison applies depends on
	 * strategyType.
	 */
	private static class UniqueCombo {
		private final int hashKey;
		private final ComparableStrategyType strategyType;
		@Nullable
		private final PrimitiveEqualsOperationsResult result;

		private final String lang;
		private final String country;
		private final String orientation;
		private final String width;
		private final String height;
		private final String screenSizeType;

		public UniqueCombo(int hashKey, ComparableStrategyType strategyType, String lang, String country, String orientation, String width, String height, String screenSizeType, @Nullable PrimitiveEqualsOperationsResult result) {
			this.hashKey = hashKey;
			this.strategyType = strategyType;
			this.lang = lang;
			this.country = country;
			this.orientation = orientation;
			this.width = width;
			this.height = height;
			this.result = result;
			this.screenSizeType = screenSizeType;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof UniqueCombo)) {
				return false;
			}

			UniqueCombo target = ((UniqueCombo) o);

			// Both branches make a NATIVE query and a stored DEFAULT combo compare the same way
			// whichever side equals is called on: NativeRes, stored combo first, with the query's
			// result.
			if (strategyType == ComparableStrategyType.NATIVE && target.strategyType == ComparableStrategyType.DEFAULT_EQUALS) {
				ComparableStrategy strategy = strategyType.createStrategy(result);
				return strategy.matches(target, this);
			}

			if (strategyType == ComparableStrategyType.DEFAULT_EQUALS && target.strategyType == ComparableStrategyType.NATIVE) {
				ComparableStrategy strategy = target.strategyType.createStrategy(target.result);
				return strategy.matches(this, target);
			}

			// Any other pairing uses this side's strategy; computeMatch probes rely on the query
			// being this side.
			ComparableStrategy strategy = strategyType.createStrategy(result);
			return strategy.matches(target, this);

		}

		/**
		 * strategyType and result are left out of the derived hash, so stored combos with equal
		 * qualifiers always share a bucket and Default equality decides whether one replaces the
		 * other.
		 */
		@Override
		public int hashCode() {
			// если хеш код задан явно тогда следуют по нему. Иначе по всем фичам
			if (hashKey != -1) {
				return hashKey;
			}
			int result = lang != null ? lang.hashCode() : 0;
			result = 31 * result + (orientation != null ? orientation.hashCode() : 0);
			result = 31 * result + (country != null ? country.hashCode() : 0);
			result = 31 * result + (width != null ? width.hashCode() : 0);
			result = 31 * result + (height != null ? height.hashCode() : 0);
			result = 31 * result + (screenSizeType != null ? screenSizeType.hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			return "UniqueCombo{" +
					"mComparableStrategyType=" + strategyType +
					", mLang='" + lang + '\'' +
					", mOrientation='" + orientation + '\'' +
					", mCountry='" + country + '\'' +
					", mWidth='" + width + '\'' +
					", mHeight='" + height + '\'' +
					", mScreenSizeType='" + screenSizeType + '\'' +
					'}';
		}

		/**
		 * A new strategy is built on every equals call; only NATIVE uses the result it is given.
		 */
		private enum ComparableStrategyType {
			NATIVE {
				@Override
				ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result) {
					return new ComparableStrategy.NativeRes(result);
				}
			},
			DEFAULT_EQUALS {
				@Override
				ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result) {
					return new ComparableStrategy.Default();
				}
			},
			LOCALE_EQUALS {
				@Override
				ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result) {
					return new ComparableStrategy.Lang();
				}
			},
			COUNTRY_EQUALS {
				@Override
				ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result) {
					return new ComparableStrategy.Country();
				}
			},
			ORIENT_EQUALS {
				@Override
				ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result) {
					return new ComparableStrategy.Orient();
				}
			},
			HEIGHT_EQUALS {
				@Override
				ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result) {
					return new ComparableStrategy.Height();
				}
			},
			WIDTH_EQUALS {
				@Override
				ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result) {
					return new ComparableStrategy.Width();
				}
			},
			SCREEN_SIZE_EQUALS {
				@Override
				ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result) {
					return new ComparableStrategy.ScreenSize();
				}
			};

			abstract ComparableStrategy createStrategy(PrimitiveEqualsOperationsResult result);
		}
	}

	/**
	 * Holds all variants of one key: values maps each qualifier combo to its string, and hashes
	 * records each combo's hash with its weight for lookup order.
	 */
	private static class EntryWrapper {
		@NotNull
		private final Map<UniqueCombo, String> values = new ConcurrentHashMap<UniqueCombo, String>();
		@NotNull
		private final List<Hash> hashes = new SortedList<Hash>();

		public EntryWrapper() {
		}

		public boolean addHash(ResEntry resEntry, int hashKey) {
			int weight = resEntry.getWeight();
			log.d("weight = " + weight + " entry : " + resEntry);
			return hashes.add(new Hash(hashKey, weight));
		}

		/**
		 * Returns the value replaced by an equal combo, or null when the combo is new.
		 */
		public String putValue(UniqueCombo combo, String value) {
			return values.put(combo, value);
		}

	}

	/**
	 * Equality uses only the hash key while ordering uses only the weight, so two different hashes
	 * of equal weight compare as 0.
	 */
	private static class Hash implements Comparable {
		private final int hashCodeKey;
		private final int weight;

		private Hash(int hashCodeKey, int weight) {
			this.hashCodeKey = hashCodeKey;
			this.weight = weight;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Hash)) {
				return false;
			}

			return this.hashCodeKey == ((Hash) obj).hashCodeKey;
		}

		@Override
		public int hashCode() {
			return hashCodeKey;
		}

		@Override
		public int compareTo(Object o) {
			return compareWeight(((Hash) o));
		}

		/**
		 * Descending by weight: a hash of weight 5 compared with one of weight 3 gives -1 and
		 * sorts first.
		 */
		public int compareWeight(Hash hash) {
			if (hash.weight < weight) {
				return -1;
			} else if (hash.weight == weight) {
				return 0;
			}
			return 1;
		}

		@Override
		public String toString() {
			return "Hash{" +
					"mHashCode=" + hashCodeKey +
					", mWeight=" + weight +
					'}';
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ResourceMemcacheImpl that = (ResourceMemcacheImpl) o;

		return stringEntries.equals(that.stringEntries)
				&& drawableEntries.equals(that.drawableEntries)
				&& localeValues.equals(that.localeValues);
	}

	@Override
	public int hashCode() {
		return Objects.hash(stringEntries, drawableEntries, localeValues);
	}
}
