/*
 * Maps category names from JSON onto MailItemTransactionCategory constants through a lookup keyed
 * by each constant's toString. A single object is read from its "transaction_category" key, and an
 * array of names is lowercased before lookup.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailItemTransactionCategory;

public class TransactionCategoryParser extends JSONParser {

	/**
	 * Built once in the constructor; keys are the exact toString text of every constant.
	 */
	private final Map<String, MailItemTransactionCategory> categoriesByName = new HashMap<>();

	public TransactionCategoryParser() {
		fillCategoriesByName();
	}

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		return parseCategory(jsonObject);
	}

	private void fillCategoriesByName() {
		for (MailItemTransactionCategory category : MailItemTransactionCategory.values()) {
			categoriesByName.put(category.toString(), category);
		}
	}

	public MailItemTransactionCategory parseCategory(JSONObject jObject) throws JSONException {
		if (jObject.has("transaction_category")) {
			String categoryName = jObject.getString("transaction_category");
			// This lookup is case-sensitive and is not lowercased; a name with no matching
			// constant returns null, while a missing key returns NO_CATEGORIES.
			return categoriesByName.get(categoryName);
		}
		return MailItemTransactionCategory.NO_CATEGORIES;
	}

	@Override
	public List<MailItemTransactionCategory> parseArray(JSONArray jsonArray) throws JSONException {
		List<MailItemTransactionCategory> categoriesList = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Lowercasing with Locale.US keeps the result independent of the device locale; only
			// keys whose toString is lowercase can match, and unknown names are skipped rather
			// than added as null.
			String categoryName = jsonArray.getString(i).toLowerCase(Locale.US);

			MailItemTransactionCategory category = categoriesByName.get(categoryName);
			if (category != null) {
				categoriesList.add(category);
			}
		}
		return categoriesList;
	}
}
