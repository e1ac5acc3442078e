/*
 * A smiles group whose adapter lists the recents manager's history instead of a fixed set of
 * smiles.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;

class RecentsSmilesGroup extends SmilesGroup {
	private final SmilesRecentsManager recentsManager;

	public RecentsSmilesGroup(SmilesRecentsManager provider, int iconResId) {
		super(iconResId);
		this.recentsManager = provider;
	}

	@Override
	public EmojiAdapter createAdapter(Context context) {
		return new SmilesRecentAdapter(context, recentsManager);
	}
}
