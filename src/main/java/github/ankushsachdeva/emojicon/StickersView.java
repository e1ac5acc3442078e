/*
 * Lays out the stickers tab through EmojiPopupRootView, which builds the pages and indicators from
 * the layouts named here. For each pack's indicator, setGroupIcon names the pack and, when
 * possible, loads the pack's first sticker as its icon.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * The stickers tab: one page per sticker pack, each pack's indicator showing its first sticker.
 */
class StickersView extends EmojiPopupRootView<Sticker, StickersGroup> {

    private static final int ICON_SIZE_DP = 32;

    public StickersView(Context context) {
        this(context, null);
    }

    public StickersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setGroupIcon(StickersGroup group, ImageView view) {
        // The pack name is set as the description, since the icon is only a picture.
        view.setContentDescription(group.getName());
        // An empty pack or a missing loader leaves the indicator without an image.
        if (getImageLoader() != null && !group.getStickers().isEmpty()) {
            // 32 dp at a density of 3.0 gives 96 px.
            int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP,
                    getResources().getDisplayMetrics()));
            // No size callback is passed, so loading the icon records no size on the sticker.
            getImageLoader().loadIntoView(size, size, group.getStickers().get(0).getId(), view, null);
        }
    }

    @Override
    protected int getGridLayoutId() {
        return R.layout.emojicon_grid;
    }

    @Override
    protected int getIndicatorLayoutId() {
        return R.layout.emojicon_indicator;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emojicon_smiles_view;
    }
}
