/*
 * Keeps up to 50 recent smiles, newest first, stored in the "emojicon" preferences as
 * space-separated hex codes under "recent_emojis". It also remembers a page under "recent_page".
 * addRecent changes only memory, so saveRecents must be called to persist. The application context
 * is kept so no Activity is retained.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedList;

class SmilesRecentsManager {

	private final LinkedList<Smile> recentSmiles;
	private Context context;

	public SmilesRecentsManager(Context context) {
		// Application context, so the manager outlives any single Activity.
		this.context = context.getApplicationContext();
		recentSmiles = loadRecents();
	}

	public LinkedList<Smile> getRecentSmiles() {
		return recentSmiles;
	}

	public int getRecentPage() {
		return getPrefs().getInt("recent_page", 0);
	}

	public void setRecentPage(int page) {
		// commit writes synchronously, unlike the apply used in saveRecents.
		getPrefs().edit().putInt("recent_page", page).commit();
	}

	/**
	 * A repeat moves to the front instead of duplicating. For [A,B,C], adding B gives [B,A,C], and
	 * a 51st distinct smile drops the oldest.
	 */
	public void addRecent(Smile smile) {
		if (recentSmiles.contains(smile)) {
			recentSmiles.remove(smile);
		}

		recentSmiles.addFirst(smile);

		while (recentSmiles.size() > 50) {
			recentSmiles.removeLast();
		}
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences("emojicon", Context.MODE_PRIVATE);
	}

	private LinkedList<Smile> loadRecents() {
		SharedPreferences prefs = getPrefs();
		String hexCodes = prefs.getString("recent_emojis", "");
		if (hexCodes != null) {
			// Reuses StaticSmilesGroup's parsing with icon 0. An empty stored string yields an
			// empty list because empty items are skipped.
			return new LinkedList<>(new StaticSmilesGroup(hexCodes, 0).getSmiles());
		} else {
			return new LinkedList<>();
		}
	}

	public void saveRecents() {
		StringBuilder joiner = new StringBuilder();
		for (Iterator<Smile> iterator = recentSmiles.iterator(); iterator.hasNext();) {
			Smile smile = iterator.next();
			joiner.append(smile.getHexCode());
			// Codes are joined by single spaces with no trailing space.
			joiner.append(iterator.hasNext() ? " " : "");
		}
		getPrefs().edit().putString("recent_emojis", joiner.toString()).apply();
	}
}
