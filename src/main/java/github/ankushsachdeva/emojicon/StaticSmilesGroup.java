/*
 * A smiles group whose list is parsed once at construction from space-separated hex codes. Each
 * createAdapter call returns a new SmilesAdapter filled with that list.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class StaticSmilesGroup extends SmilesGroup {
	private final List<Smile> smiles;

	public StaticSmilesGroup(String hexCodes, int iconResId) {
		super(iconResId);
		smiles = parseSmiles(hexCodes);
	}

	private static List<Smile> parseSmiles(String hexCodes) {
		List<Smile> smiles = new ArrayList<>();
		// Doubled spaces leave empty items, which are skipped. "a  b" splits into "a", "", "b" and
		// yields two smiles.
		for (String item : hexCodes.split(" ")) {
			if (!item.isEmpty()) {
				smiles.add(new Smile(item));
			}
		}
		return smiles;
	}

	public List<Smile> getSmiles() {
		return smiles;
	}

    @Override
    public EmojiAdapter createAdapter(Context context) {
        EmojiAdapter adapter = new SmilesAdapter(context);
        //noinspection unchecked
        adapter.setItems(getSmiles());
        return adapter;
    }
}
