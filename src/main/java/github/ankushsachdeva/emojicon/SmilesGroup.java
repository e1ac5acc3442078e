/*
 * Base for smile groups that carries the tab icon resource. Subclasses supply the adapter through
 * EmojiGroup.
 */
package github.ankushsachdeva.emojicon;

abstract class SmilesGroup implements EmojiGroup<Smile> {
	private final int iconResId;

	public SmilesGroup(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getIconResId() {
		return iconResId;
	}
}
