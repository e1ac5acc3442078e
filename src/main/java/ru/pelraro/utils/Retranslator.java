/*
 * Transliterates a word through a lookup table by greedy longest-match: splitLetters walks the
 * word, matchLetter tries substrings of up to three characters, and translate joins the matched
 * pieces. Keys are matched lowercased, and an uppercase source keeps its case by upper-casing the
 * first Cyrillic letter of the result through capitalizeTable. The single shared instance builds
 * both tables once in its constructor.
 */
package ru.pelraro.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Retranslator {
	private static final Retranslator INSTANCE = new Retranslator();

	private final String[] latinKeys = TextUtils.split("",
			"");
	private final String[] cyrillicValues = TextUtils.split("",
			"");

	private final Hashtable<String, String> translitTable;
	private final Hashtable<String, String> capitalizeTable;

	private Retranslator() {
		translitTable = new Hashtable<>();
		capitalizeTable = new Hashtable<>();
		// Keys and values are paired by index, so cyrillicValues must be at least as long as
		// latinKeys or this loop throws.
		for (int i = 0; i < latinKeys.length; i++) {
			translitTable.put(latinKeys[i], cyrillicValues[i]);
		}

		String lowerCases = "абвгдеёжзийклмнопрстуфхцчшщэюя";
		String upperCases = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЭЮЯ";
		for (int i = 0; i < lowerCases.length(); i++) {
			capitalizeTable.put(String.valueOf(lowerCases.charAt(i)), String.valueOf(upperCases.charAt(i)));
		}
	}

	public static Retranslator getInstance() {
		return INSTANCE;
	}

	public final RussianLetter matchLetter(String word, int offset, int maxLength) {
		// Longest candidate first, so a three-character key wins over its one-character prefix.
		for (int i = maxLength; i >= 1; --i) {
			try {
				// Near the end of the word substring throws; with two characters left, i=3 fails
				// and i=2 is tried next.
				String s = word.substring(offset, offset + i);
				boolean isCapitalized = Character.isUpperCase(s.charAt(0));
				String transliteration;
				if ((transliteration = translitTable.get(s.toLowerCase())) != null) {
					if (isCapitalized) {
						String first = capitalizeTable.get(transliteration.substring(0, 1));
						if (first != null) {
							if (transliteration.length() != 1) {
								transliteration = first + transliteration.substring(1);
							} else {
								transliteration = first;
							}
						}
					}
					return new RussianLetter(transliteration, i);
				}
			} catch (Throwable e) {
				// not enough characters left for this length
			}
		}
		// No key matched: the character is copied unchanged and consumes one position; offset must
		// be inside the word or this throws.
		return new RussianLetter(String.valueOf(word.charAt(offset)), 1);
	}

	public String translate(String word) {
		StringBuffer result = new StringBuffer();

		List<RussianLetter> letterList = splitLetters(word);

		for (RussianLetter letter : letterList) {
			result.append(letter.text);
		}

		return result.toString();
	}

	public List<RussianLetter> splitLetters(String word) {
		List<RussianLetter> result = new ArrayList<RussianLetter>();

		int length = word.length();
		RussianLetter matchResult;
		// Advances by the matched length, at least 1, so the loop always ends; an empty word gives
		// an empty list.
		for (int i = 0; i < length; i += matchResult.length) {
			matchResult = matchLetter(word, i, 3);
			result.add(matchResult);
		}

		return result;
	}

	public static class RussianLetter {
		public String text;
		public int length;

		private RussianLetter(String text, int length) {
			this.text = text;
			this.length = length;
		}
	}
}
